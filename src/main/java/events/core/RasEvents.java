/*
 * Stores app events as rows of a SQLite table reached through RasEventsHelper and turns them into
 * ";RAS_EV=" plot strings for sending. saveEvent inserts a row and returns a BoxEventAndGPS with
 * its plot; getOlderEvent, getEventsPointsToSendFromSQLite and the mark methods move rows through
 * the "sent" column, where '3' counts as sent. getEventListFormatted and showEventsDialog render
 * the newest rows as HTML, and getEventTitle maps event ids to labels. A single shared instance
 * comes from getInstance, and createDatabase must run before any database method because
 * sqliteDatabaseHelper stays null until then.
 */
package events.core;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;
import complements.encoding.RM_Encoder;

import debug.RasDebug;
import debug.RmDebug;

import events.database.RasEventsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import profiles.buttons.ButtonAction;
import profiles.buttons.ButtonRA;
import profiles.buttons.ButtonState;
import profiles.event.EventCommon;
import profiles.event.RasEvent;
import profiles.grouptabs.GroupTab;

import send.FunctionsManager.RM_Profile;
import send.plot.BoxEventAndGPS;

public class RasEvents {

	private static RasEvents instance = null;
	/**
	 * Null until createDatabase assigns it; every query method dereferences it directly.
	 */
	public RasEventsHelper sqliteDatabaseHelper;
	/**
	 * Non-null while the events dialog is open; the OK button sets it back to null so a new dialog
	 * can be built.
	 */
	AlertDialog eventsDialog;
	int maxInDatabaseToSave = 3000;
	public int eventsSavedInSQLite = 0;
	
	protected RasEvents() { }
	public static RasEvents getInstance() {
		if (instance == null) instance = new RasEvents();
		return instance;
	}
	
	protected SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
	/**
	 * Inserts one event row and returns a box holding the send plot, the GPS plot and the SQLite
	 * row id, or null when the insert fails.
	 */
	public BoxEventAndGPS saveEvent(String eventId, String eventType, String eventWizardPlot, String eventInitialDate, String eventFinalDate, EventCommon eventCommon, String gpsPlot ){
		
		RmDebug.Log("MINOR88 RasEvents","101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010");
		RmDebug.Log("MINOR88 RasEvents","EventID = " + eventId);
		RmDebug.Log("MINOR88 RasEvents","EventType = " + gpsPlot);            
		RmDebug.Log("MINOR88 RasEvents","EventWizardPlot = " + eventWizardPlot);
		RmDebug.Log("RasEvents","EventInitialDate = " + eventInitialDate);
		RmDebug.Log("RasEvents","EventFinalDate = " + eventFinalDate);

		String eventCode = "";
		// isolated and start events get a fresh code; an end event reuses the code of the latest
		// start row whose event_id is one lower, so eventId "2" looks up start "1". Any other type
		// keeps "", and a non-numeric eventId on the end path throws NumberFormatException.
		if (eventType.equals("isolated") || eventType.equals("start")) {
			eventCode = RM_Encoder.getInstance().createEventCode();
		}else if (eventType.equals("end")) {
			eventCode = getEventCodeFromLastPairEvent(String.valueOf(Integer.valueOf(eventId)-1));
		}
		eventCommon.eventCode = eventCode;
		RmDebug.Log("RasEvents","EventCode="+eventCode);
		RmDebug.Log("RasEvents","101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010");
		
		ContentValues values = new ContentValues();
		values.put("event_id", eventId);
		values.put("event_type", eventType);
		values.put("event_wizard_plot", eventWizardPlot);
		values.put("event_code", eventCode);
		values.put("event_initial_date", eventInitialDate);
		values.put("event_final_date", eventFinalDate);
		
		// A null or empty GPS plot leaves gps_plot NULL, which is exactly what
		// updateGPSDataInAllEventsWithNoGPSData later fills.
		if (gpsPlot != null && !gpsPlot.equals("")){
			values.put("gps_plot", gpsPlot);
		}
		
		SQLiteDatabase sqlitedb = sqliteDatabaseHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long ResultadoInsercion = sqlitedb.insert(RasEventsHelper.getTableName(), null, values);
		RmDebug.Log("MINOR88 RasEvents","ResultInsertion RasEvents (ID de la BD SQlite): "+ResultadoInsercion);
		sqlitedb.close();
		String plotMsgToSend = "";
		// The literal "null" marks a failed insert and is tested again below to decide whether to
		// build a box.
		if (ResultadoInsercion == -1){
			plotMsgToSend = "null";
		}else{
			
			// With eventId "3" and code C the plot starts ";RAS_EV=" + formatIdEvent(3) +
			// "#SC#EVCODE#EQ#C#SC#DATEI#EQ#" followed by the dates; the wizard plot is appended
			// after "#SC#" only when it is non-empty.
			plotMsgToSend = ";RAS_EV=" + RM_Encoder.getInstance().formatIdEvent(Integer.valueOf(eventId))
								+ "#SC#EVCODE#EQ#" + eventCode
								+ "#SC#DATEI#EQ#" + eventInitialDate
								+ "#SC#DATEF#EQ#" + eventFinalDate;
			if (!eventWizardPlot.equals(""))
				plotMsgToSend += "#SC#" + eventWizardPlot;
			RasDebug.getInstance().insertByDebug(plotMsgToSend, eventCode, (int) ResultadoInsercion);
			
		}
		
		RmDebug.Log("MINOR88 RasEvents","ResultInsertion posterior RasEvents= "+plotMsgToSend);        
        BoxEventAndGPS gpsBox = null;	
        
        if (!plotMsgToSend.equals("null")){
        	gpsBox = new BoxEventAndGPS();
        	gpsBox.setPlot(plotMsgToSend);
        	gpsBox.setGpsData(gpsPlot);
        	// The id stored here is the SQLite row id, the same id that markEventsDataAsSent
        	// matches.
        	gpsBox.setIdPLot(ResultadoInsercion +"");
        }

        return gpsBox;
	}
	
	/**
	 * Uses the MainActivity instance as the database context.
	 */
	public void createDatabase(){
		sqliteDatabaseHelper = new RasEventsHelper(MainActivity.getInstance());
	}
	
	/**
	 * Returns the event_code (column 3) of the newest start row with the given event_id, or ""
	 * when none exists; idEvent is pasted into the SQL text in place of "(idEvent)".
	 */
	public  synchronized String getEventCodeFromLastPairEvent(String idEvent){
		String eventCode = "";
		String selectQuery = "SELECT * FROM " + RasEventsHelper.getTableName() + " where event_type = 'start' and event_id = '(idEvent)' order by id desc limit 1";
		selectQuery = selectQuery.replace("(idEvent)", idEvent);
		SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	eventCode = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        db.close();
        return eventCode;
        
	}
	
	/**
	 * Fetches the lowest-id row not marked '3' and returns a box for it; the plot is built only
	 * when that row's status is '0', and the id is -1 when no such row exists.
	 */
	public synchronized BoxEventAndGPS getOlderEvent(String profileCode){
		String plot = "";
		// Because of the limit of 1, the loop below runs at most once.
		String selectQuery = "SELECT * FROM " + RasEventsHelper.getTableName() + " where sent = '2' or sent != '3' order by id asc limit 1";
		SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String previousSent = "";
        int lastId= -1;
        BoxEventAndGPS gpsBox = new BoxEventAndGPS();
        if (cursor.moveToFirst()) {
            do {
            	// Column order used throughout: 0 id, 2 event_id, 3 event_code, 4 event_type, 5
            	// event_wizard_plot, 6 initial date, 7 final date, 8 gps_plot, 9 sent.
            	String sent = cursor.getString(9);
            	lastId = cursor.getInt(0);
            	String eventId = cursor.getString(2);
            	String eventCode = cursor.getString(3);
            	String eventWizardPlot = cursor.getString(5);
            	String eventInitialDate = cursor.getString(6);
            	String eventFinalDate = cursor.getString(7);

            	String eventGpsPlot = cursor.getString(8);
            	// A row without GPS leaves the box's GPS data unset.
            	if (eventGpsPlot != null){
            		gpsBox.setGpsData(eventGpsPlot);
            	}
            	
            	// Rows in any status other than '0' yield an empty plot, though the row id is
            	// still returned.
            	if (sent.equals("0")){
					//a cada evento le voy poniendo un separador
					plot = ";RAS_EV=" + RM_Encoder.getInstance().formatIdEvent(Integer.valueOf(eventId)) 
						 + "#SC#EVCODE#EQ#" + eventCode 
						 + "#SC#DATEI#EQ#" + eventInitialDate
						 + "#SC#DATEF#EQ#" + eventFinalDate;
					
					 if (!eventWizardPlot.equals(""))
						 plot += "#SC#" + eventWizardPlot;
            		
            	}
            	
            	if (!previousSent.equals("") && !previousSent.equals("0") && !previousSent.equals("3") && !profileCode.equals("12")){
            		this.markEventAs(eventId, "0");
            	}

            	previousSent = sent;
            	
            } while (cursor.moveToNext());
        }
        
        // Once a plot is built the row moves to '1', so a later call that picks the same row
        // returns an empty plot until its status changes again.
        if (!plot.equals("")){
			ContentValues values = new ContentValues();
			values.put("sent", "1");
			db.update(RasEventsHelper.getTableName(), values, "id = " + lastId, null);    
        }
        db.close();
        
        gpsBox.setPlot(plot);
        gpsBox.setIdPLot(lastId+"");
		return gpsBox;
	}
	
	
	/**
	 * Logs every row's first ten columns, separated by " | "; any exception is only printed.
	 */
	public void showRawSqliteDatabase(){
		try{
			SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from ras_events_0", null);
			if (cursor.moveToFirst()) 
			{
				do 
				{
					RmDebug.Log("RasEvents",cursor.getString(0)
							+" | "+cursor.getString(1)
							+" | "+cursor.getString(2)
							+" | "+cursor.getString(3)
							+" | "+cursor.getString(4)
							+" | "+cursor.getString(5)
							+" | "+cursor.getString(6)
							+" | "+cursor.getString(7)
							+" | "+cursor.getString(8)
							+" | "+cursor.getString(9));
				}while (cursor.moveToNext());
			}

			db.close();
		}catch(Exception e){ 
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts rows not marked '3'; the count stays 0 when the table is empty or the query throws.
	 */
	public synchronized int countPendingToSendEvents(){
		int count = 0;
		try{
			SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from ras_events_0 where  sent != '3'", null);
			if (cursor.moveToFirst()) 
			{	
				count = cursor.getCount();
			}
			db.close();
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Matches on the id column; a non-numeric idEvent throws NumberFormatException before the
	 * update runs.
	 */
	public void markEventAs(String idEvent, String status){
		ContentValues values = new ContentValues();
		values.put("sent", status);
		SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
		
		 int uResult = db.update(RasEventsHelper.getTableName(), values, "id = " + Integer.valueOf(idEvent), null);    
	        if(uResult != -1){
	        	RmDebug.Log("RasEvents", "Evento marcado con " + status + " fue "+idEvent);
	        }
       
        db.close();
	}
	/**
	 * ids is appended straight after "id IN ", so it must already be a parenthesised list such as
	 * "(4,5,6)".
	 */
	public void markEventRangeAs(String ids, String status){
		ContentValues values = new ContentValues();
		values.put("sent", status);
		SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
		
		RmDebug.Log("RasEvents", "Rango marcado fue "+ids);
		 
		db.update(RasEventsHelper.getTableName(), values, "id IN " + ids, null);
       
        db.close();
	}
	
	/**
	 * Builds HTML for the 70 newest rows, newest first, headed by the device's default time zone
	 * id.
	 */
	public String getEventListFormatted(){
		SQLiteDatabase db = sqliteDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from ras_events_0 order by id desc limit 70", null);

		String result = "";
		result+= "<center><b>Zona Horaria</b>: <u>"+TimeZone.getDefault().getID()+"</u></center>";
		result+= "<br/><br/>";
		if (cursor.moveToFirst()){
			do 
			{
				String eventWizardPlot = cursor.getString(5);
				String eventType = cursor.getString(4);
				
				// Rows with event_id "7" are left out; continue in a do-while still evaluates
				// moveToNext, so the loop advances.
				if (cursor.getString(2).equals("7")) continue;
				
				// An isolated event shows "Accion" when it has no wizard plot, the system label
				// when event_id is "0", and otherwise the action-and-form label.
				if (eventType.equals("isolated")){
					if (eventWizardPlot.equals("")) eventType = "Accion";
					else if (cursor.getString(2).equals("0")) eventType = RM_Decoder.getInstance().getStringFromResources(R.string.system);
					else eventType = RM_Decoder.getInstance().getStringFromResources(R.string.action_and_form);
				}
				else if (eventType.equals("start")) eventType = RM_Decoder.getInstance().getStringFromResources(R.string.start);
				else if (eventType.equals("end")) eventType = RM_Decoder.getInstance().getStringFromResources(R.string.end);
				
				String eventSent = "";
				// Status '3' shows the green sent label; every other status shows red pending.
				if (cursor.getString(9).equals("3"))
					eventSent = "<font color='green'> "+RM_Decoder.getInstance().getStringFromResources(R.string.sent)+" </font>";
				else
					eventSent = "<font color='red'> "+RM_Decoder.getInstance().getStringFromResources(R.string.pending_to_send)+" </font>";
				
				
				String event_final_date = cursor.getString(7);
				// The stored final date is parsed and reformatted in the profile's time zone; on a
				// ParseException the raw stored text is kept.
				SimpleDateFormat inputSDP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
				inputSDP.setTimeZone(TimeZone.getTimeZone(RM_Profile.getInstance().timezone));
				try {
					event_final_date = inputSDP.format(inputSDP.parse(event_final_date).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//el gps es la columna 8 y el event es la columna 2
				result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.event) + ": </b> " + getEventTitle(cursor.getString(2), eventWizardPlot) + "<br/>";
				result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.event_type) + ":</b> " + eventType + "<br/>";
				result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.status) + ":</b> " + eventSent + "<br/>";
				result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.event_date) + ":</b> " + event_final_date + "<br/>";

				try {
					String gpsDateMB="";
					String gpsLatMB = "";
					String gpsLonMB = "";
					if (cursor.getString(8) != null){
						String gpsPlotDB = cursor.getString(8);
						
						RmDebug.Log("RasEvents", "event_gps es "+gpsPlotDB);
						// The GPS plot is split on ';' and items 2, 3 and 4 are read with their
						// "DT=", "LN=" and "LT=" prefixes removed. Fewer than five items throws,
						// and the catch below then shows the unavailable text.
						List<String> itemsGPS = Arrays.asList(gpsPlotDB.split(";"));
						// " +0000" is appended so the GPS time parses as UTC under the ZZZZ
						// pattern.
						gpsDateMB = itemsGPS.get(2).replace("DT=", "") + " +0000";
						gpsLonMB = itemsGPS.get(3).replace("LN=", "") ;
						gpsLatMB = itemsGPS.get(4).replace("LT=", "") ;
						
						RmDebug.Log("RasEvents", "gps_date es "+gpsDateMB);
						RmDebug.Log("RasEvents", "longitude es "+gpsLonMB);
						RmDebug.Log("RasEvents", "latitude es "+gpsLatMB);
					}
					
			        if (!gpsDateMB.equals("")){
			        	SimpleDateFormat sdp;
						String dateServer = gpsDateMB;
						RmDebug.Log("RasEvents","El timezone obtenido del telefono es "+TimeZone.getDefault().getID());
						sdp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
						// Reformats the GPS time in the device's default time zone.
						sdp.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
					          
				    	dateServer = sdp.format(sdp.parse(dateServer).getTime());

			        	result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.gps_point_date) + ":</b> " + dateServer + "<br/>";
			        	result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.latitude) + ":</b> " + gpsLatMB + "<br/>";
			        	result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.longitude) + ":</b> " + gpsLonMB;

					}else{
						result += "<br/>"+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.gps_information) + ":</b> " 
								+ RM_Decoder.getInstance().getStringFromResources(R.string.unavailable_yet) + ".";
					}
				} catch (Exception e) {
					RmDebug.Log("RasEvents","fallillo ");
					e.printStackTrace();
					result += ""+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.gps_information) + ":</b> " 
							+   RM_Decoder.getInstance().getStringFromResources(R.string.unavailable_yet) + ".";
				}
		
				// The counter shown is the SQLite row id.
				String idEv =  cursor.getString(0);
				result += "<br/>"+ "<b>"  + RM_Decoder.getInstance().getStringFromResources(R.string.counter) + ":</b> " + idEv + "<br/>";
				result += "---------------------------------" +"<br/>";
				
			}while (cursor.moveToNext());
		}
		
		db.close();
		return result;
	}
	
	/**
	 * Shows at most one events dialog at a time; it cannot be cancelled, so the OK button is the
	 * only way to clear eventsDialog. If building fails, the exception is printed and eventsDialog
	 * stays null.
	 */
	public void showEventsDialog(){

		boolean alertExists = (eventsDialog != null);
		if (!alertExists){

			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
			builder.setTitle("Eventos");
			builder.setCancelable(false);

			final TextView message = new TextView(MainActivity.getInstance());
			message.setMovementMethod(new ScrollingMovementMethod());  
			// The message
			try {
				String eventList = getEventListFormatted();
				message.setText(Html.fromHtml("<div style='text-align: center'>"+RM_Decoder.getInstance().getStringFromResources(R.string.events_list)+"</div>"+ eventList + ""), TextView.BufferType.SPANNABLE);
				message.setPadding(30, 30, 0, 0);			
				builder.setView(message);
				
				// Set buttons
				builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.ok), new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						eventsDialog = null;
					}  
				});
				eventsDialog = builder.create();
				eventsDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Picks a built-in label for event ids "0" to "8", then lets any button event with the same id
	 * replace it, the last match winning; an empty result becomes the unknown label.
	 */
	public String getEventTitle(String eventBId, String functionPlot){

			String title = "";
			if (eventBId.equals("0")) {
				// For event_id "0" the label depends on which function code the plot contains, and
				// only plots shorter than 23 characters qualify.
				if (functionPlot.contains("0002#EQ#true") && functionPlot.length() < 23) {
					title= RM_Decoder.getInstance().getStringFromResources(R.string.ignition_device);
				} else if (functionPlot.contains("0007#EQ#") && functionPlot.length() < 23) {
					title= RM_Decoder.getInstance().getStringFromResources(R.string.start_of_incoming_call);
				} else if (functionPlot.contains("0008#EQ#") && functionPlot.length() < 23) {
					title= RM_Decoder.getInstance().getStringFromResources(R.string.end_of_incoming_call);
				} else if (functionPlot.contains("0009#EQ#") && functionPlot.length() < 23) {
					title= RM_Decoder.getInstance().getStringFromResources(R.string.start_of_outgoing_call);
				} else if (functionPlot.contains("0010#EQ#") && functionPlot.length() < 23) {
					title= RM_Decoder.getInstance().getStringFromResources(R.string.outgoing_call_end);
				}
			} else if (eventBId.equals("1")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.functions_start);
			} else if (eventBId.equals("2")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.functions_end);
			} else if (eventBId.equals("3")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.session_start);
			} else if (eventBId.equals("4")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.session_end);
			} else if (eventBId.equals("5")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.gpsActivate);
			} else if (eventBId.equals("6")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.gpsOff);
			} else if (eventBId.equals("7")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.automatic_start);
			} else if (eventBId.equals("8")) {
				title= RM_Decoder.getInstance().getStringFromResources(R.string.status_system);
			}

			ArrayList<RasEvent> events = new ArrayList<RasEvent>();
			final ArrayList<GroupTab> groupTabs = MainActivity.getInstance().groupTabs;
			
			// la etiqueta de un evento de boton con el mismo id tiene prioridad
			for (int i = 0; i < groupTabs.size(); i++) {
				//button stuff with groups
				ArrayList<ButtonRA> groupButtons = MainActivity.getInstance().groupTabs.get(i).getButtons();

				// Only ButtonAction and ButtonState provide event lists; each matching RasEvent
				// overwrites the title found so far.
				for (int j = 0; j < groupButtons.size(); j++) {
					RasEvent event = null;
					ButtonRA auxButton = groupButtons.get(j);
					ArrayList<RasEvent> eventButtonList = null;

					if (auxButton instanceof ButtonAction) {
						eventButtonList = ((ButtonAction) auxButton).getEvents();
					}else if (auxButton instanceof ButtonState) {
						eventButtonList = ((ButtonState) auxButton).getEvents();
					}

					for(int z=0; z < eventButtonList.size(); z++){
						event = eventButtonList.get(z);
						if (String.valueOf(event.getIdEvent()).equals(eventBId)){
							title = event.getLabel();
						}
					}

				}
			}

		
		if (title.equals("")){
			title =  RM_Decoder.getInstance().getStringFromResources(R.string.unknown);
		}
		return title;
	}
	
	/**
	 * Overwrites gps_plot of the row whose id is idEvent, which is pasted into the WHERE text.
	 */
	public synchronized void updateGPSDataInEvent(String idEvent, String gpsPlot){

		ContentValues values = new ContentValues();
		values.put("gps_plot", gpsPlot);
		SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
		 db.update(RasEventsHelper.getTableName(), values, "id = " + idEvent, null);    
		 db.close();
	}
	
	/**
	 * Fills only rows whose gps_plot is NULL, which are those saved without GPS data.
	 */
	public void updateGPSDataInAllEventsWithNoGPSData(String gpsPlot){

		ContentValues values = new ContentValues();
		values.put("gps_plot", gpsPlot);
		SQLiteDatabase db = sqliteDatabaseHelper.getWritableDatabase();
		db.update(RasEventsHelper.getTableName(), values, "gps_plot IS NULL", null); 
		 db.close();
	}
	
	/**
	 * Returns an open cursor over up to countEvents rows not marked '3', with no ORDER BY; closing
	 * it is left to the caller, and the database is not closed here.
	 */
	public Cursor getEventsPointsToSendFromSQLite(int countEvents){
		SQLiteDatabase sqlitedb = sqliteDatabaseHelper.getWritableDatabase();
		try{
			Cursor cursor = sqlitedb.rawQuery("select * from ras_events_0 where sent != '3'  limit "+countEvents, null);
			
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * idsSent is a comma-separated id list without parentheses, for example "4,5,6", which becomes
	 * "id in (4,5,6)"; the matching rows are set to '3' and exceptions are only printed.
	 */
	public void markEventsDataAsSent(String idsSent){
		try{
			RmDebug.Log("FunctionsManager  MINOR888","idsSent: "+idsSent);
			SQLiteDatabase sqlitedb = sqliteDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("sent", "3");
			int updateResult = sqlitedb.update(RasEventsHelper.getTableName(), values, "id in (" + idsSent +")", null);
	
			RmDebug.Log("FunctionsManager  MINOR888","updateResult: "+updateResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
