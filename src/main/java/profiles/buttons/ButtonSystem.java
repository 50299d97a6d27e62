/*
 * Reads one system alarm's settings from an XML element, keeps one pending alarm row for its event
 * id in RasAlarm, and shows a postpone dialog and a reminder notification. The constructor runs
 * setParameters, which fills alarmTime, evenOnId and actiAlarmTime. writeAlarm then replaces the
 * row with one due alarmTime seconds from now. createPostponeDialog brings MainActivity to the
 * front and builds a dialog whose buttons move the row forward by 1, 5, 10, 15 or 60 minutes and
 * clear the alarm's isPlaying flag. The buttons share postponeValue with the cancel listener,
 * which uses it to decide whether to add a fallback one-minute postpone.
 */
package profiles.buttons;

import alarm.RasAlarm;
import alarm.RasAlarmObject;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import gui.DialogsManager;

import org.w3c.dom.Element;

public class ButtonSystem extends ButtonRA {
	/**
	 * Text holding a number of seconds. It is only parsed in writeAlarm, where non-numeric text
	 * throws NumberFormatException.
	 */
	private String alarmTime;
	private String evenOnId;
	/**
	 * Stays null when neither requAlarmTime nor actiAlarmTime is present in the element.
	 */
	private String actiAlarmTime;
	private AlertDialog dialogShowed = null;
	
	
	/**
	 * These ButtonRA overrides do nothing or return fixed values (false or null), so this button
	 * never reports itself as active, modal or having an event code.
	 */
	@Override
	public void changeStatusButton(boolean active) {
		
	}


	@Override
	public void setStatusOff(String data) {
		
	}

	
	@Override
	public void setStatusOn() {
		
	}

	
	@Override
	public boolean isModalAndIsActive() {
		return false;
	}

	
	@Override
	public void inactiveStateForCancel(boolean active) {
		
	}

	
	@Override
	public String getEventCode() {
		return null;
	}

	
	@Override
	public boolean isActive() {
		return false;
	}

	
	@Override
	public void startAlarmMovi() {
		
	}

	/**
	 * Parsing errors are caught inside setParameters, so construction does not fail on a malformed
	 * element, but some fields may stay null.
	 */
	public ButtonSystem(Element element) {
		this.setParameters(element);
	}


	public void setParameters(Element element) {
		// A missing alarmTime or evenOnId tag makes item(0) null, and getTextContent then throws.
		// That exception is caught below, and fields assigned before the failure keep their
		// values.
		try {
			//System Button Parameters
			alarmTime = element.getElementsByTagName("alarmTime").item(0).getTextContent();
			evenOnId = element.getElementsByTagName("evenOnId").item(0).getTextContent();

			if (element.getElementsByTagName("requAlarmTime").getLength() > 0){
				actiAlarmTime = element.getElementsByTagName("requAlarmTime").item(0).getTextContent();
			}

			// This runs after the requAlarmTime check, so when both tags exist the actiAlarmTime
			// value wins.
			if (element.getElementsByTagName("actiAlarmTime").getLength() > 0){
				actiAlarmTime = element.getElementsByTagName("actiAlarmTime").item(0).getTextContent();
			}

			RmDebug.Log("MINOR_A ButtonSystem","alarmTime = "+ alarmTime);
			RmDebug.Log("MINOR_A ButtonSystem","requAlarmTime = "+ actiAlarmTime);
			RmDebug.Log("MINOR_A ButtonSystem","evenOnId = "+ evenOnId);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void writeAlarm()
	{
		RmDebug.Log("MINOR_A ButtonSystem","Se escribio la alarma para el evento con id "+evenOnId);
		// Deleting first leaves at most this one pending row for the event id.
		RasAlarm.getInstance().deleteAllInRasAlarm(evenOnId);
		// The due time is now plus alarmTime times 1000 milliseconds: alarmTime "90" gives now +
		// 90000. The product is computed as an int before it is added to the long clock value.
		RasAlarm.getInstance().insertInRasAlarmSQLite(""+(System.currentTimeMillis()+Integer.valueOf(alarmTime)*1000), "0", evenOnId);
	}

	public void removeAlarm() {
		RasAlarm.getInstance().deleteAllInRasAlarm(evenOnId);
	}

	@Override
	public void dismissPostponeDialog() {
		// Requires createPostponeDialog to have run and no button handler to have set
		// posponeDialog back to null since then.
		posponeDialog.dismiss();
	}


	/**
	 * Built from MainActivity.getInstance() when the object is created, so that instance must
	 * exist by then. createPostponeDialog replaces this builder.
	 */
	AlertDialog.Builder posponeBuilder = new AlertDialog.Builder(MainActivity.getInstance());
	public AlertDialog posponeDialog = null;
	/**
	 * Holds the minutes of the last postpone choice, except that the one-minute button stores 2.
	 * The cancel listener repeats a one-minute postpone only while this is below 5.
	 */
	private int postponeValue = 1;
	@Override
	public void createPostponeDialog() {
		/* Añadiendo la comprobacion de si el dialogo se encuentra
		 * desplegado, para no generar mas dialogos */
		if (posponeDialog != null && posponeDialog.isShowing()) {
			return ;
		}

		// Final copy for the anonymous listeners. A null id becomes the text "null".
		final String evenOnId = ""+getEvenOnId();

		Intent intent = new Intent(MainActivity.getInstance(), MainActivity.class);
		// REORDER_TO_FRONT raises the existing MainActivity, so the dialog appears over it.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		MainActivity.getInstance().startActivity(intent);

		posponeBuilder = new AlertDialog.Builder(MainActivity.getInstance());
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

		final View view = inflater.inflate(R.layout.postpone_alarm_dialog, null);
		posponeBuilder.setView(view)
		.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.postpone_1_minute),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				RmDebug.Log("ButtonSystem","Postpone 1 minuto");

				// 60000 ms is one minute. A failed update returns -1 and takes the cancel branch
				// below.
				long nextTime = System.currentTimeMillis() + 60000;


				if(RasAlarm.getInstance().updateInRasAlarmSQLite(""+nextTime, "0", evenOnId) != -1) {
					RasAlarmObject rasAlarmObject = RasAlarm.getInstance().getRasAlarmObject(evenOnId);

					if(rasAlarmObject != null) {
						rasAlarmObject.isPlaying = false;
					}

					postponeValue = 2;
					posponeDialog.dismiss();
					posponeDialog = null ;
				} else {
					postponeValue = 2;
					// cancel() fires the cancel listener, which sees postponeValue 2 and tries the
					// one-minute update once more.
					posponeDialog.cancel();
					posponeDialog = null;
				}

				Toast.makeText(MainActivity.getInstance(), RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for)
						+ " 1 " + RM_Decoder.getInstance().getStringFromResources(R.string.minute), Toast.LENGTH_SHORT).show();


			}
		});



		Button postpone5		= (Button) view.findViewById(R.id.postpone5);
		Button postpone10		= (Button) view.findViewById(R.id.postpone10);
		Button postpone15		= (Button) view.findViewById(R.id.postpone15);
		Button postpone60		= (Button) view.findViewById(R.id.postpone60);
		TextView postponeLabel	= (TextView) view.findViewById(R.id.postponeAlarmLabel);

		// The label depends only on whether the event id is "1".
		if(evenOnId.equals("1")) {
			postponeLabel.setText("Inicio de Funciones");
		} else{
			postponeLabel.setText("Evento de sistema");
		}
		posponeDialog=posponeBuilder.create();

		DialogsManager.getInstance().dialogs.add(posponeDialog);
		// With the dialog not cancelable, back presses and outside taps do nothing, so onCancel
		// runs only through the cancel() calls in the handlers.
		posponeDialog.setCancelable(false);
		posponeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {

				RasAlarmObject rasAlarmObject = RasAlarm.getInstance().getRasAlarmObject(""+getEvenOnId());
				if(rasAlarmObject != null){
					rasAlarmObject.isPlaying = false;
				}

				try {

					// After the 5, 10, 15 or 60 button, postponeValue is at least 5, so the time
					// that button chose is not overwritten with one minute.
					if (postponeValue < 5) {
						long nextTime = System.currentTimeMillis() + 60000;
						RasAlarm.getInstance().updateInRasAlarmSQLite(""+nextTime, "0", evenOnId);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					// Blocks the thread that delivers the cancel callback for one second.
					Thread.sleep(1000);

				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		});

		postpone5.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				RmDebug.Log("ButtonSystem","Postpone 5 minutos");

				// 300000 ms is five minutes. If the update returns -1, nothing else happens and
				// the dialog stays open.
				long nextTime = System.currentTimeMillis() + 300000;
				if(RasAlarm.getInstance().updateInRasAlarmSQLite(""+nextTime, "0", evenOnId) != -1) {
					// Set before cancel() so the cancel listener sees 5 and leaves the new time
					// alone.
					postponeValue = 5;
					posponeDialog.cancel();
					posponeDialog = null;


					String postponeText = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for) + " 5 " + RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
					Toast.makeText(MainActivity.getInstance(), postponeText, Toast.LENGTH_SHORT).show();

					RasAlarmObject rasAlarmObject = RasAlarm.getInstance().getRasAlarmObject(""+evenOnId);
					if(rasAlarmObject != null) {
						rasAlarmObject.isPlaying = false;
					}

				}
			}
		});

		postpone10.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				RmDebug.Log("ButtonSystem","Postpone 10 minutos");

				// 600000 ms is ten minutes. This follows the same flow as the five-minute button.
				long nextTime = System.currentTimeMillis() + 600000;
				if(RasAlarm.getInstance().updateInRasAlarmSQLite(""+nextTime, "0", evenOnId) != -1) {
					postponeValue = 10;
					posponeDialog.cancel();
					posponeDialog = null;

					String postponeText = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for) + " 10 " + RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
					Toast.makeText(MainActivity.getInstance(), postponeText, Toast.LENGTH_SHORT).show();

					RasAlarmObject rasAlarmObject = RasAlarm.getInstance().getRasAlarmObject(""+evenOnId);
					if(rasAlarmObject != null) {
						rasAlarmObject.isPlaying = false;
					}

				}
			}
		});

		postpone15.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				RmDebug.Log("ButtonSystem","Postpone 15 minutos");

				// 900000 ms is fifteen minutes. This follows the same flow as the five-minute
				// button.
				long nextTime = System.currentTimeMillis() + 900000;
				if(RasAlarm.getInstance().updateInRasAlarmSQLite(""+nextTime, "0", evenOnId) != -1) {
					postponeValue = 15;
					posponeDialog.cancel();
					posponeDialog = null;

					String postponeText = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for) + " 15 " + RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
					Toast.makeText(MainActivity.getInstance(), postponeText, Toast.LENGTH_SHORT).show();

					RasAlarmObject rasAlarmObject = RasAlarm.getInstance().getRasAlarmObject(""+evenOnId);
					if(rasAlarmObject != null) {
						rasAlarmObject.isPlaying = false;
					}

				}
			}
		});

		postpone60.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				RmDebug.Log("ButtonSystem","Postpone 60 minutos");

				// 3600000 ms is one hour. Unlike the other buttons, this one closes the dialog
				// whatever the update returns.
				long nextTime = System.currentTimeMillis() + 3600000;
				postponeValue = 60;
				RasAlarm.getInstance().updateInRasAlarmSQLite(""+nextTime, "0", evenOnId);

				posponeDialog.cancel();
				posponeDialog = null;

				String postponeText = RM_Decoder.getInstance().getStringFromResources(R.string.alarm_postponed_for) + " 60 " + RM_Decoder.getInstance().getStringFromResources(R.string.minutes2);
				Toast.makeText(MainActivity.getInstance(), postponeText, Toast.LENGTH_SHORT).show();

				RasAlarmObject rasAlarmObject = RasAlarm.getInstance().getRasAlarmObject(""+evenOnId);
				if(rasAlarmObject != null) {
					rasAlarmObject.isPlaying = false;
				}
			}
		});

		try {

			// Shows the dialog only if it exists and is hidden. Any exception from show() is
			// printed and ignored.
			if(posponeDialog != null){
				if(!posponeDialog.isShowing()){
					posponeDialog.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createNotification() {
		// prepare intent which is triggered if the
		// notification is selected
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(MainActivity.getInstance())
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("RM Assistant")
		        .setContentText("Recuerde finalizar inicio de funciones");
		Intent intent = new Intent(MainActivity.getInstance(), MainActivity.class);
		// Request code 2 with FLAG_UPDATE_CURRENT reuses any existing matching pending intent and
		// updates its extras.
		PendingIntent pIntent = PendingIntent.getActivity(MainActivity.getInstance(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);

		// build notification

		NotificationManager manager = null;
		try {
			manager = (NotificationManager) MainActivity.getInstance().getSystemService(MainActivity.getInstance().NOTIFICATION_SERVICE);
			// Notification id 2 means a repeated call replaces the previous reminder instead of
			// adding a new one.
			manager.notify(2, mBuilder.build());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public String getEvenOnId() {
		return evenOnId;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public String getActiAlarmTime() {
		return actiAlarmTime;
	}

}
