package services.new_system.RMServiceAlarm;

/**
 * Type of RMService's alarm field, which nothing sets or reads.
 */
public class Alarm {
}
