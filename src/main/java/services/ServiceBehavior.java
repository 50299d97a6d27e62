/*
 * Makes the launch-time decisions for MainActivity through a lazily created singleton. It checks
 * for duplicate app processes. It decides whether a launcher start should finish the activity,
 * restarting ServiceNotification first when that service is already running. When a cached marker
 * file exists, it restores the saved session: it logs an auto-on event, enables menu options,
 * starts the system and restores tab button state after layout. It reads and writes MainActivity
 * fields directly through MainActivity.getInstance(), so that instance must exist before
 * configureRmService runs.
 */
package services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.io.File;
import java.util.List;

import offline.RM_OfflineSystem;
import offline.ras_profiles.core.RasProfiles;

import send.FunctionsManager.RM_Profile;

import services.new_system.RMService;

import style.RasStyle;

public class ServiceBehavior{
	
	/**
	 * Created on the first getInstance call; being public, it can also be assigned directly from
	 * outside.
	 */
	public static ServiceBehavior instance;
	
	public static ServiceBehavior getInstance(){
		if(instance==null){
			instance = new ServiceBehavior();
		}
		return instance;
	}
	
	/**
	 * Protected, so creation goes through getInstance, subclasses or the services package.
	 */
	protected ServiceBehavior(){
		super();
	}
	
	/**
     * Configure the main activity to be recognized as a service application
     */
    public void configureRmService(){
    	RmDebug.Log("MINOR84","configureRmService entrando ");
    		MainActivity mainActivity = MainActivity.getInstance();
	    	Intent intent = mainActivity.getIntent();
	    	// The duplicate-process check runs first and may already finish the activity; the
	    	// intent checks below still run on it afterwards.
	    	checkAppsRunning(mainActivity);
			// Matches a launcher-icon start that landed on top of an existing task, for example
			// tapping the icon while the app's task already has an activity below. The new copy is
			// always finished. If ServiceNotification runs, it is started again first, with
			// isCheckRunning passed as the "appsRunning" extra.
			if (!mainActivity.isTaskRoot()
	                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
	                && intent.getAction() != null
	                && intent.getAction().equals(Intent.ACTION_MAIN)) {

				if(isMyServiceRunning(mainActivity, ServiceNotification.class)){
					Intent i = new Intent(mainActivity, ServiceNotification.class);
					i.putExtra("appsRunning", mainActivity.isCheckRunning);
					mainActivity.startService(i);
					mainActivity.finish();
					return;
				}else{				  
					mainActivity.finish();
					return;
				}

	        }else if (intent.getIntExtra("finish", 0)==1) {			    	
			    	// An intent carrying finish=1 closes the activity.
			    	mainActivity.finish();
			        return;
			}else if(intent.getIntExtra("restart", 0) == 1){
				// restart=1, which RestartMobileBroadcast sends after boot, leaves the activity
				// open; any other intent also ends here with no action.
				return;
			}
    }
    /**
     * Counts running processes whose name is exactly com.fenlarel.routeassistant2. With two or
     * more, for example after a second launch spawned another process, it calls terminated and
     * finishes m. A single match leaves everything as is.
     */
    public void checkAppsRunning(MainActivity m){
    	int countApps = 0;
    	final ActivityManager activityManager = (ActivityManager) MainActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses(); 
        RmDebug.Log("MINOR844","la lista trajo: "+procInfos.size());
        for(int i = 0; i < procInfos.size(); i++)
        {    
        	// Exact comparison, so processes named with a ":suffix" are not counted.
        	if(procInfos.get(i).processName.equals("com.fenlarel.routeassistant2")){
        		countApps++;	        		
        	}
        	RmDebug.Log("MINOR844", ", importance: "+procInfos.get(i).toString());        
        }
        if(countApps>1){
        	m.terminated();
        	m.finish();
        }
    	
    }

    /**
     * Scans every running service the system reports, since the limit is Integer.MAX_VALUE,
     * comparing fully qualified class names. There is no early exit; it returns true if any entry
     * matched.
     */
    private boolean isMyServiceRunning(MainActivity m, Class<?> serviceClass) {
		boolean serv = false;
        
        final ActivityManager activityManager = (ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClass.getName().equals((runningServiceInfo.service.getClassName()))){
            	serv = true;            	
            }
        }
        RmDebug.Log("MINOR84","isMyServiceRunning es "+serv);
        return serv;
    }	
    /**
     * Turn on the app launcher automatically
     */	
    public void startAutomatic(final MainActivity mainActivity){
    	// fileSystem.txt in the app cache folder acts as the marker, and the File is stored in
    	// mainActivity.striBuffProf for later use. Without it, nothing is restored.
    	File folder = new File(mainActivity.getCacheDir()+"/rmsys");
        folder.mkdirs();

        mainActivity.striBuffProf = new File(folder, "fileSystem.txt");		       
        if(mainActivity.striBuffProf.exists()){
			String profile = RasProfiles.getInstance().getProfile(); 
			RmDebug.Log("MINOR87 ServiceBehavior startAutomatic", "fileSystem.txt: "+profile.length() );
			String s = "";
			// Only a profile longer than 100 characters resumes the session; for example an
			// 80-character profile skips auto start entirely.
			if(!profile.equals("") && profile.length()>100){
				try {
					RMService serviceToCancel = RMService.getInstance();
					// If RMService is running and its humanClose flag is set, the auto-on event is
					// saved with "CLOSE" and the flag is cleared. Otherwise the event is saved
					// with an empty string. Any exception leaves s as it was.
					if(serviceToCancel!=null && serviceToCancel.humanClose){
						s="CLOSE";
						serviceToCancel.humanClose = false;						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				RM_Profile.getInstance().systemEvent.getEventAutoOn().saveEvent(s);
				mainActivity.loginn.activateMenuOptions();
				mainActivity.statusOption.setEnabled(true);
				
				try {//Espera antes de iniciar el sistema
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mainActivity.startSystem(profile, false);		
				// The tabs' buttons exist once the pager has laid out, so the saved state goes back after that.
				mainActivity.getWindow().getDecorView().post(new Runnable() { public void run() {
				mainActivity.bufferStatus.restoreStatusButtons();	
				// The subtitle appears when the style asks for it or no style is active; it shows
				// account name and user, colored through HTML with the style's subtitle color.
				if(RasStyle.getInstance().printSubTitle() || !RasStyle.getInstance().isWithStyle()){
	                mainActivity.getSupportActionBar().setSubtitle(Html.fromHtml("<font color="+RasStyle.getInstance().getSubtitleColor()+">"+RM_Profile.getInstance().getAcountName()+" - "+mainActivity.loginn.getUser()+"</font>"));
				}
				// Functions start only if the offline system reports its functions file, and only
				// after the status buttons were restored.
				if(RM_OfflineSystem.getInstance().fileExistsFunctions())
					mainActivity.startFunctions();
				}});
			}
		}
    }
    
}
