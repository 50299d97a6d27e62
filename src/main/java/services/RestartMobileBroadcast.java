/*
 * Reopens MainActivity after the device finishes booting. This happens only when a marker file
 * exists in an rmsys folder on external storage and no running service reports the class name
 * services.ServiceNotification. The "restart" extra of 1 lets ServiceBehavior.configureRmService
 * return without finishing the activity.
 */
package services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.File;
import java.util.List;

public class RestartMobileBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Every other broadcast action falls through, so the receiver does nothing for it.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
	    	  File startFunctions;
		      File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/rmsys");
	          // The folder is created if absent, but only the presence of kervynSystem.txt decides
	          // whether anything happens.
	          folder.mkdirs();
	          startFunctions = new File(folder, "kervynSystem.txt");
	          if (startFunctions.exists()) {
	              final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	              final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
	         
	              boolean isServiceFound = false;
	              for (int i = 0; i < services.size(); i++) {
	                  // The match is on the fully qualified class name as a string, so moving or
	                  // renaming ServiceNotification would make it never match and relaunch every
	                  // boot.
	                  if ((services.get(i).service.getClassName()).equals("services.ServiceNotification")) {
	                      isServiceFound = true;
	                  }
	              }
	              if (!isServiceFound) {
	          	       Intent i = new Intent();
	          	       i.putExtra("restart", 1);
	      		       // A receiver's context is not an activity, so NEW_TASK is required for
	      		       // startActivity to succeed here.
	      		       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	      		   
	      		       i.setClass(context, MainActivity.class);
	      		       context.startActivity(i);
	              }
	          }
	    }
		
	}

}
