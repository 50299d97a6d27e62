/*
 * Starts RMService on every broadcast it receives. Twenty seconds later, on a background thread,
 * it saves a turn-on system-attribute event if MainActivity reports functions started. It sets the
 * static bootSaved flag when the event is saved.
 */
package services.new_system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import profiles.attributes.SystemAttributes;

import send.FunctionsManager.RM_Profile;

public class RMServiceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only after a non-null save result; nothing in this class clears it.
     */
    public static boolean bootSaved;

    @Override
    public void onReceive(Context context, Intent intent) {
       
    	RmDebug.Log("RMServiceBroadcastReceiver", "Servicio detenido. Peligro Peligro");
    	
        Intent myIntent = new Intent(context, RMService.class);
        // If RMService is already running, onCreate does not run again; only onStartCommand is
        // called.
        context.startService(myIntent);
        
        final Thread rmsBCThread;
        rmsBCThread = new Thread(){
        	@Override
        	public void run(){
	        	try {
	        		
	        		// The 20-second wait happens off the main thread, so onReceive returns at
	        		// once.
	        		sleep(20000);
	        		// If MainActivity has no instance yet, the call throws and the exception is
	        		// only logged, so no event is saved.
	        		if(MainActivity.getInstance().isStartFunctions()) {
		        		send.plot.BoxEventAndGPS result = RM_Profile.getInstance().systemEvent.getEventSystemAttribute().saveEvent(SystemAttributes.getInstance().getTurnOnAttribute());
		        		// A null result means the event was not saved; bootSaved keeps its value
		        		// and the thread ends after another 3 s.
		        		if(result == null) {
		        			sleep(3000);
		        			return;
		        		}else {
		        			bootSaved = true;
		        		}
	        		        		
		        		if(isAlive()) {
		        			stop();
		        		}
		        		if(isAlive()) {
		        			interrupt();
		        		} 	
	        		}        		
	        	}catch(Exception e) {
	        		e.printStackTrace();
	        	}
	        }
        };
      
        rmsBCThread.start();
        
    }
    
}
