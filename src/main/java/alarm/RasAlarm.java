/*
 * Keeps postponed alarm times per event in a SQLite table and plays the due ones on a background
 * loop. alarmActions reads every stored row and matches it by event id against the in-memory
 * alarmList. It marks entries whose stored millisecond time has passed and starts playAlarm for
 * one of them. playAlarm vibrates and sounds every few seconds and shows the button's postpone
 * dialog on the UI thread. After more than a minute it reschedules the event five minutes later in
 * the table. The singleton shares isPlayingAlarm, dateWhenStartPlaying and alarmList, and
 * createRasAlarmDatabase must run before the SQLite methods.
 */
package alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import audio.RasAudioPlayer;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.ScreensAndDevices;

import debug.RmDebug;

import java.util.ArrayList;

import online.connections.web_services.ConnectionWebService;

import profiles.buttons.ButtonRA;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.RM_Profile;

import telephony.PhoneManager;

import threads.RasThreadsManager;

public class RasAlarm {

	private static RasAlarm instance = null;
	/**
	 * True from the moment playAlarm starts its loop until onPostExecute runs. While it is set, a
	 * second playAlarm call does nothing and alarmActions marks no entry.
	 */
	private boolean isPlayingAlarm = false;
	/**
	 * Wall-clock millisecond at which the current playing stretch began, with 0 meaning not
	 * started. The first round without an active call sets it, and the loop compares it with the
	 * current time for the 60000 ms limit.
	 */
	long dateWhenStartPlaying = 0;

	public ArrayList<RuntimeAlarmObject> alarmObjects = new ArrayList<RuntimeAlarmObject>();
	/**
	 * In-memory alarm entries, one per event id when added through addAlarmObject. Their
	 * actiAlarmTime and isPlaying flags decide which stored rows may sound.
	 */
	public ArrayList<RasAlarmObject> alarmList  = new ArrayList<RasAlarmObject>();
	AsyncTask<Integer,Integer,Boolean> playAlarmThread;

	protected RasAlarm(){
	}

	/**
	 * Creates the single shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static RasAlarm getInstance(){
		if(instance == null){
			instance = new RasAlarm();
		}
		return instance;
	}



	/**
	 * Requests this device's alarms from the web service, on a route built from the profile's
	 * IMEI, and returns the response text unparsed.
	 */
	private String getAlarmsJSON(){
		String alarmsJsonData = null;

		String route = "rasalarm/get_alarms/" + RM_Profile.getInstance().getImei();
		alarmsJsonData = ConnectionWebService.getInstance().sendGetRequest(route);

		return alarmsJsonData;
	}



	/*START SQlite functions*/

	DatabaseRasAlarmHelper sqliteDatabaseRasAlarm;
	/**
	 * Must run before the other SQLite methods. While the helper is null,
	 * readAllFromRasAlarmFromSQLite returns an empty list, but the other methods use the helper
	 * directly.
	 */
	public synchronized void createRasAlarmDatabase(){
		sqliteDatabaseRasAlarm = new DatabaseRasAlarmHelper(MainActivity.getInstance());
	}

	/** 
	 * Reads alarm from sqlite data base 
	 * @param eventId id of the event
	 * @return last stored time of the alarm, or "-1" if there is none
	 */
	public String readRasAlarmFromSQLite(String eventId){

		SQLiteDatabase db = sqliteDatabaseRasAlarm.getWritableDatabase();

		String strQuery = "SELECT * FROM " + DatabaseRasAlarmHelper.getTableName() + " where event_id = ?";
		Cursor cursor = db.rawQuery(strQuery, new String[]{String.valueOf(eventId)});

		String lastCurrentTimeStored = "-1";
		// When several rows share the event id, the loop keeps column 2 of the last row the cursor
		// returns.
		if (cursor.moveToFirst()) {
			do {
				lastCurrentTimeStored = cursor.getString(2);
			} while (cursor.moveToNext());
		}

		return lastCurrentTimeStored;
	}

	/** 
	 * Reads all alarms from sqlite data base 
	 * @return list of alarm objects
	 */
	public ArrayList<RasAlarmObject> readAllFromRasAlarmFromSQLite(){
		ArrayList<RasAlarmObject> storedAlarms = new ArrayList<RasAlarmObject>();

		try {

			// The null check covers the case where createRasAlarmDatabase has not been called yet.
			// Any failure inside is printed, and the method returns the rows read so far, or an
			// empty list.
			if (sqliteDatabaseRasAlarm != null) {
				SQLiteDatabase db = sqliteDatabaseRasAlarm.getWritableDatabase();

				String strQuery = "SELECT * FROM " + DatabaseRasAlarmHelper.getTableName() ;
				Cursor cursor = db.rawQuery(strQuery, null);

				if (cursor.moveToFirst()) {
					do {
						// Indexes follow the column order of the table definition in
						// DatabaseRasAlarmHelper.
						RasAlarmObject object = new RasAlarmObject();
						object.setId(cursor.getString(0));
						object.setDate(cursor.getString(1));
						object.setLastCurrentTimeStored(cursor.getString(2));
						object.setLastCurrentTimeStoredFunctions(cursor.getString(3));
						object.setEventId(cursor.getString(4));
						storedAlarms.add(object);
					} while (cursor.moveToNext());

					cursor.close();
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}



		return storedAlarms;
	}

	/**
	 * Insert alarm  into sqlite
	 * @param last_time_stored
	 * @param last_time_stored_functions
	 * @param eventId
	 * @return row id of the inserted alarm, or -1 if it was not inserted
	 */
	public synchronized long insertInRasAlarmSQLite(String last_time_stored, String last_time_stored_functions, String eventId){

		SQLiteDatabase db = sqliteDatabaseRasAlarm.getWritableDatabase();
		long entries = -1;
		String strQuery = "SELECT * FROM " + DatabaseRasAlarmHelper.getTableName() + " where event_id = ?";
		Cursor cursor = db.rawQuery(strQuery, new String[]{String.valueOf(eventId)});


		// Inserts only when no row exists yet for the event id; otherwise nothing is written and
		// -1 is returned. Callers that want to replace a time therefore go through
		// updateInRasAlarmSQLite.
		if(cursor.getCount() == 0){
			RmDebug.Log("RasAlarm", "Se borro la fecha de alarma por evento de " + DatabaseRasAlarmHelper.getTableName());
			ContentValues values = new ContentValues();
			values.put("last_current_time_stored", last_time_stored);
			values.put("last_current_time_stored_functions", last_time_stored_functions);
			values.put("event_id", eventId);

			entries = db.insert(DatabaseRasAlarmHelper.getTableName(), null, values);
			if(entries != -1){
				RmDebug.Log("RasAlarm", "Se actualizo una nueva fecha de alarma en " + DatabaseRasAlarmHelper.getTableName());
			}
		}
		else{
			RmDebug.Log("RasAlarm", "Ya hay un valor guardado y pendiente en RasAlarm");
		}


		return entries;		
	}


	/**
	 * Deletes the alarms stored for the given event
	 */
	public synchronized void deleteAllInRasAlarm(String eventId)
	{

		SQLiteDatabase db = sqliteDatabaseRasAlarm.getWritableDatabase();
		try{
			db.delete(DatabaseRasAlarmHelper.getTableName(), "event_id = ?", new String[]{String.valueOf(eventId)});
		}
		catch(Exception e){

			RmDebug.Log("RasAlarm", "No existe ninguna fila aun en sqlite RasAlarm");
			e.printStackTrace();
			RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);

		}

	}

	
	public synchronized void deleteAllInRasAlarmExceptSystemEvents(){

		SQLiteDatabase db = sqliteDatabaseRasAlarm.getWritableDatabase();
		try{
			// Keeps only rows whose event_id is the text '1'. Rows with a null event_id are kept
			// as well, because a comparison with NULL is never true in SQL.
			db.delete(DatabaseRasAlarmHelper.getTableName(), "event_id != '1'", null);
		}
		catch(Exception e){

			RmDebug.Log("RasAlarm", "No existe ninguna fila aun en sqlite RasAlarm");
			e.printStackTrace();
			RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);

		}

	}

	
	/**
	 * Deletes all alarms stored in RasAlarm
	 */
	public synchronized void deleteAllInRasAlarm()
	{

		SQLiteDatabase db = sqliteDatabaseRasAlarm.getWritableDatabase();
		try{
			db.delete(DatabaseRasAlarmHelper.getTableName(), null, null);
		}
		catch(Exception e){

			RmDebug.Log("RasAlarm", "No existe ninguna fila aun en sqlite RasAlarm");
			e.printStackTrace();
			RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);

		}

	}




	/**
	 * Updates an alarm to sqlite
	 * @param last_time_stored
	 * @param last_time_stored_functions
	 * @param eventId
	 * @return row id of the inserted alarm, or -1 if it was not inserted
	 */
	public synchronized long updateInRasAlarmSQLite(String last_time_stored,  String last_time_stored_functions, String eventId){

		// Deleting first is what lets the insert succeed, since insertInRasAlarmSQLite refuses an
		// event id that already has a row. Both methods synchronize on the same instance, and Java
		// monitors are reentrant, so the nested calls do not block.
		deleteAllInRasAlarm(eventId);
		return insertInRasAlarmSQLite(last_time_stored, last_time_stored_functions, eventId);

	}


	/*END SQLite functions*/

	public boolean existAlarmObject(String eventId){
		boolean exist =false;
		for(int i = 0; i < alarmList.size(); i++){
			if(alarmList.get(i).getEventId().equals(eventId)){
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * Ignores an object whose event id is already in alarmList, so entries added this way stay
	 * unique per event id.
	 */
	public void addAlarmObject(RasAlarmObject obj){
		if(!existAlarmObject(obj.getEventId())){
			alarmList.add(obj);
			RmDebug.Log("RasAlarm", "Se agrego el objeto con alarma (Event " + obj.getEventId());
		}
		else{
			RmDebug.Log("RasAlarm", "Este objeto de alarma ya existe (para evento"  + obj.getEventId());
		}
	}

	//play alarm
	public void alarmActions(){

		// Stays empty unless some stored row is due. When several rows are due, the last one in
		// table order is the one played.
		String event_Id_to_play = "";
		ArrayList<RasAlarmObject> alarmObjectsFromDataBase = readAllFromRasAlarmFromSQLite();

		RmDebug.Log("RasAlarm", "Evaluando alarmas");
		for(int i = 0; i < alarmObjectsFromDataBase.size(); i++){
			RasAlarmObject alarmObject = alarmObjectsFromDataBase.get(i); //get from database	
			RasAlarmObject alarmObjectFromArray = getRasAlarmObject(alarmObject.getEventId());  //get from array

			// A row is considered only when its event has an in-memory entry with actiAlarmTime
			// equal to 1 and no play loop is running.
			if(alarmObjectFromArray != null && alarmObjectFromArray.getActiAlarmTime() == 1 && !isPlayingAlarm){
				// The stored time is epoch milliseconds as text. For example, a stored 1000500 at
				// current time 1000000 gives 500, so the entry is marked not playing, while 999000
				// gives -1000 and marks it due. Text that is not a number makes Long.parseLong
				// throw out of this method.
				long dateEvent = Long.parseLong(alarmObject.getLastCurrentTimeStored());
				long currentTime = System.currentTimeMillis();
				long timeToWait = dateEvent - currentTime;
				RmDebug.Log("RasAlarm", "Para el evento " + alarmObject.getEventId());
				RmDebug.Log("RasAlarm", "Se debe esperar " + timeToWait);
				if(timeToWait <= 0){ //este es el caso cuando ya se llego a la fecha, sonar alarma
					RmDebug.Log("RasAlarm", "Es decir, la alarma ha caducado. Aqui van las acciones en caso de caducidad");
					if(alarmObjectFromArray != null) alarmObjectFromArray.isPlaying = true;
					else alarmObjectFromArray.isPlaying = false;
					event_Id_to_play = alarmObject.getEventId();
				}
				else{ //este es el caso donde aun no ha llegado la fecha para la alarma
					alarmObjectFromArray.isPlaying = false;
				}
				RmDebug.Log("RasAlarm", "Se debe reproducir la alarma en  " + alarmObject.getLastCurrentTimeStored());
			}
		}

		// someoneNeedsPlay also counts entries marked in earlier runs, so both checks are needed.
		// A marked list alone, with no row due in this pass, does not start playback.
		if(someoneNeedsPlay() && !event_Id_to_play.equals("")){
			playAlarm(event_Id_to_play); //reproducir alarma de evento.. si alguien le dio de posponer pues no lo sacara de la lista de objeto de alarma para eliminar los valores de obj de alarma		
		}
	}


	public RasAlarmObject getRasAlarmObject(String event_id){
		for(int i = 0; i < alarmList.size(); i++){
			RasAlarmObject object = alarmList.get(i);
			if(object.getEventId().equals(event_id)){
				return object;
			}
		}
		return null;
	}


	/**
	 * True if any alarmList entry with this event id has isPlaying set. The play loop polls it to
	 * know when to stop, for example after removeAlarmsIfIsNeeded clears the flags.
	 */
	public boolean iNeedPlay(String event_id){
		boolean needPlay = false;
		for(int i = 0; i < alarmList.size(); i++){
			RasAlarmObject object = alarmList.get(i);
			if(object.getEventId().equals(event_id) && object.isPlaying == true){
				needPlay = true;
			}
		}
		return needPlay;
	}

	/**
	 * True if at least one alarmList entry has isPlaying set, whatever its event.
	 */
	public boolean someoneNeedsPlay(){
		boolean needPlay = false;
		for(int i = 0; i < alarmList.size(); i++){
			if(alarmList.get(i).isPlaying == true){
				needPlay = true;
			}
		}
		return needPlay;
	}

	/**
	 * When FunctionsManager reports functions not started, every isPlaying flag is cleared and all
	 * rows are deleted, which ends a running play loop at its next iNeedPlay check. Otherwise, if
	 * MainActivity has no button in an active state, every row except event_id '1' is deleted and
	 * the flags are left as they are.
	 */
	public void removeAlarmsIfIsNeeded(){
		
		if(!FunctionsManager.getInstance().isStartFunctions){
			
		
			for(int i = 0; i < alarmList.size(); i++){
				alarmList.get(i).isPlaying = false;
			}
			try {
				deleteAllInRasAlarm();
			} catch (Exception e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
			}
		}
		else{
			try {
				boolean thereIsActiveEvents =  MainActivity.getInstance().existButtonStateActive();
				if(!thereIsActiveEvents){
					deleteAllInRasAlarmExceptSystemEvents();
				}
			} catch (Exception e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
			}
		}
	}

	/**
	 * Does nothing while a loop is already running. Otherwise it sets isPlayingAlarm at once on
	 * the calling thread, so a second call made before the task starts is also ignored, and it
	 * hands the task to RasThreadsManager.
	 */
	public void playAlarm(final String eventIdReceived){

		if(!isPlayingAlarm){
			isPlayingAlarm = true;
			playAlarmThread = new AsyncTask<Integer, Integer, Boolean>(){


				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Boolean doInBackground(Integer... params) {


					// Looked up once before the loop and may be null. In that case vibration and
					// sound still run, but no dialog is shown.
					final ButtonRA buttonGetted = MainActivity.getInstance().getButtonByEventId(eventIdReceived);

					while(true){

						// Runs every round, so a change in FunctionsManager or in button states
						// can clear the flags and end the loop.
						removeAlarmsIfIsNeeded();
						// During an active call the round skips the timeout check, vibration and
						// sound, but it still sleeps and re-checks iNeedPlay.
						if(!PhoneManager.getInstance().isCallActive()){

							if(dateWhenStartPlaying == 0){
								dateWhenStartPlaying = System.currentTimeMillis();
							}

							RmDebug.Log("RasAlarm", "Time passed playing alarm : " + (System.currentTimeMillis() - dateWhenStartPlaying));

							// Each round lasts at least 3000 ms, so at most about twenty rounds
							// sound before this fires. Math.abs makes a clock set backwards also
							// count toward the limit.
							if(Math.abs(System.currentTimeMillis() - dateWhenStartPlaying) > 60000){ //si pasa mas de un minuto se debe posponer automaticamente los eventos por 5 minutos

								try {
									deleteAllInRasAlarm(eventIdReceived);

									// 300000 ms is five minutes. The new time is stored as text
									// with "0" in the functions column, and alarmActions can pick
									// it up again once the current time passes it.
									long fivefromNow = System.currentTimeMillis() + 300000; //sumar cinco minutos a la fecha actual
									RasAlarm.getInstance().updateInRasAlarmSQLite(""+fivefromNow, "0", eventIdReceived);
									RmDebug.Log("RasAlarm", "La alarma se ha pausado, y se reproducira dentro de 5 minutos");


									dateWhenStartPlaying = 0;

									buttonGetted.dismissPostponeDialog();
								} catch (Exception e) {
									e.printStackTrace();
									RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
								}
								// Leaving the loop lets onPostExecute clear isPlayingAlarm, so
								// a later alarmActions can start playing again; it is left even
								// when there was no button or dialog to close.
								break;

							}

							if(!iNeedPlay(eventIdReceived)){
								dateWhenStartPlaying = 0;
								break;
							}
							ScreensAndDevices.getInstance().vibrate(2);
							// Vibration always runs; the sound is skipped when the phone reports
							// do-not-disturb mode.
							if(!PhoneManager.getInstance().isInNotDisturbeMode()){
								RasAudioPlayer.getInstance().playAudioFromResources(R.raw.ios_alert);
							}

						}

						try {
							// Sets the pace of the loop. An interruption is only logged, and the
							// loop goes on.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
						}


						if(!iNeedPlay(eventIdReceived)){
							dateWhenStartPlaying = 0;
							break;
						}
						else{

					
							try {
								//se manda hacer notificaciones a la interfaz aca debo tener un runThread


								RmDebug.Log("RasAlarm", "Se obtendra el boton que tenga el evenOn = " + eventIdReceived);
								if(buttonGetted == null){
									RmDebug.Log("RasAlarm", "El boton fue null ");
								}


								
								// Android dialogs are built on the UI thread, so the creation is
								// posted there. iNeedPlay is checked again inside because the flag
								// may be cleared between posting and running.
								MainActivity.getInstance().runOnUiThread(new Runnable(){
									@Override
									public void run(){

										if(buttonGetted != null){
											try {
									
												if(iNeedPlay(eventIdReceived)){
													buttonGetted.createPostponeDialog();
												}
											} catch (Exception e) {									
												// When creating the dialog fails, the button's
												// dialog reference is cleared.
												buttonGetted.posponeDialog = null;
												e.printStackTrace();
												RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
											}
										}
									}
								}); 



							} catch (Exception e) {
								e.printStackTrace();
								RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
							}
						}





					}

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result)  {
					// Runs on the UI thread after the loop ends, and only from then on can
					// alarmActions and playAlarm start a new loop.
					isPlayingAlarm = false;
				}

			};		
			RasThreadsManager.getInstance().executeRasThread(playAlarmThread);
		}


	}





}
