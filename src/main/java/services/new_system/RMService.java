/*
 * Keeps the tracking session alive with a timer task that runs after two seconds and then every
 * three minutes. Each run cycles a partial wake lock, reopens MainActivity when it was destroyed,
 * and shuts everything down once the user is no longer logged in. On the UI thread it then
 * restarts GPS capture and the FunctionsManager task, or stops them, depending on whether
 * functions are started. The static instance set in onCreate lets other classes read humanClose
 * and inSession. When destroyed while inSession is true, the service broadcasts a restore intent,
 * goes foreground and schedules job 3 for TestJobService.
 */
package services.new_system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import battery.BatteryAssistant;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.ScreensAndDevices;

import debug.RmDebug;

import java.util.Timer;
import java.util.TimerTask;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

import services.new_system.RMJobs.TestJobService;
import services.new_system.RMServiceAlarm.Alarm;

@SuppressWarnings("deprecation")
public class RMService extends Service{
	
	Alarm alarm;
	/**
	 * Created in onCreate; cancelled on logout, on the exception path when the session ended, and
	 * in onDestroy.
	 */
	private Timer mTimer;	
	/**
     * Flag to validate whether to keep the user logged in or not
     */
    public boolean inSession = true;
    /**
     * Only "background" posts a notification in onCreate; the device check below sets the same
     * "foreground" value the field already has.
     */
    public String serviceModeGetted = "foreground";
    /**
     * Set when the task was removed by the user
     */
    public boolean humanClose = true;
    /**
     * Wake lock released and acquired again by the periodic task
     */
    PowerManager.WakeLock wakeLock;
    
    NotificationCompat.Builder notification;
    
    public static RMService instance;
    
    /**
     * Returns null until the first onCreate; callers such as ServiceBehavior check for that.
     */
    public static RMService getInstance(){
    	return instance;
    }
	
	@Override
	public void onCreate() {

		// Set first so anything reached during onCreate, such as FunctionsManager.startSelf, can
		// already get the service through getInstance.
		instance = this;
		super.onCreate();

		mTimer = new Timer();		
		// First run after 2000 ms, then every 1000 * 60 * 3 = 180000 ms, which is three minutes.
		mTimer.schedule(timerTask, 2000, 1000 * 60 * 3);

		RM_Profile.getInstance();
		// Started once here; later ticks call startSelf again only when the task reports itself
		// cancelled.
		FunctionsManager.getInstance().startSelf();
		RmDebug.Log("RMService", ScreensAndDevices.getInstance().getDeviceName());
		if(ScreensAndDevices.getInstance().getDeviceName().equals("Samsung SM-G950F")){
			serviceModeGetted = "foreground";
		}
		RmDebug.Log("RMService", "El servicio esta corriendo en modo "+serviceModeGetted);
		
		// In "background" mode, notification id 1 is posted through createNotification.
		if(serviceModeGetted.equals("background")) {
			createNotification();
		}else if(serviceModeGetted.equals("foreground")) {
			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent =
			        PendingIntent.getActivity(this, 0, notificationIntent, 0);

			}
		
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);		
		// The lock is only created here; the first acquire happens in the timer task.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag:rm_assistant");
				
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	
		RmDebug.Log(" RMService MINOR845",", onBind del RMService: " );
		// Binding schedules periodic job 3 for TestJobService and returns null, so clients get no
		// interface. schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0). The toast shows
		// the code of the first call, while the branch tests a second call with the same id, which
		// replaces the pending job. The system raises periods shorter than its minimum, so 10000
		// ms is not kept exactly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        ComponentName serviceName = new ComponentName(getPackageName(),
	                TestJobService.class.getName());
	        JobInfo jobInfo = new JobInfo.Builder(3,serviceName).setPeriodic(10000).build();
	        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
	        int resultCode = jobScheduler.schedule(jobInfo);
	        if (jobScheduler.schedule(jobInfo) > 0) {	     
	             Toast.makeText(getApplicationContext(), "Successfully scheduled job: " + resultCode, Toast.LENGTH_SHORT).show();
	        } 
	        else {
	             Toast.makeText(getApplicationContext(), "RESULT_FAILURE: " + resultCode, Toast.LENGTH_SHORT).show();
	        }
        }
		return null;

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		

		RmDebug.Log(" RMService MINOR845",", onStartCommand del RMService: " );	

		// The inherited implementation returns START_STICKY for current target SDKs, so the system
		// recreates the service after killing it.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Periodic task that keeps the app, the wake lock and the GPS capture alive
     */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {	

			RmDebug.Log("RMService","Corriendo RM Assistant");
			// humanClose is true after onTaskRemoved or on the first tick since the field starts
			// true; it is logged and cleared.
			if (humanClose) {
				RmDebug.Log("RMService","Levantada despues de haber sido cerrada con el dedo");
				humanClose=false;
			} else {
				RmDebug.Log("RMService","Levantada despues de haber sido cerrada, pero no con el dedo");
			}

			// Suelta y vuelve a adquirir el WakeLock
			try {
				// Wake locks are reference counted by default, so releasing before each acquire
				// keeps the count at one. Without the release, every three-minute tick would add
				// another hold. The isHeld check avoids releasing a lock that is not held.
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				RmDebug.Log("RMService","Se libero el wakelock con exito");
			} catch (Exception e) {
				RmDebug.Log("RMService","No fue posible liberar el wakelock");
				e.printStackTrace();
			}
			
			try {
				wakeLock.acquire();
				RmDebug.Log("RMService","Se abrio el wakelock");
			} catch (Exception e) {
				RmDebug.Log("RMService","No fue posible abrir wakelock");
				e.printStackTrace();
			}
				
			try {
				// With no MainActivity instance, this block does nothing, and the runOnUiThread
				// call below throws and is caught.
				if(MainActivity.getInstance() != null){					
					// The flag is cleared before relaunching, so the next tick does not open the
					// activity again. The second setFlags overwrites the first.
					if(MainActivity.getInstance().wasDestroyed) {
							MainActivity.getInstance().wasDestroyed = false;
							RmDebug.Log("RMService","Que paso con la app?");
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.putExtra("rm_service", "true");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
					}else {
						inSession = MainActivity.getInstance().isLogin;
						// Logout path: cancels notification 1, stops timer, service and foreground
						// state, unregisters the battery receiver and finishes the activity,
						// removing its task on API 21 and later. The rest of this tick, including
						// the UI runnable, still runs afterwards.
						if(!inSession) {
							RMService.cancelNotification(RMService.this, 1);
							
							mTimer.cancel();
							timerTask.cancel();
							stopSelf();
							stopForeground(true);
							
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
								MainActivity.getInstance().unregisterReceiver(BatteryAssistant.getInstance().batteryLevelReceiver);
								MainActivity.getInstance().finishAndRemoveTask();
							}else {
								MainActivity.getInstance().unregisterReceiver(BatteryAssistant.getInstance().batteryLevelReceiver);
								MainActivity.getInstance().finish();
							}
						}
						if(MainActivity.getInstance().isStartFunctions()) {
							Intent notificationIntent = new Intent(RMService.this, MainActivity.class);
							PendingIntent pendingIntent = 
								PendingIntent.getActivity(RMService.this, 0, notificationIntent, 0);
						}else {
							Intent notificationIntent = new Intent(RMService.this, MainActivity.class);
							PendingIntent pendingIntent = 
								PendingIntent.getActivity(RMService.this, 0, notificationIntent, 0);
						}
						
					}
				}
			} catch (Exception e) {
				
				// Reached when anything above throws. With an open session the activity is
				// reopened; otherwise the activity is finished and the timer and service are
				// stopped.
				if (inSession) {
					RmDebug.Log("RMService","Que paso con la app?");
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("rm_service", "true");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(intent);
				} else {
					RmDebug.Log("RMService","La sesion termino, deteniendo servicio");
					MainActivity.getInstance().finish();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						MainActivity.getInstance().finishAndRemoveTask();
					}	
					mTimer.cancel();
					timerTask.cancel();
					stopSelf();
					stopForeground(true);
				}
				
			}
		
			try {
				// The work below touches views and activity state, so it is posted to the UI
				// thread and runs after this timer thread moves on.
				MainActivity.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
								// Started functions get recovered. Otherwise the FunctionsManager
								// task is cancelled if still running, and GPS capture stops unless
								// MainActivity is currently searching for GPS.
								if(FunctionsManager.getInstance().isStartFunctions) {
									RmDebug.Log("RMService", "Las funciones se detectaron como iniciadas");
									actionsWhenFunctionsAreStarted();
								}else {
									RmDebug.Log("RMService", "Las funciones se detectaron como NO iniciadas");									
									
									//Cerrar el hilo si se encuentra activo
									try {																		
										if(!FunctionsManager.getInstance().isCancelled()) {																	
											FunctionsManager.getInstance().cancel(true);												
											RmDebug.Log("RMService", "Se cerro el hilo FunctionsManager");
										}	
									}catch(Exception e) {
										e.printStackTrace();
									}	
									//Detener la obtencion de localizaciones si se encuentra activo
									try {
										if(!MainActivity.getInstance().findingGPS) {
											GPSEngine.getInstance().stopGPSCapture();
											RmDebug.Log("RMService", "Se detuvo la generacion y captura de GPS");
										}
									}catch(Exception e) {
										e.printStackTrace();
									}
									
								}
							
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
						
					}
				});		
			}catch(Exception e) {
				e.printStackTrace();
			}	
	
		}
	};
	
	/**
	 * Order: first start GPS if no location manager exists, then restart a stale capture, then
	 * restart FunctionsManager if it was cancelled.
	 */
	public void actionsWhenFunctionsAreStarted() {
		turnOnAgainGPSEngine();
		tryToRecoverGPSIfLocationGenerationHasStopped();
		turnOnAgainFunctionManager();		
	}
	
	//Recuperar el GPS despues de haberse liberado el wakelock de RMService
	public void turnOnAgainGPSEngine(){
		RmDebug.Log("RMService", "Intentando recuperar GPS desde RMService 1");        	 
     	RmDebug.Log("MINOR845 GPSEngine", "Intentando iniciar una instancia del listener......55555555");

		//Si el startGPS se llama desde el service no debe acceder si el boton se oprimio y el se apago
		boolean messageGPSDenied = true;
		try{
			if(MainActivity.getInstance().stateButtonHasStoppedGPS()==null){
				messageGPSDenied=false;
			}else{
				messageGPSDenied=true;
			}
			if(messageGPSDenied){
				RmDebug.Log("RMService", "No es posible levantar el hilo GPS desde el service porque un boton lo impide");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		 
     	// All three must hold: no location manager yet, no last-data send in progress, and no
     	// button blocking GPS.
     	if(GPSEngine.getInstance().locManagerGPS==null && !FunctionsManager.getInstance().sendingLastData && !messageGPSDenied){
     		 
     		 GPSEngine.getInstance().startGPS(RMService.this);
     	}
	}
	//Recuperar FM despues de haberse liberado el wakelock de RMService
	public void turnOnAgainFunctionManager(){
		// Restarts the task only when it reports cancelled, for example after a tick cancelled it
		// while functions were off.
		if(FunctionsManager.getInstance().isCancelled() ) {
			FunctionsManager.getInstance().startSelf();
		}
	}
	//Reiniciar el GPS si no se han generado ubicaciones recientemente
	public void tryToRecoverGPSIfLocationGenerationHasStopped(){
			RmDebug.Log("MINOR845 GPSEngine",	"Intentando iniciar una instancia del listener......44444444");
	 		if(GPSAnalysis.getInstance().lastBestPoint!=null) {
	 			long diffMillis=0;
	 			diffMillis = System.currentTimeMillis()-GPSAnalysis.getInstance().lastBestPoint.getTime();
	 			long segs = diffMillis/1000;
	 			RmDebug.Log("RMService","currentTimeMillis: "+System.currentTimeMillis());
	 			RmDebug.Log("RMService","lastBestPoint GetTime: "+GPSAnalysis.getInstance().lastBestPoint.getTime());
	 			
	 			RmDebug.Log("RMService","Ha pasado desde el ultimo best point: "+segs);
	 			if(segs>240) {//llevamos 240 segundos sin actualizar ubicaciones
	 				if(!FunctionsManager.getInstance().sendingLastData){
						try{
							RmDebug.Log("MINOR845 GPSEngine", "Intentando iniciar una instancia del listener......44444444 bbbbbbbbb ");		
							// The point's time is reset before restarting. The next tick, 180 s
							// later, then measures 180 s, below 240, so a failed restart is
							// retried at the earliest two ticks later.
							GPSAnalysis.getInstance().lastBestPoint.setTime(System.currentTimeMillis());
							GPSEngine.getInstance().stopGPSCapture();
							// getInstance returns the static instance, which is this service once
							// onCreate has run.
							GPSEngine.getInstance().startGPS(getInstance());
						}catch(Exception e){
							e.printStackTrace();
						}			 		             	 
	 				}
	 			}
	 		} 
	}

	@Override
	public void onDestroy() {
		try{
			RmDebug.Log("RMService", "Se destruyo el servicio");
			// The timer is stopped first so no tick runs during teardown.
			mTimer.cancel();
			timerTask.cancel();
		}catch(Exception e){
			e.printStackTrace();
		}		
		
				
		// While the session is open, the service sends the restore broadcast, goes foreground with
		// id 1 and schedules job 3 to come back. Either way it releases the wake lock.
		if (inSession) { //Detect if the session is still open
			Intent broadcastIntent = new Intent("com.fenlarel.routeassistant2");
		    broadcastIntent.putExtra("yourvalue", "torestore");
		    sendBroadcast(broadcastIntent);

		    Intent notificationIntent = new Intent(this, MainActivity.class);
		    PendingIntent pendingIntent =
		            PendingIntent.getActivity(this, 0, notificationIntent, 0);
		    Notification notification =
		                new NotificationCompat.Builder(this)
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setContentTitle("My Awesome App")
		            .setContentText("Doing some work...")
		            .setContentIntent(pendingIntent).build();
		                // Uses id 1, the same id createNotification posts and the logout path
		                // cancels.
		                startForeground(1, notification);
		            
		    		       
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ComponentName serviceName = new ComponentName(getPackageName(),
			            TestJobService.class.getName());
			    // Same job as in onBind; reusing id 3 replaces any job already scheduled instead
			    // of adding another.
			    JobInfo jobInfo = new JobInfo.Builder(3,serviceName).setPeriodic(10000).build();
			    JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
			    int resultCode = jobScheduler.schedule(jobInfo);
			    if (jobScheduler.schedule(jobInfo) > 0) {	     
			         Toast.makeText(getApplicationContext(), "Successfully scheduled job: " + resultCode, Toast.LENGTH_SHORT).show();
			    } 
			    else {
			         Toast.makeText(getApplicationContext(), "RESULT_FAILURE: " + resultCode, Toast.LENGTH_SHORT).show();
			    }
			}
			
		}
		// Suelta el WakeLock
		try {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			RmDebug.Log("RMService","Se libero el wakelock con exito");
		} catch (Exception e) {
			RmDebug.Log("RMService","No fue posible liberar el wakelock");
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts ongoing notification id 1 that opens MainActivity. Request code 1 with
	 * FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and update its extras.
	 * Posting failures are only logged.
	 */
	public void createNotification() {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("RM Assistant")
		        .setContentText("Launch");		
		
		mBuilder.setOngoing(true);
		
		Intent resultIntent = new Intent(this, MainActivity.class);

		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    this,
		    1,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		try {
			NotificationManager mNotifyMgr = 
			        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.notify(1, mBuilder.build());
		}catch(Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Static so the timer task and other classes can clear a notification by id with any context;
	 * failures are logged.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
	    try {
		    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		    nMgr.cancel(notifyId);
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Adds a centered, non-focusable launcher icon as a system-level overlay window; its click
	 * listener does nothing.
	 */
	private void addToScreen() {
		WindowManager mWindowManager =
		  (WindowManager) getSystemService(WINDOW_SERVICE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;  
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		ImageView iv = new ImageView(this);  
		iv.setImageResource(R.drawable.ic_launcher);

		iv.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View view) {

		    }

		});

		mWindowManager.addView(iv, params);
	}
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		RmDebug.Log("RMService", "Cerrado con el dedo");
		// Read and cleared by the next tick, or by ServiceBehavior.startAutomatic, which then
		// saves the auto-on event with "CLOSE".
		humanClose=true;
		super.onTaskRemoved(rootIntent);
	}
	
}
