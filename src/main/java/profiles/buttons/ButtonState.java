/*
 * Turns one XML profile element into a square toggle button that runs an "on" event when checked
 * and an "off" event when unchecked, and can ring a repeating timed alarm while the button stays
 * on. The touch listener decides whether a tap may flip the toggle, based on mock locations and
 * each event's GPS requirement, and flips it with setChecked. The checked-change listener then
 * runs the event wizards and writes or clears the next alarm time in the RasAlarm store. A
 * background task reads that time, sleeps until it, then vibrates, plays a sound and shows a
 * postpone dialog. The dialog's buttons write a new time back to the store. The task, the dialog
 * and the listeners share postponeValue, posponeDialog, playAlarmThread and allowEvent.
 */
package profiles.buttons;

import alarm.RasAlarm;
import alarm.RasAlarmObject;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import audio.RasAudio;
import audio.RasAudioPlayer;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.ScreensAndDevices;
import complements.decoding.RM_Decoder;

import debug.RmDebug;

import gui.DialogsManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;

import profiles.event.RasEvent;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.plot.BoxEventAndGPS;

import services.new_system.RMService;

import style.RasStyle;

import telephony.PhoneManager;

import threads.RasThreadsManager;

/**
 * A profile button with two RasEvent objects. The toggle's checked state is the source of truth
 * for whether the timed alarm may keep ringing.
 */
@SuppressLint("NewApi")
public class ButtonState extends ButtonRA{
	/**
	 * actiAlarmTime equal to 1 enables the timed alarm. alarmTime is handled as seconds, because
	 * every use multiplies it by 1000 before sleeping or storing it.
	 */
	private int actiAlarmDist, actiAlarmTime, alarmTime = 0;
	private String labelOn, labelOff;
	private ToggleButton toggle;
	private AlertDialog alertdialog;
	private float distMaxiAler, veloMaxiAler;
	/**
	 * Only the value 1 counts as modal, in isModalAndIsActive.
	 */
	private int isModal;
	/**
	 * Holds the time in milliseconds of the last press that canPress accepted. The value -1 means
	 * no press has been accepted yet.
	 */
	private double aSecondAgo = -1;
	private RasEvent rasEventOn, rasEventOff;
	
	private AlertDialog.Builder builderGPSRequirement = null;
	private AlertDialog dialogGPSrequirement = null;
	
	/**
	 * While this stays 1, the alarm task keeps re-ringing. The postpone buttons set it to 2, 5,
	 * 10, 15 or 60, which ends the ringing round. The cancel listener rewrites the stored time
	 * only while it is below 5.
	 */
	int postponeValue = 1;
	AlertDialog.Builder posponeBuilder = new AlertDialog.Builder(MainActivity.getInstance());
	public AlertDialog posponeDialog = null;
	
	/**
	 * When false, the checked-change listener only repaints the button and runs no event logic.
	 * Every listener call sets it back to true.
	 */
	private boolean allowEvent=true;
	AsyncTask<Integer, Integer, Boolean> playAlarmThread;
	
	/**
	 * The events are created before setParameters because setParameters configures them.
	 * buildToggle runs after it because it reads labelOn, labelOff and idImage. The finished
	 * button registers itself in main.buttStat.
	 */
	public ButtonState(Element attr) {
		isActive=false;
		main=MainActivity.getInstance();
		
		rasEventOn=new RasEvent(this);
		rasEventOff=new RasEvent(this);
		
		setParameters(attr);
		
		buildToggle();
		main.buttStat.add(this);
	}
	
	/**
	 * A missing tag makes item(0) return null, so getTextContent throws a NullPointerException.
	 * The catch only prints it, so every field read after the failing tag keeps its default value.
	 */
	public void setParameters(Element attributes){
		try {
			labelOn=attributes.getElementsByTagName("labelOn").item(0).getTextContent();
			labelOff=attributes.getElementsByTagName("labelOff").item(0).getTextContent();
			msgStatusOn=attributes.getElementsByTagName("msgStatusOn").item(0).getTextContent();
			msgStatusOff=attributes.getElementsByTagName("msgStatusOff").item(0).getTextContent();
			distMaxiAler=Float.parseFloat(attributes.getElementsByTagName("distMaxiAler").item(0).getTextContent());
			veloMaxiAler=Float.parseFloat(attributes.getElementsByTagName("veloMaxiAler").item(0).getTextContent());
			
			// actiAlarmDist is optional and stays 0 when the tag is absent.
			if(attributes.getElementsByTagName("actiAlarmDist").item(0)!=null)
				actiAlarmDist=Integer.parseInt(attributes.getElementsByTagName("actiAlarmDist").item(0).getTextContent());
			
			isModal=Integer.parseInt(attributes.getElementsByTagName("isModal").item(0).getTextContent());
			idImage=attributes.getElementsByTagName("idImage").item(0).getTextContent();
			
			rasEventOn.setParameters((Element)attributes.getElementsByTagName("eventOn").item(0));
			rasEventOff.setParameters((Element)attributes.getElementsByTagName("eventOff").item(0));
			
			// The presence of actiAlarmTime also requires an alarmTime tag. The alarm object is
			// keyed by the on-event id as a string, which is why eventOn must be parsed first,
			// above.
			if(attributes.getElementsByTagName("actiAlarmTime").item(0)!=null) {
			
				actiAlarmTime=Integer.parseInt(attributes.getElementsByTagName("actiAlarmTime").item(0).getTextContent());
				
				alarmTime=Integer.parseInt(attributes.getElementsByTagName("alarmTime").item(0).getTextContent());
				
				RasAlarmObject alarm=new RasAlarmObject();
				alarm.setEventId(""+this.rasEventOn.getIdEvent());
				alarm.setActiAlarmTime(actiAlarmTime);
				alarm.setAlarmTime(alarmTime);
				
				RasAlarm.getInstance().addAlarmObject(alarm);
				
			} else {
				
				// Without the tag the timed alarm is disabled, because every alarm check compares
				// actiAlarmTime with 1.
				actiAlarmTime = 0;
				
			}
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public int getActiAlarmDist(){
		return actiAlarmDist;
	}

	public float getSpeeMaxi(){
		return veloMaxiAler;
	}
	
	public float getDistMaxi(){
		return distMaxiAler;
	}
	
	/**
	 * Builds a two-layer rounded drawable: a plain padded base layer under a gradient layer. With
	 * press true the gradient runs from start to end colour; with false it is reversed and tinted
	 * cyan. In both, the colour changes over the first 55% of the top-left to bottom-right
	 * diagonal and holds the second colour after that.
	 */
	private Drawable getBackGround(final boolean press){
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
		        
			// Android calls resize with the drawable's current size, so the gradient always spans
			// the whole button whatever its bounds.
			@Override
			public Shader resize(int width, int height) {

				LinearGradient linearGradient=null;
				if(press){
					linearGradient = new LinearGradient(0, 0, width, height,
				           new int[] {Color.parseColor(RasStyle.getInstance().getStartColorButton()),Color.parseColor(RasStyle.getInstance().getEndColorButton())}, 
				           new float[] {0, 0.55f}, 
				            android.graphics.Shader.TileMode.REPEAT);
				}else{
					linearGradient = new LinearGradient(0, 0, width, height,
				           new int[] {Color.parseColor(RasStyle.getInstance().getEndColorButton()),Color.parseColor(RasStyle.getInstance().getStartColorButton())}, 
				           new float[] {0, 0.55f}, 
				            android.graphics.Shader.TileMode.MIRROR);
				}
				return linearGradient;
			}
		};

		// The base layer adds no colour, only padding. With press true its extra right and bottom
		// padding (9 and 14) enlarges the padding the toggle reports for its content.
		PaintDrawable rs = new PaintDrawable();
		rs.setShape(new RectShape());
		if(press)
		rs.setPadding(2, 2, 9, 14);
		else
			rs.setPadding(2, 2, 2, 2);
		rs.setCornerRadius(30);
		
		PaintDrawable rss = new PaintDrawable();
		rss.setShape(new RectShape());
		rss.setShaderFactory(sf);
		rss.setPadding(0, 0, 0, 0);
		rss.setCornerRadius(30);
		// Only the reversed gradient gets the cyan tint. setTint exists from API 21, so older
		// devices get a LIGHTEN colour filter instead.
		if(!press){
			if(android.os.Build.VERSION.SDK_INT>=21){
				rss.setTint(Color.CYAN);
			}else{
				rss.setColorFilter(Color.CYAN, PorterDuff.Mode.LIGHTEN);
			}
		}
		
		Drawable[] layers = new Drawable[2];
		layers[0] = rs;
		layers[1] = rss;
		
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		
		layerDrawable.setLayerInset(0, 0, 0, 0, 0);
		layerDrawable.setLayerInset(0, 0, 0, 0, 0);
		
		return layerDrawable;
	}
	
	
/**
 * Uses the application context and sets both width and height to the display width from
 * ScreensAndDevices, which requests a square button.
 */
private void buildToggle(){
		toggle = new ToggleButton(main.getApplicationContext());
		toggle.setAllCaps(false);
		int size_image=ScreensAndDevices.getInstance().getWidthDisplay();
		toggle.setWidth(size_image);
		toggle.setHeight(size_image);
		toggle.setGravity(Gravity.CENTER);
		toggle.setAlpha(1.0f);
		
		// A new button always starts with the unpressed look, matching its initial unchecked
		// state.
		setButtonGraphicState("unpressed");
		
		addListener();
	}

	/**
	 * Method to establish a certain state to button. Possible states are "selected" or "unpressed"
	 * @param state String that indicates which state establish to button
	 */
	private void setButtonGraphicState(String state) {
		// Called on every state change, so text, icon and background are rebuilt in full each time
		// rather than patched.
		addTextToToggle();
		
		addIconToToggle();

		addBackgroundToImage(state);

		toggle.setPadding(15, 30, 15, 15);
	}

	private void addTextToToggle() {
		toggle.setText(labelOff);
		toggle.setTextOn(labelOn);
		toggle.setTextOff(labelOff);
		
		toggle.setTextColor(textButtonColor());
		toggle.setEllipsize(TextUtils.TruncateAt.END);
		
		// ButtonRA.minTextSize is static, so it only ever grows to the largest value computed by
		// any button, at 2.142857 per character of the off label.
		double stringLength = toggle.getText().toString().length();
		double textSizeForEachCharCalculated = stringLength*2.142857074737549;

		if(textSizeForEachCharCalculated > ButtonRA.minTextSize){
			ButtonRA.minTextSize = textSizeForEachCharCalculated;
		}else{
			textSizeForEachCharCalculated = ButtonRA.minTextSize;
		}
		
		// Text size in pixels is the longer screen side times 0.025442477. For example, a 1920 px
		// long side gives about 48.85 px.
		double sizeText=ScreensAndDevices.getInstance().getScreenSize(main).x>ScreensAndDevices.getInstance().getScreenSize(main).y?
				ScreensAndDevices.getInstance().getScreenSize(main).x:ScreensAndDevices.getInstance().getScreenSize(main).y;
		sizeText*=0.025442477f;
		toggle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float)sizeText);
		toggle.setTextOff(labelOff);
	}

	/**
	 * First resolves idImage as a drawable resource in the app package. If that lookup throws, for
	 * example because getIdentifier returned 0, the image is loaded from assets/icons/ instead.
	 */
	private void addIconToToggle() {
		InputStream istr = null;
		Bitmap bit = null;
		Drawable dra = null;
		try {
			int resID = main.getResources().getIdentifier(idImage, "drawable", main.getPackageName());
			dra = main.getResources().getDrawable(resID);
		}
		catch(Exception e) {
			try {
				istr = MainActivity.getInstance().getResources().getAssets().open("icons/"+idImage);
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			bit = BitmapFactory.decodeStream(istr);
			dra = new BitmapDrawable(MainActivity.getInstance().getResources(),bit);
		}
		Display display=main.getWindowManager().getDefaultDisplay();
		Point size=new Point();
		display.getSize(size);
		float maxWidthHeight=1.0f;
		// Icon size is the longer display side times 0.10135135. For example, 1920 px gives 194
		// px, cast down from 194.59.
		maxWidthHeight=size.x>=size.y?size.x:size.y;
		int size_image=(int)(maxWidthHeight*0.10135135f);
		
		dra.setBounds(0, 0, size_image, size_image);
		
		// The icon is placed in the top slot, so it sits above the label.
		toggle.setCompoundDrawables(null, dra, null, null);
	}

	/**
	 * Returns a new bitmap 96 px wider and taller than src. A white, 15 px blurred copy of src's
	 * alpha mask is drawn at the offset returned by extractAlpha, then src is drawn on top at the
	 * top-left corner.
	 */
	public Bitmap highlightImage(Bitmap src) {
	    Bitmap alpha = Bitmap.createBitmap(src.getWidth() + 96, src.getHeight() + 96, Bitmap.Config.ARGB_8888);
	    Canvas cv = new Canvas(alpha);
	    cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	    
	    Paint p = new Paint();
	    p.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
	    int offset[] = new int[2];
	    Bitmap extractedAlpha = src.extractAlpha(p, offset);
	    
	    Paint glowPaint = new Paint();
	    glowPaint.setColor(Color.WHITE);
	    cv.drawBitmap(extractedAlpha, offset[0], offset[1], glowPaint);
	    extractedAlpha.recycle();
	    
	    cv.drawBitmap(src, 0, 0, null);
	    
		return alpha;
	}
	
	/**
	 * "selected" maps to getBackGround(false), the cyan-tinted layer, and "unpressed" maps to
	 * getBackGround(true). Any other string leaves the background as it is. Below Jelly Bean,
	 * plain grey colours are used instead.
	 */
	private void addBackgroundToImage(String state) {
		if(state.equals("selected")){
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
				toggle.setBackground(getBackGround(false));
			else
				toggle.setBackgroundColor(Color.LTGRAY);
		}else if(state.equals("unpressed")){
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
				toggle.setBackground(getBackGround(true));
			else
				toggle.setBackgroundColor(Color.DKGRAY);
		}
		
	}
	
	
	
	/**
	 * Debounces presses to at most one per 1000 ms; Math.abs also accepts a clock that jumped back
	 * by a second or more. A rejected call does not move aSecondAgo. For example, after an
	 * accepted press at t=5000, a call at 5600 returns false and a call at 6000 returns true.
	 */
	public boolean canPress(){
		if(this.aSecondAgo == -1){
			this.aSecondAgo = System.currentTimeMillis();
			// Clearing the stored alarms on the first accepted press while unchecked only happens
			// for that first press.
			if(actiAlarmTime == 1 && ! toggle.isChecked()){
				RasAlarm.getInstance().deleteAllInRasAlarm(""+rasEventOn.getIdEvent());
			}
			// If the button is on and a ring task exists, its stored alarms are cleared and the
			// task is cancelled before the press goes on. The shared sound flag is reset because
			// the cancelled task may have been stopped mid-ring.
			if(actiAlarmTime == 1 && toggle.isChecked() && playAlarmThread != null){
				RasAlarm.getInstance().deleteAllInRasAlarm(""+rasEventOn.getIdEvent());
				playAlarmThread.cancel(true);
				playAlarmThread = null;
				RasAudio.getInstance().isPlayingSound = false;
			}
			return true;
		}else{
			double difference = System.currentTimeMillis() - aSecondAgo;
			if(Math.abs(difference) >= 1000){
				this.aSecondAgo = System.currentTimeMillis();
				if(actiAlarmTime == 1 && ! toggle.isChecked()){
				}
				if(actiAlarmTime == 1 && toggle.isChecked() && playAlarmThread != null){
					RasAlarm.getInstance().deleteAllInRasAlarm(""+rasEventOn.getIdEvent());
					playAlarmThread.cancel(true);
					playAlarmThread = null;
					RasAudio.getInstance().isPlayingSound = false;
				}
				return true;
			}else{
				return false;
			}
		}
			
	}
	
	public void tryToPlayAlarm(){
		// Passes "-1", the same value the task compares against to mean no stored time.
		tryToPlayAlarm("-1");
	}
	
	/**
	 * Each call replaces the playAlarmThread reference with a new task, so canPress can only
	 * cancel the most recent one.
	 */
	public synchronized void tryToPlayAlarm(String lastTimeToArriveInDatabase){
		playAlarmThread = new AsyncTask<Integer, Integer, Boolean>(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Boolean doInBackground(Integer... arg0) {
				try{
					// Runs until the task is cancelled, the toggle is unchecked, or MainActivity
					// reports no active state button. These conditions are checked again before
					// each ring.
					while(! isCancelled()){
						if(!toggle.isChecked() || ! MainActivity.getInstance().existButtonStateActive()){
							break;
						}
						
						/*Do not Play if the time is not reached*/
						String lastTime = RasAlarm.getInstance().readRasAlarmFromSQLite(""+rasEventOn.getIdEvent());
						// The product is an int, so it stays correct only for alarmTime up to
						// 2,147,483 seconds.
						long durationofDifference = Integer.valueOf(alarmTime)*1000;
						if(!lastTime.equals("-1")){
							long difference =  Long.parseLong(lastTime)-System.currentTimeMillis();
							if(difference <= 0.0){
								lastTime = System.currentTimeMillis()+(60)*1000+"";
								RasAlarm.getInstance().updateInRasAlarmSQLite(lastTime, "0", rasEventOn.getIdEvent()+"");
								durationofDifference = Integer.valueOf(alarmTime)*1000;
							}else{
								durationofDifference = difference;
							}
						}
						
						Thread.sleep(durationofDifference);	

						// Starts a ringing round. It repeats about every 3 s while postponeValue
						// stays 1, until a minute has passed since the first ring or the toggle or
						// active-button check fails.
						postponeValue = 1;
						double millisFirstAlarm = System.currentTimeMillis();
						double millisOtherAlarms = System.currentTimeMillis();
						while(postponeValue == 1 && ! isCancelled()){
							if(Math.abs(millisFirstAlarm - millisOtherAlarms) <= 1*60*1000 /*Si no ha pasado más de 1 minuto desde la primera alarma*/ && toggle.isChecked() && MainActivity.getInstance().existButtonStateActive()){
								
								/*Espera mientras haya una llamada activa*/
								
								while(! isCancelled() && PhoneManager.getInstance().isCallActive() && toggle.isChecked() && MainActivity.getInstance().existButtonStateActive()){
									// Polls every 2 s, so the ring starts within about 2 s after a
									// call ends.
									Thread.sleep(2*1000);
								}
								
								/*Hace vibrar el dispositivo*/
								
								ScreensAndDevices.getInstance().vibrate(2);
								
								if( ! PhoneManager.getInstance().isInNotDisturbeMode() && toggle.isChecked() && MainActivity.getInstance().existButtonStateActive()){/* Sólo reproduce el audio si el estado del sistema lo permite*/
										// The shared flag is raised only around the play call. The
										// player's own isPlayingSound check keeps rings from
										// overlapping.
										RasAudio.getInstance().isPlayingSound = true;
										if(! RasAudioPlayer.getInstance().isPlayingSound()){
											RasAudioPlayer.getInstance().playAudioFromResources(R.raw.ios_alert);
										}
										RasAudio.getInstance().isPlayingSound = false;
								}
								
								// Dialogs must be built on the UI thread. If building one fails,
								// posponeDialog is reset to null, so the next 3-second ring tries
								// again instead of seeing a stale dialog.
								MainActivity.getInstance().runOnUiThread(new Runnable() {	
									@Override
									public void run() {
										try{
											createPostponeDialog();
										}catch (Exception e) {
											posponeDialog = null;
											e.printStackTrace();
										}
									}
								});
								
								millisOtherAlarms = System.currentTimeMillis();
							}else{
								break;
							}
							Thread.sleep(3*1000);
						}
						// Cancelling, rather than dismissing, fires the cancel listener. After an
						// unanswered round postponeValue is still 1, so the stored time moves to
						// now+60 s before the outer loop reads it again.
						if(posponeDialog != null && posponeDialog.isShowing()){
							posponeDialog.cancel();
						}
					}
				}catch(InterruptedException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				return true;
			}
			
			
			@Override
			protected void onPostExecute(final Boolean result) {  
				
			}  
			
		};
		// The task is handed to RasThreadsManager rather than executed directly.
		RasThreadsManager.getInstance().executeRasThread(playAlarmThread,3000);
	}
	
	
	@Override
	public void dismissPostponeDialog(){
		// Expects a dialog to exist; with posponeDialog null this throws a NullPointerException.
		posponeDialog.dismiss();
	}
	
	@Override
	public void createPostponeDialog(){
		// The early returns keep the 3-second ring loop from stacking a new dialog on one that is
		// still showing.
		if(! toggle.isChecked()){
			return;
		}
		if(posponeDialog != null && posponeDialog.isShowing()){
			return;
		}
		final String eventId = ""+rasEventOn.getIdEvent();
		// REORDER_TO_FRONT brings the existing activity forward, so the dialog appears over the
		// app even if it was in the background.
		Intent intent = new Intent(MainActivity.getInstance(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		MainActivity.getInstance().startActivity(intent);
		posponeBuilder = new AlertDialog.Builder(MainActivity.getInstance());
		LayoutInflater inflater=MainActivity.getInstance().getLayoutInflater();
		View dialoglayout=inflater.inflate(R.layout.postpone_alarm_dialog, null);
		// The one-minute option stores now+60000 ms. If the update returns -1, it cancels instead
		// of dismissing, so the cancel listener runs and writes now+60 s again. The toast is shown
		// in either case.
		posponeBuilder.setView(dialoglayout).setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.postpone_1_minute),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						long nextTime = System.currentTimeMillis()+60*1000;
						if(RasAlarm.getInstance().updateInRasAlarmSQLite(nextTime+"", "0", eventId) != -1){
							RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(eventId);
							if(alarm != null)
								alarm.isPlaying = false;
							postponeValue = 2;
							posponeDialog.dismiss();
							posponeDialog = null;
						}else{
							postponeValue = 2;
							posponeDialog.cancel();
							posponeDialog = null;
						}
						Toast.makeText(MainActivity.getInstance(),RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for)+" 1 "+RM_Decoder.getInstance().getStringFromResources(R.string.minute), Toast.LENGTH_SHORT).show();
					}
				});
		final Button button5 = (Button) dialoglayout.findViewById(R.id.postpone5);
		final Button button10 = (Button) dialoglayout.findViewById(R.id.postpone10);
		final Button button15 = (Button) dialoglayout.findViewById(R.id.postpone15);
		final Button button60 = (Button) dialoglayout.findViewById(R.id.postpone60);
		final TextView labelText = (TextView) dialoglayout.findViewById(R.id.postponeAlarmLabel);
		labelText.setText(rasEventOn.getLabel());
		posponeDialog = posponeBuilder.create();
		// Registered with DialogsManager.
		DialogsManager.getInstance().dialogs.add(posponeDialog);
		// The back key cannot close it; only a button or code can.
		posponeDialog.setCancelable(false);
		// Runs on every cancel(), including the one that each postpone button calls. The
		// postponeValue < 5 check keeps the 5, 10, 15 and 60 minute times from being replaced by
		// the 60-second default. For example, the 15-minute button sets 15 first, so the stored
		// now+900000 ms stays.
		posponeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(""+rasEventOn.getIdEvent());
			if(alarm != null)
				alarm.isPlaying = false;
			try{
				if(postponeValue < 5){
					long nextTime = System.currentTimeMillis()+(60)*1000;
					RasAlarm.getInstance().updateInRasAlarmSQLite(nextTime+"", "0", eventId);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		    // The sleep runs only off the main thread, so a cancel never freezes the screen.
		    if(Looper.myLooper()!=Looper.getMainLooper())try{Thread.sleep(1000);}catch(InterruptedException e){e.printStackTrace();}
		}
	});
		
		// postponeValue is set before cancel() so the cancel listener sees the new value. If the
		// store update returns -1, nothing happens and the dialog stays open. Five minutes is
		// 300000 ms.
		button5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long nextTime = System.currentTimeMillis()+5*60*1000;
				if(RasAlarm.getInstance().updateInRasAlarmSQLite(nextTime+"", "0", eventId) != -1){
					postponeValue = 5;
					posponeDialog.cancel();
					posponeDialog = null;
					String toastMsg = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for)+" 5 "+RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
					Toast.makeText(MainActivity.getInstance(),toastMsg, Toast.LENGTH_SHORT).show();
					RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(""+rasEventOn.getIdEvent());
					if(alarm != null)
						alarm.isPlaying = false;
				}
			}
		});
		
		button10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ten minutes is 600000 ms, handled the same way as the five-minute button.
				long nextTime = System.currentTimeMillis()+10*60*1000;
				if(RasAlarm.getInstance().updateInRasAlarmSQLite(nextTime+"", "0", eventId) != -1){
					postponeValue = 10;
					posponeDialog.cancel();
					posponeDialog = null;
					String toastMsg = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for)+" 10 "+RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
					Toast.makeText(MainActivity.getInstance(),toastMsg, Toast.LENGTH_SHORT).show();
					RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(""+rasEventOn.getIdEvent());
					if(alarm != null)
						alarm.isPlaying = false;
				}
			}
		});
		
		button15.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fifteen minutes is 900000 ms, handled the same way as the five-minute button.
				long nextTime = System.currentTimeMillis()+15*60*1000;
				if(RasAlarm.getInstance().updateInRasAlarmSQLite(nextTime+"", "0", eventId) != -1){
					postponeValue = 15;
					posponeDialog.cancel();
					posponeDialog = null;
					String toastMsg = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for)+" 15 "+RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
					Toast.makeText(MainActivity.getInstance(),toastMsg, Toast.LENGTH_SHORT).show();
					RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(""+rasEventOn.getIdEvent());
					if(alarm != null)
						alarm.isPlaying = false;
				}
			}
		});
		
		button60.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the shorter options, this writes the time and closes the dialog whatever
				// the store update returns. Sixty minutes is 3600000 ms.
				long nextTime = System.currentTimeMillis()+60*60*1000;
				postponeValue = 60;
				RasAlarm.getInstance().updateInRasAlarmSQLite(nextTime+"", "0", eventId);
				posponeDialog.cancel();
				posponeDialog = null;
				String toastMsg = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for)+" 60 "+RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
				Toast.makeText(MainActivity.getInstance(),toastMsg, Toast.LENGTH_SHORT).show();
				RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(""+rasEventOn.getIdEvent());
				if(alarm != null)
					alarm.isPlaying = false;
			}
		});
		
		try{
			// Shows only a dialog that exists and is not showing. An exception from show is
			// printed and the method returns normally.
			if(posponeDialog != null && !posponeDialog.isShowing()){
				posponeDialog.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the fixed notification id 2 and request code 2 with FLAG_UPDATE_CURRENT. A second call
	 * replaces the same notification and pending intent instead of adding another. The text is the
	 * reminder string followed by the on-event label.
	 */
	public void createNotification(){
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(MainActivity.getInstance())
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("RM Assistant")
		        .setContentText(RM_Decoder.getInstance().getStringFromResources(R.string.remember_to_finish)+rasEventOn.getLabel());
		    
		int NOTIFICATION_ID = 2;
		Intent targetIntent = new Intent(MainActivity.getInstance(), MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.getInstance(), NOTIFICATION_ID, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		try{
			NotificationManager nManager = (NotificationManager) MainActivity.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(NOTIFICATION_ID, mBuilder.build());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void addListener(){
		
		// For ACTION_UP this handler decides whether the toggle flips and calls setChecked itself,
		// which fires the checked-change listener. Returning true consumes the event.
		toggle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					RmDebug.Log("ButtonState", "Ha logrado pasar hasta aqui......3333333333. ");
					
					// The GPS dialog fields are rebuilt on each tap and nulled after showing, so
					// they only hold state during one tap.
					builderGPSRequirement = null;
					
					dialogGPSrequirement = null;
					
					builderGPSRequirement = new AlertDialog.Builder(MainActivity.getInstance());
					
					builderGPSRequirement.setTitle("Requerimiento de GPS");
					
					// A checked toggle means this tap asks for the off event; an unchecked one
					// asks for the on event.
					RasEvent targetEvent = (toggle.isChecked()==true)?rasEventOff:rasEventOn;
										
					// When any mock location is configured, the tap flips the toggle with no GPS
					// check.
					if(RM_Profile.getInstance().getMockLocations().size() > 0){
						toggle.setChecked(!((ToggleButton) v).isChecked());
						return false;
					}
					
					// "required" blocks the flip with an information dialog unless the last best
					// GPS point is real.
					if(targetEvent.gpsRequired.equals("required")){
						RmDebug.Log("ButtonState", "Este evento tiene GPS REQUERIDO.......");
						if(!GPSAnalysis.getInstance().lastBestPointIsReal()){
							builderGPSRequirement.setMessage("Este evento no se puede llevar a cabo ya que no cuenta con señal GPS. Busca una ubicacion conseñal e intenta de nuevo.");
							builderGPSRequirement.setCancelable(false).setPositiveButton("De acuerdo",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
								});
							dialogGPSrequirement = builderGPSRequirement.create();
							dialogGPSrequirement.show();
							builderGPSRequirement = null;
							dialogGPSrequirement = null;
							return true;
						}else{
							toggle.setChecked(!((ToggleButton) v).isChecked());
						}
					}else if(targetEvent.gpsRequired.equals("optional")){
						RmDebug.Log("ButtonState", "Este evento tiene GPS optional.......");
						if(GPSAnalysis.getInstance().lastBestPointIsReal()){
							toggle.setChecked(!((ToggleButton) v).isChecked());
						}else{
							builderGPSRequirement.setMessage("No se cuenta con señal satelital. Desea almacenar el evento de todas formas?");
							builderGPSRequirement.setCancelable(false).setPositiveButton("De acuerdo",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										@SuppressWarnings("unused") int id) {
									toggle.setChecked(!((ToggleButton) v).isChecked());
									dialog.dismiss();
								}
							}).setNegativeButton("No",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										@SuppressWarnings("unused") int id) {
									dialog.dismiss();
								}
							});
							
							dialogGPSrequirement = builderGPSRequirement.create();
							
							try{
								if(!dialogGPSrequirement.isShowing()){
									dialogGPSrequirement.show();
									builderGPSRequirement = null;
									dialogGPSrequirement = null;
								}  
							}catch (Exception e) 
							{
								e.printStackTrace();
							}   
						}
					}else{
						toggle.setChecked(!((ToggleButton) v).isChecked());
						return false;
					}
				}
				return true;
			}
		});
		
		
		
		// With allowEvent true, turning on runs the on-event wizard and sets up the alarm, and
		// turning off runs the off-event wizard and clears it. With allowEvent false, only the
		// look changes.
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean activado) {
				if (allowEvent){
					
					if(activado){
						// Turning on is refused while main reports a lock: the toggle is forced
						// back to unchecked.
						if(!main.existsLocking()){
							
							// The toggle turns on only when neither event has an unfilled required
							// child. Otherwise it is turned back, and a dialog lists the missing
							// fields.
							if (!rasEventOn.checkChildRequired()&&!rasEventOff.checkChildRequired()){
								setButtonGraphicState("selected");
								
								isActive = activado;
								
								BoxEventAndGPS bevgs = rasEventOn.initWizard();
								
								String plot = "null";
								
								// A null result from initWizard counts the same as the plot
								// "null": the button stays selected but no alarm is stored.
								if(bevgs != null){
									plot = bevgs.getPlot();
									
								}
								
								if(!plot.equals("null")){
									
									// Old entries are removed first, so only one next-alarm time
									// remains for the event. For example, alarmTime 300 stores
									// now+300000 ms.
									RasAlarm.getInstance().deleteAllInRasAlarm(""+rasEventOn.getIdEvent());
									
									/*En este caso las alarmas su iniciaran al presionar el botón*/
									RasAlarm.getInstance().insertInRasAlarmSQLite((System.currentTimeMillis()+alarmTime*1000)+"", "0", rasEventOn.getIdEvent()+"");
								
									// For the "wizard" plot, the system status is not saved here
									// and GPS is not stopped.
									if(!plot.equals("wizard")){
										
										main.bufferStatus.saveSystemStatus();
										
										if(rasEventOn.gpsAction.equals("stop")){
											GPSEngine.getInstance().stopGPSCapture();
										}
										
									}
									startAlarmMovi();
								}
							}else{
								
								toggle.toggle();
								createDialog();
								Toast.makeText(main, RM_Decoder.getInstance().getStringFromResources(R.string.acAnEv), Toast.LENGTH_SHORT).show();
								
							}
							
						}else{
							
							toggle.setChecked(false);
							
						}
							
					}else{
							setButtonGraphicState("unpressed");
							isActive = activado;
							BoxEventAndGPS bevgs = rasEventOff.initWizard();
							
							String plot = "null";
							
							if(bevgs != null){
								
								plot = bevgs.getPlot();
								
							}
							
							// Only plots other than "null" and "wizard" save status and clear the
							// alarm. Alarms are always keyed by the on-event id, even when turning
							// off.
							if(! plot.equals("null") && ! plot.equals("wizard")){
								
								main.bufferStatus.saveSystemStatus();
								
								RasAlarm.getInstance().deleteAllInRasAlarm(""+rasEventOn.getIdEvent());
								
								RasAlarmObject alarm = RasAlarm.getInstance().getRasAlarmObject(""+rasEventOn.getIdEvent());
								if(alarm != null)
									alarm.isPlaying = false;
								
								
								
								// GPS restarts only when MainActivity reports that no state button
								// has stopped it, so another button that is still on keeps GPS
								// off.
								if(rasEventOff.gpsAction.equals("start")){
									if(MainActivity.getInstance().stateButtonHasStoppedGPS() == null){
										/*Sólo si ningún botón ha detenido el GPS*/
										GPSEngine.getInstance().startGPSListener(RMService.getInstance());
									}
								}
							}
							
						}
				}else{
					// This path is taken by programmatic restores through changeState(String) and
					// inactiveStateForCancel, and only repaints the button.
					if(activado){
						setButtonGraphicState("selected");
						if(actiAlarmTime == 1 && toggle.isChecked()){
							String lastTimeToArriveInDatabase = RasAlarm.getInstance().readRasAlarmFromSQLite(""+rasEventOn.getIdEvent());
							RmDebug.Log("MINOR8 ButtonState", "lastTimeToArriveInDatabase es "+lastTimeToArriveInDatabase);
							boolean isStartFunctions = FunctionsManager.getInstance().isStartFunctions;
						}
					}else{
						setButtonGraphicState("unpressed");
					}
				}
				// Re-enables events and the button at the end of every callback, whichever branch
				// ran.
				allowEvent=true;
				toggle.setEnabled(true);
			}
		});
	}

	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#isActive()
	 */
	@Override
	public boolean isActive(){
		return isActive;
	}
	
	public ToggleButton getToggle(){
		return toggle;
	}
	
	/**
	 * The boolean overload does nothing; the String overload restores the state.
	 */
	public void changeState(boolean next){
		
	}
	
	public void startAlarm(){
	}
	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#startAlarmMovi()
	 */
	@Override
	public void startAlarmMovi(){
		// No action is taken for any value of actiAlarmDist.
		if(actiAlarmDist!=0){
		}
	}
	
	public void stopAlarm(){
	}
	
	public void stopAlarmMovi(){
		if(actiAlarmDist!=0){
		}
	}
	
	public void changeState(String eventCode){
		RmDebug.Log("MINOR_A ButtonState", "Ser restauro boton con eventcode"+eventCode);
		// allowEvent is reset only by the checked-change listener, which Android calls only when
		// the checked state actually changes. If the toggle is already checked, it stays false
		// until the next change.
		allowEvent=false;
		toggle.setChecked(true);
		this.eventCode=eventCode;
		rasEventOn.eventCode=eventCode;
		isActive=true;
	}
	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#getEventCode()
	 */
	@Override
	public String getEventCode(){
		// Returns "" only when there is no on event.
		if(rasEventOn!=null)return rasEventOn.eventCode;
		return "";
	}
	
	public int getIdEvent(){
		
		return rasEventOn.getIdEvent();
		
	}
	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#inactiveStateForCancel(boolean)
	 */
	@Override
	public void inactiveStateForCancel(boolean state) {
		// Suppresses the wizards while the state is restored. allowEvent is set back here as well
		// because the listener does not fire when setChecked leaves the state unchanged.
		allowEvent=false;
		toggle.setChecked(state);
		allowEvent=true;
		isActive=state;
	}
	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#setStatusOn()
	 */
	@Override
	public void setStatusOn(){
		
		main.setMessageStatus(msgStatusOn);
		
	}
	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#setStatusOff(java.lang.String)
	 */
	@Override
	public void setStatusOff(String num){

		// The given suffix is appended directly to the off message, with no separator.
		main.setMessageStatus(msgStatusOff+num);
		
	}
	
	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#changeStatusButton(boolean)
	 */
	@Override
	public void changeStatusButton(boolean state){
		toggle.setEnabled(state);
	}

	/* (non-Javadoc)
	 * @see profiles.buttons.ButtonRA#isModalAndIsActive()
	 */
	@Override
	public boolean isModalAndIsActive() {
		// True only when isModal is exactly 1 and the button is on.
		return isModal==1 && isActive;
	}
	
	/**
	 * The accept button's handler is empty; pressing it only closes the dialog, which the back key
	 * cannot do.
	 */
	public void createDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(main);
			builder.setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.warning));
			View dia=createContent();
			builder.setView(dia);
			
			builder.setCancelable(false);
			builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.acept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertdialog=builder.create();
			alertdialog.show();
			alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists each parent of either event that is marked required and has no value in main.hMap
	 * under its control id. The on event's parents are listed before the off event's.
	 */
	private View createContent(){
		LinearLayout vertical=new LinearLayout(main);
		vertical.setOrientation(LinearLayout.VERTICAL);
		vertical.setScrollContainer(true);
		TextView textMust=new TextView(main);
		textMust.setText(RM_Decoder.getInstance().getStringFromResources(R.string.mustFill));
		textMust.setTypeface(null, Typeface.BOLD);
		vertical.addView(textMust);
		for (int i = 0; i < rasEventOn.getParents().size(); i++) {
			if(main.hMap.getStringHashMap(rasEventOn.getParents().get(i).getIdControlAttr())==null){
				if(rasEventOn.getParents().get(i).required){
					TextView text=new TextView(main);
					text.setText(rasEventOn.getParents().get(i).getNameAttr());
					vertical.addView(text);
				}
			}
		}
		for (int i = 0; i < rasEventOff.getParents().size(); i++) {
			if(main.hMap.getStringHashMap(rasEventOff.getParents().get(i).getIdControlAttr())==null){
				if(rasEventOff.getParents().get(i).required){
					TextView text=new TextView(main);
					text.setText(rasEventOff.getParents().get(i).getNameAttr());
					vertical.addView(text);
				}
			}
		}
		return vertical;
	}
	
	/**
	 * Returns the off event first and the on event second.
	 */
	public ArrayList<RasEvent> getEvents() {
		ArrayList<RasEvent> rasEvent=new ArrayList<RasEvent>();
		rasEvent.add(rasEventOff);
		rasEvent.add(rasEventOn);
		return rasEvent;
	}
	
	public RasEvent getRasEventOn(){
		
		return rasEventOn;
		
	}
	
	public RasEvent getRasEventOff(){
		
		return rasEventOff;
		
	}
}
