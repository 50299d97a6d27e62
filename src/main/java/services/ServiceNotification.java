/*
 * Runs a sticky foreground service whose visible work is an ongoing notification that reopens the
 * app's launch activity when tapped. Each onStartCommand rebuilds the notification and calls
 * startForeground with id 202. START_STICKY asks the system to recreate the service after it is
 * killed. RestartMobileBroadcast and ServiceBehavior detect this service by its class name among
 * running services.
 */
package services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.fenlarel.routeassistant2.R;

import debug.RmDebug;

import java.io.File;
import java.util.Timer;

public class ServiceNotification extends Service{
	private Intent bIntent;
	private PackageManager manager;    
	private PendingIntent pIntent;
	private File startFunctions;	
	boolean isClosedApp = true;
	private static final long time = 1000;
	/**
	 * Id passed to startForeground; each start reuses it, so the notification is replaced rather
	 * than duplicated.
	 */
	private int NOTIFICATION = 202;
	private NotificationCompat.Builder mBuilder;
	private Timer timer = new Timer();	
	private Boolean isActive = false;
	
	
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {		
		RmDebug.Log("MINOR845","onStartCommand  *************************//////1111");
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/rmsys");
		folder.mkdirs();
		// manager must be set before showNotification, which uses it to look up the launch intent.
		manager = getPackageManager();
		// Same marker file that RestartMobileBroadcast checks at boot.
		startFunctions = new File(folder, "kervynSystem.txt");
		RmDebug.Log("MINOR845","onStartCommand  *************************//////222222");
		RmDebug.Log("MINOR845","onStartCommand  *************************//////33333");
		showNotification();
		// START_STICKY lets the system restart the service with a null intent after killing it;
		// onStartCommand does not read the intent.
		return Service.START_STICKY;
	}


	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}	

	private void showNotification() {
		try {					
			mBuilder = new NotificationCompat.Builder(this);		
			bIntent = new Intent (Intent.ACTION_MAIN);
			// Replaces the ACTION_MAIN intent built just above. If the lookup returns null,
			// addCategory throws, the catch below logs it, and the service stays out of the
			// foreground.
			bIntent = manager.getLaunchIntentForPackage("com.fenlarel.routeassistant2");
			bIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			bIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces rather than adds, so only FLAG_FROM_BACKGROUND remains on the
			// intent.
			bIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);		
			// FLAG_IMMUTABLE exists from API 23, hence the version check; older versions pass 0.
			pIntent = PendingIntent.getActivity (this, 0, bIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
			// From Android 8 a notification shows only through a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("keeper", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			}
			// The builder's channel id must equal the "keeper" channel created above for the
			// notification to show on Android 8 and later.
			Notification notification = new NotificationCompat.Builder(this, "keeper")
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.system_started))
			.setAutoCancel(false).setContentIntent(pIntent).build();	
	
			// The flags are OR'd after build. NO_CLEAR and ONGOING_EVENT keep the user from
			// dismissing the notification.
			notification.flags |= Notification.FLAG_INSISTENT;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(NOTIFICATION, notification);
					
		}catch(Exception e){
			// Any failure is only logged, so the service keeps running without a foreground
			// notification.
			e.printStackTrace();
			RmDebug.Log("MINOR845"," SE CAE:::::" +e.getMessage());
			
		}
		
	}




}
