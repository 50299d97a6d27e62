package services.new_system.keeper;

import services.ServiceNotification;

/**
 * The foreground service that MainActivity starts while work runs and stops when it ends:
 * ServiceNotification's persistent notification under the name MainActivity uses.
 */
public class KeeperService extends ServiceNotification {
}
