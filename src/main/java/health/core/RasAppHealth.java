/*
 * Creates one shared RasAppHealth on the first getInstance call and returns it on later calls.
 */
package health.core;

public class RasAppHealth {

    private static RasAppHealth singletonInstance = null;


    public static RasAppHealth getInstance(){
        if(singletonInstance == null){
            singletonInstance = new RasAppHealth();
        }
        return singletonInstance;
    }
}
