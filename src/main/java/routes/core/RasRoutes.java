/*
 * Stores GPS points in a local SQLite queue table, ras_routes_0, and tracks which ones still wait
 * to be sent. RasRoutes is a lazily created singleton. createDatabase opens the database through
 * RasRoutesHelper and must run before the query methods, though only saveGPSPointsInSQLite calls
 * it on demand. Points are inserted with sent 0 plus a semicolon-delimited plot string built by
 * createString. They are read back while sent is not '3', marked '3' once delivered, and pruned by
 * deleteOlderRouteData. After saves and marks the pending counts are pushed into GPSAnalysis and
 * RasEvents, and createString writes their sum into each plot.
 */
package routes.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import events.core.RasEvents;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import math.DistanceOperations;
import math.TimeOperations;

import routes.database.RasRoutesHelper;

import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;
import send.plot.BoxEventAndGPS;

public class RasRoutes {
	/**
	 * Number of newest rows that deleteOlderRouteData keeps whatever their state; sent rows older
	 * than these are removed.
	 */
	int maxInDatabaseToSave = 200;
	private static RasRoutes instance;
	public RasRoutesHelper sqliteDatabaseHelper;
	public SQLiteDatabase databaseInstance;
	/**
	 * Set to UTC in the constructor, so DT, DTN and the lower bound for today's date are all in
	 * UTC.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Formats coordinates and bearing with up to six decimals and no trailing zeros: 40.4167754
	 * gives 40.416775, and 3.5 stays 3.5.
	 */
	private NumberFormat nf6 = NumberFormat.getNumberInstance(new Locale("en", "in"));
	/**
	 * True only while saveGPSPointsInSQLite runs; it is reset both on success and after a caught
	 * exception.
	 */
	public boolean savingInSqliteTheGPSData = false; 


	protected RasRoutes() {
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		nf6.setMaximumFractionDigits(6);
	}

	public static RasRoutes getInstance() {
		if (instance == null) {
			instance = new RasRoutes();
		}
		return instance;
	}

	public void createDatabase() {
		sqliteDatabaseHelper = new RasRoutesHelper(MainActivity.getInstance());
		databaseInstance = sqliteDatabaseHelper.getWritableDatabase();
	}


	/**
	 * Builds a single multi-row INSERT for the whole list and runs it with execSQL. Every value is
	 * written as a quoted string, and sent starts at 0.
	 */
	public void saveGPSPointsInSQLite(ArrayList<LocationRM> pointsToSave) {
		if (sqliteDatabaseHelper == null) {
			createDatabase();
		}
		savingInSqliteTheGPSData = true;
		try {

			String insertQuery = "";
			BoxEventAndGPS box;
			// The column list is added only for a non-empty list; the loop below then appends one
			// value tuple per point.
			if (pointsToSave.size() > 0) {
				insertQuery += "INSERT INTO ras_routes_0 (";
				insertQuery += "'latitude', ";
				insertQuery += "'longitude', ";
				insertQuery += "'altitude', ";
				insertQuery += "'accuracy', ";
				insertQuery += "'bearing', ";
				insertQuery += "'provider', ";
				insertQuery += "'speed',";
				insertQuery += "'calculated_speed',";
				insertQuery += "'time', ";
				insertQuery += "'levelBatt', ";
				insertQuery += "'satellites', ";
				insertQuery += "'kindOfPoint', ";
				insertQuery += "'gps_rm_plot' , ";
				insertQuery += "'sent'";
				insertQuery += ") ";
				insertQuery += "VALUES ";
			}

			for (int i = 0; i < pointsToSave.size(); i++) {
				LocationRM se = pointsToSave.get(i);
				insertQuery += "(";

				insertQuery += "'" + se.getLatitude() + "', ";
				insertQuery += "'" + se.getLongitude() + "', ";
				insertQuery += "'" + se.getAltitude() + "', ";
				insertQuery += "'" + se.getAccuracy() + "', ";
				insertQuery += "'" + se.getBearing() + "', ";
				insertQuery += "'" + se.getProvider() + "', ";
				insertQuery += "'" + se.getSpeed() + "', ";
				insertQuery += "'" + se.getCalculatedSpeed() + "', ";
				insertQuery += "'" + se.getTime() + "', ";
				insertQuery += "'" + se.getLevelBatt() + "', ";
				insertQuery += "'" + se.getSatellites() + "', ";
				insertQuery += "'" + se.getKindOfPoint() + "', ";

				box = createString(se);
				insertQuery += "'" + box.getGpsData() + "', ";

				insertQuery += "'" + 0 + "'";
				insertQuery += ")";
				// A separator follows every tuple except the last, so two points give VALUES (...)
				// ,(...).
				if (i != pointsToSave.size() - 1) {
					insertQuery += " ,";
				}
			}
			// The shared GPSAnalysis buffer is emptied once the statement is built, before execSQL
			// runs.
			GPSAnalysis.getInstance().pointsToSave.clear();
			RmDebug.Log("RasRoutes", "Se generaron los siguientes inserts");
			RmDebug.Log("RasRoutes", insertQuery);
			databaseInstance.execSQL(insertQuery);

			//actualizo la cantidad de puntos para enviar
			int puntosPorEnviar = countPendingToSendRoutePoints();
			GPSAnalysis.getInstance().pointsSavedInSQLite = puntosPorEnviar;
			RasEvents.getInstance().eventsSavedInSQLite = RasEvents.getInstance().countPendingToSendEvents();
			RmDebug.Log("RasRoutes", "Puntos de ruta guardados en sqlite: " + puntosPorEnviar);


		} catch (Exception e) {
			savingInSqliteTheGPSData =false;
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);

		}
		savingInSqliteTheGPSData =false;
	}



	/**
	 * Returns up to number rows not yet marked '3', in no guaranteed order. The caller owns the
	 * cursor and must close it, and gets null if the query throws.
	 */
	public Cursor getRoutePointsToSendFromSQLite(int number) {

		Cursor c = null;
		try {
			c = databaseInstance.rawQuery("select * from ras_routes_0 where sent != '3'  limit "+number, null);

		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
			
		}
		return c;
	}

	/**
	 * Counts pending rows by fetching them all and reading the cursor's size. Returns 0 for an
	 * empty result or on any exception.
	 */
	public int countPendingToSendRoutePoints() {
		int points = 0;
		try {
			Cursor c = databaseInstance.rawQuery("select * from ras_routes_0 where  sent != '3'", null);

			if (c.moveToFirst()) {
				points = c.getCount();
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
			
		}
		return points;
	}


	/**
	 * Works like countPendingToSendRoutePoints but over every row, sent or not.
	 */
	public int countRoutePoints() {
		int points = 0;
		try {
			Cursor c = databaseInstance.rawQuery("select * from ras_routes_0", null);

			if (c.moveToFirst()) {
				points = c.getCount();
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
			
		}
		return points;
	}


	/**
	 * Builds one string of semicolon-prefixed KEY=value pairs per point and wraps it in a
	 * BoxEventAndGPS. A null location gives null.
	 */
	public BoxEventAndGPS createString(LocationRM loc) {
		if (loc != null) {

			BoxEventAndGPS box = new BoxEventAndGPS();
			String linea = "";
			String eventId = ";EV=" + loc.getRouteEventId();
			String localTime = ";DT=" + format.format(loc.getTime());

			String longitud = ";LN=" + nf6.format(loc.getLongitude());
			String latitud = ";LT=" + nf6.format(loc.getLatitude());
			String altitud = ";AT=" + loc.getAltitude();
			String accuracy = ";ACU=" + loc.getAccuracy();
			double sp1 = DistanceOperations.getInstance().convertMSKM(loc.getSpeed());
			// calculatedSpeed is text, so a null or non-numeric value makes parseDouble throw out
			// of this method.
			double sp2 = Double.parseDouble(loc.getCalculatedSpeed());

			// without a reported speed, fall back to the calculated one, capped at 60
			if (sp1 <= 0 && sp2 > 0) {
				if (sp2 <= 60) {
					sp1 = sp2;
				} else {
					sp1 = 60;
				}

			}

			// Reported 0 with calculated 75.2 gives SP=60.0, and with calculated 30.5 gives
			// SP=30.5. SP1 always keeps the converted reported speed.
			String speed = ";SP=" + sp1;

			String speed2 = ";SP1=" + DistanceOperations.getInstance().convertMSKM(loc.getSpeed());

			String bearing = ";RU=" + nf6.format(loc.getBearing());
			String tiempo3G = "";


			// When no network fix exists yet, a placeholder from fakeLocation is stored in
			// GPSEngine itself, so later points reuse it for DTN, LNN, LTN and ACUN.
			if (GPSEngine.getInstance().lastNetworkPoint == null) {
				GPSEngine.getInstance().lastNetworkPoint = GPSEngine.getInstance().fakeLocation("99");
			}

			tiempo3G = ";DTN=" + format.format(GPSEngine.getInstance().lastNetworkPoint.getTime());
			String longitud3G = ";LNN=" + nf6.format(GPSEngine.getInstance().lastNetworkPoint.getLongitude());
			String latitud3G = ";LTN=" + nf6.format(GPSEngine.getInstance().lastNetworkPoint.getLatitude());
			String accuracy3G = ";ACUN=" + GPSEngine.getInstance().lastNetworkPoint.getAccuracy();

			String TTI = "";
			TTI = ";UPT=" + TimeOperations.getInstance().getTurnedOnTime();

			String battery = ";BL=" + loc.getLevelBatt();
			String proveedor = ";PRO=" + loc.getProvider();
			String satellites = ";SC=" + loc.getSatellites();
			String profile = ";PROFILE=" + MainActivity.getInstance().getProfileId();
			String signal = ";SIG="+ MainActivity.getInstance().signal;
			String kindOfPoint = ";KOP="+ loc.getKindOfPoint();
			// CACHE is the sum of the pending point and pending event counts as last stored, not a
			// fresh query.
			String points = ";CACHE="+(GPSAnalysis.getInstance().pointsSavedInSQLite + RasEvents.getInstance().eventsSavedInSQLite);
			String ricoreName = ";RC="+ RM_Profile.getInstance().getRicoreName();

			String vi= ";VI=162";
			// The field order is EV, DT, LN, LT, AT, ACU, SP1, SP, RU, DTN, LNN, LTN, ACUN, UPT,
			// BL, PRO, SC, PROFILE, SIG, KOP, CACHE, RC, VI. Each piece starts with ';', so the
			// whole line does too.
			linea = eventId +  localTime
					+ longitud + latitud + altitud
					+ accuracy + speed2 + speed + bearing + tiempo3G
					+ longitud3G + latitud3G + accuracy3G
					+ TTI + battery + proveedor + satellites + profile + signal + kindOfPoint + points + ricoreName+vi;
			box.setGpsData(linea);
			return box;

		}
		return null;
	}



	/**
	 * idsSent must be a comma-separated id list; it is placed verbatim inside IN (...). Marking
	 * rows '3' removes them from the pending queries.
	 */
	public void markRouteDataAsSent(String idsSent) {
		try {
			RmDebug.Log("FunctionsManager  MINOR888", "idsSent: " + idsSent);

			ContentValues data = new ContentValues();
			data.put("sent", "3");
			// update returns the number of rows changed. The pending counter is then recounted
			// from the table rather than decremented.
			int res = databaseInstance.update(RasRoutesHelper.getTableName(), data, "id in (" + idsSent + ")", null);
			GPSAnalysis.getInstance().pointsSavedInSQLite = countPendingToSendRoutePoints();
			RmDebug.Log("FunctionsManager  MINOR888", "updateResult: " + res);
		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
		}
	}


	/**
	 * Rebuilds a LocationRM from the row with the highest id. Returns null when the table is empty
	 * or the query throws.
	 */
	public LocationRM restoreLastGPSPointFromSQLite() {
		LocationRM loc = null;
		try {
			Cursor c = databaseInstance.rawQuery("select * from ras_routes_0 order by id desc", null);
			if (c.moveToFirst()) {

				int idPosition = c.getColumnIndex("id");
				int datePosition = c.getColumnIndex("date");
				int latitudePosition = c.getColumnIndex("latitude");
				int longitudePosition = c.getColumnIndex("longitude");
				int altitudePosition = c.getColumnIndex("altitude");
				int accuracyPosition = c.getColumnIndex("accuracy");
				int bearingPosition = c.getColumnIndex("bearing");
				int providerPosition = c.getColumnIndex("provider");
				int speedPosition = c.getColumnIndex("speed");
				int calculatedSpeedPosition = c.getColumnIndex("calculated_speed");
				int timePosition = c.getColumnIndex("time");
				int levelBattPosition = c.getColumnIndex("levelBatt");
				int satellitesPosition = c.getColumnIndex("satellites");
				int kindOfPointPosition = c.getColumnIndex("kindOfPoint");
				int gpsRmPlotPosition = c.getColumnIndex("gps_rm_plot");


				loc = new LocationRM();
				int idEntero;
				String id;
				float latitude;
				float longitude;
				long altitude;
				float accuracy;
				float bearing;
				String provider;
				float speed;
				String calculatedSpeed;
				long time;
				String levelBatt;
				int satellites;
				String kindOfPoint;
				String gpsRmPlot;

				idEntero= c.getInt(idPosition);
				id = c.getString(idPosition);
				// SQLite converts values stored as text. Coordinates come back as float with about
				// seven significant digits, and altitude as a whole number, so 652.7 reads as 652.
				latitude = c.getFloat(latitudePosition);
				longitude = c.getFloat(longitudePosition);
				altitude = c.getLong(altitudePosition);
				accuracy = c.getFloat(accuracyPosition);
				bearing = c.getFloat(bearingPosition);
				provider = c.getString(providerPosition);
				speed = c.getFloat(speedPosition);
				calculatedSpeed = c.getString(calculatedSpeedPosition);
				time = c.getLong(timePosition);
				levelBatt = c.getString(levelBattPosition);
				satellites = c.getInt(satellitesPosition);
				kindOfPoint = c.getString(kindOfPointPosition);
				gpsRmPlot = c.getString(gpsRmPlotPosition);

				loc.setTime(time);
				loc.setLatitude(latitude);
				loc.setLongitude(longitude);
				loc.setAltitude(altitude);
				loc.setAccuracy(accuracy);
				loc.setBearing(bearing);
				loc.setProvider(provider);
				loc.setSpeed(speed);
				loc.setCalculatedSpeed(calculatedSpeed);
				loc.setLevelBatt(levelBatt);
				loc.setSatellites(satellites);
				loc.setKindOfPoint(kindOfPoint);

			}
		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
		}
		return loc;
	}

	/**
	 * Counts every row whose date is on today's UTC date or later, whatever its sent value. The
	 * bound is the first ten characters, yyyy-MM-dd, of the formatted current time.
	 */
	public int countRouteDataSentToday() {
		try {
			// date holds UTC "yyyy-MM-dd HH:mm:ss" text, so today's UTC date is its lower bound.
			Cursor c = databaseInstance.rawQuery("select * from ras_routes_0 where date >= ?", new String[]{format.format(new Date()).substring(0, 10)});
			return c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
		}
		return 0;
	}

	public void deleteOlderRouteData() {

		// Uses the helper directly, so createDatabase must have run first. With rows 1 to 250 and
		// the default limit of 200, rows 1 to 50 are deleted if their sent is 3 and kept
		// otherwise.
		SQLiteDatabase coreDatabase = sqliteDatabaseHelper.getWritableDatabase();
		// keep only the newest maxInDatabaseToSave rows; delete older ones already sent
		String subquery = "SELECT id FROM " + RasRoutesHelper.getTableName()+" ORDER BY id DESC " +
				 " LIMIT "+maxInDatabaseToSave;
		String querySQL = "DELETE FROM " + RasRoutesHelper.getTableName() +
				" WHERE sent = 3 and id NOT IN(" + subquery + ") ";
		coreDatabase.execSQL(querySQL);

	}
	/**
	 * No range check is made. A value of 0 empties the subquery, so every sent row is deleted. A
	 * negative value means no LIMIT in SQLite, so nothing is deleted.
	 */
	public void setMaxInDatabaseToSave(int maxInDatabaseToSave) {
		this.maxInDatabaseToSave = maxInDatabaseToSave;
	}

	public int getMaxInDatabaseToSave() {
		return maxInDatabaseToSave;
	}
}
