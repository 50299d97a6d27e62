package profiles.event;

/**
 * Clase comun para los tipos de eventos
 */

public class EventCommon {

    /**Almaceno el codigo de evento compartido*/
    public String eventCode = "";


}
