/*
 * Buffers incoming GPS points and decides, point by point, when to close a pack and send one
 * chosen point together with the event returned by RasEvents.getOlderEvent. Each accepted point
 * goes through addPointToPointsRAMArray into checkClosePack. That method picks a threshold set by
 * speed and tests accuracy, distance, time, heading change and an offline backlog. On a trigger,
 * getBestPoint scores the buffer, checkEqualDate makes the chosen timestamp unique to the second,
 * and createString builds the plot text, which is handed to sendPoint. The event is then marked
 * "2" on success or "0" otherwise. Thresholds and sendPoint come from the XML element read by
 * setParameterSystem in the constructor, so that step must succeed before startThread or adding
 * points.
 */
package send.plot;

import com.fenlarel.routeassistant2.MainActivity;

import complements.ScreensAndDevices;

import events.core.RasEvents;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import math.DistanceOperations;
import math.TimeOperations;

import offline.ras_settings.core.RasSettings;

import online.connections.ConnectionUtilities;

import org.w3c.dom.Element;

import routes.core.RasRoutes;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;

import telephony.PhoneManager;

public class PackPoint {

	/**
	 * False until the first accepted point; only then is locInitPack seeded from that point
	 * itself.
	 */
	private boolean hasFirstPoint;

	/**
	 * Speed cap, set to 150 in the constructor; the distance trigger needs maxVelo below it and
	 * the heading trigger needs the converted current speed below it.
	 */
	int paraVelo;

	private MainActivity main;

	public SendPoint sendPoint;

	/**
	 * Set 1 (timePack1, distPack1, bearing1) applies when the converted speed is at or above the
	 * converted speeChanPara, set 2 below it; checkClosePack copies the chosen set into timepack,
	 * distPack and bearing.
	 */
	private float timePack1, timePack2;
	
	/**
	 * Active pack duration in seconds, compared with whole seconds elapsed since locInitPack and
	 * used as a divisor in getBestPoint.
	 */
	private float timepack;

	private float distPack1, distPack2;
	
	/**
	 * Active distance threshold, scaled by 0.001 in checkDistance and used as the divisor of
	 * accuracy in getBestPoint.
	 */
	private float distPack;

	private double bearing1, bearing2;
	
	/**
	 * Active heading threshold: the absolute bearing difference to the previous point must exceed
	 * it.
	 */
	private double bearing;

	private int speeChanPara;

	/**
	 * Points with accuracy strictly below this count as accurate; the constructor's 50 stays only
	 * if the config read fails before this tag.
	 */
	private float accurAllow;

	/**
	 * Time of the last point returned by checkEqualDate; later chosen points are pushed past it.
	 */
	private Date lastDataSent;

	/**
	 * Second-resolution format, set to GMT in the constructor; checkEqualDate relies on its text
	 * to detect two points in the same second.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");

	/**
	 * Writes coordinates with at most six fraction digits.
	 */
	private NumberFormat nf6 = NumberFormat.getNumberInstance(new Locale("en",
			"in"));

	/**
	 * Points of the pack being built; replaced with a new list whenever a pack closes or
	 * sendLastPack runs.
	 */
	public ArrayList<LocationRM> points;

	float actuVelo;
	float maxVelo;

	/**
	 * First point of the current pack; time and distance triggers and point scoring are measured
	 * from it, and after a send it becomes the last buffered point.
	 */
	private LocationRM locInitPack;
	/**
	 * Point accepted just before the current one, used only by the heading-change test.
	 */
	private LocationRM locPrevious;

	public PackPoint(MainActivity main, Element element) {
		this.main = main;
		points = new ArrayList<LocationRM>();
		accurAllow = 50; //default
		
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		nf6.setMaximumFractionDigits(6);

		this.hasFirstPoint = false;

		// Must run before the fields below are used; it also creates sendPoint, which stays null
		// if any required tag fails to parse.
		setParameterSystem(element);
		
		paraVelo = 150;
		actuVelo = 0;
		maxVelo = actuVelo;
	}
	
	/**
	 * Synchronized on this instance, so concurrent calls of this method are serialized; the other
	 * methods here are not synchronized.
	 */
	public synchronized void addPointToPointsRAMArray(LocationRM loc){
        // points at lat 0 and lng 0 are ignored
        if(loc.getLatitude() != 0 || loc.getLongitude() != 0){
            
            points.add(loc);

            // hasFirstPoint stays false until the first accepted point, so locInitPack is set here
            // only once. Later packs get their start point in checkClosePack.
            if(!this.hasFirstPoint){
                locInitPack = loc;
            }

            // points already contains loc here, so a size of 1 means the buffer was empty.
            // Otherwise the element before loc is the previous point.
            if(points.size() == 1){
                locPrevious = locInitPack;
            }else{
                locPrevious = points.get(points.size()-2);
            }

            // Runs with loc already in the buffer, so loc itself can be chosen as the best point;
            // it may replace points with a new list.
            checkClosePack(loc);

            this.hasFirstPoint = true;
        }
	}

	public void startThread() {
		// Needs sendPoint, which exists only if setParameterSystem completed.
		sendPoint.startThread();
	}

	/**
	 * Flushes the buffer: if points are buffered and events are pending, it sends the best point
	 * with code "12" and sets the alert on success, then always empties the buffer and stops the
	 * send thread. Unlike checkClosePack it does not check isStartFunctions.
	 */
	public void sendLastPack() {
		if (points.size() > 0&& RasEvents.getInstance().countPendingToSendEvents()>0) {
			LocationRM loc = getBestPoint();
			
			BoxEventAndGPS boxEventAndGPS;
			if(loc!=null&&loc.getLatitude()!=0){
				// Code "12" makes createString reuse GPS data already stored in the event, if any.
				boxEventAndGPS = createString(loc, "12");
				
				if(!boxEventAndGPS.equals("") ){
					if (sendPoint.addPointFromSendPoint(boxEventAndGPS)) {
						RasEvents.getInstance().markEventAs(boxEventAndGPS.getIdPLot(), "2");
						sendPoint.setAlert(true);
					}else{
						RasEvents.getInstance().markEventAs(boxEventAndGPS.getIdPLot(), "0");
					}
				}
			}
		}
		
		points = new ArrayList<LocationRM>();
		sendPoint.stopThread();
	}
	
	/**
	 * Builds the same location block as createString but without the network point, uptime or
	 * event plot; returns "" for a null location or latitude 0, and device "1" adds the device
	 * name to VRS.
	 */
	public String getGPSPlot(LocationRM loc,String eventCode, String device) {
		if (loc == null) {
			return "";
		}
		
		if (loc.getLatitude() == 0) {
			return "";
		}
		
		String nameDevice = "";
		
		if (device.equals("1")) {
			nameDevice = " (" + ScreensAndDevices.getInstance().getDeviceName() + ")";
		}
		
		String EV = "EV="+eventCode;
		
		String DT = ";DT=" + format.format(loc.getTime());
		String LN = ";LN=" + nf6.format(loc.getLongitude());
		String LT = ";LT=" + nf6.format(loc.getLatitude());
		String AT = ";AT=" + loc.getAltitude();
		String ACU = ";ACU=" + loc.getAccuracy();
		String SP = ";SP=" + DistanceOperations.getInstance()
				.convertMSKM(loc.getSpeed());
		String RU = ";RU=" + loc.getBearing();		
		String BL = ";BL="+ loc.getLevelBatt();
		String PRO = ";PRO=" + loc.getProvider();
		String SC = ";SC=" + loc.getSatellites();
		String PF = ";PROFILE=" + main.getProfileId();
		String SIGNAL = ";SIG=" + main.signal;
		String KOP = ";KOP="+loc.getKindOfPoint();
		String CACHE = ";CACHE="+sendPoint.getCountCache();
		String Vrs = ";VRS=" + MainActivity.getInstance().appName +""+ nameDevice;
		String RC = ";RC=" + RM_Profile.getInstance().getRicoreName();
		// Each optional field is kept only when validateVariablePlotConfig returns true for its
		// key; AR, VO and IO carry fixed values.
		RC = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("ricoreName")) ? RC : "";
		String AR = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("ar"))?";AR=0":"";
		String VO = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("vo"))?";VO=0":"";
		String IO = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("io"))?";IO=300":"";
		String NU = "";
		if(MainActivity.getInstance().extraConfig.validateVariablePlotConfig("nu"))
		{
			String basicData = PhoneManager.getInstance().getPhoneNumber();
			NU=(!basicData.equals(""))? ";NU="+basicData: "";
		}
		// Removing the device name and then the app name can leave just ";VRS=", which the
		// assembly below drops entirely.
		if(!MainActivity.getInstance().extraConfig.validateVariablePlotConfig("deviceName")){
			Vrs = Vrs.replace(nameDevice,"");
		}
		if(!MainActivity.getInstance().extraConfig.validateVariablePlotConfig("osVersion")){
			Vrs = Vrs.replace(MainActivity.getInstance().appName,"");
		}

		String VI = ";VI=162";

		// Fields go out as semicolon-separated key=value pairs in this order, starting
		// "EV=...;DT=...;LN=...;LT=..." and always ending with ";VI=162".
		String message =  EV + DT + LN + LT + AT + ACU
						 + SP + RU + AR + VO
						+ IO + BL
						+ PRO + SC + PF
						+ SIGNAL + KOP + CACHE+ (Vrs.equals(";VRS=") ? "" : Vrs)+RC + NU + VI;
		
		return message;
	}

	/**
	 * Fetches the event for evcode, puts a location block from loc, the last network point and
	 * uptime in front of its plot, stores the text as the event's result and GPS data, and returns
	 * that same event object.
	 */
	public BoxEventAndGPS createString(LocationRM loc,String evcode) {
		String result = "";
		String eventPlot = "";
		BoxEventAndGPS oldEvent = null;
		int idPlot = 0;
		
		if (loc != null) {
			BoxEventAndGPS event = RasEvents.getInstance().getOlderEvent(evcode);
			oldEvent = event;
			eventPlot = event.getPlot();
			// idPlot stays 0 when the event has no plot; otherwise it is the event id parsed as an
			// integer, later inserted by the evpk option.
			if (eventPlot != "") {
				idPlot = Integer.valueOf(event.getIdPLot());
			}

			String nameDevice = "";
			// The device name is added only for events whose plot contains RAS_EV=0001.
			if (eventPlot.contains("RAS_EV=0001")) {
				nameDevice = " ("+ScreensAndDevices.getInstance().getDeviceName()+ ")";
			}

			String EV = "EV=" + evcode;

			String DT = ";DT=" + format.format(loc.getTime());
			String LN = ";LN=" + nf6.format(loc.getLongitude());
			String LT = ";LT=" + nf6.format(loc.getLatitude());
			String AT = ";AT=" + loc.getAltitude();
			String ACU = ";ACU=" + loc.getAccuracy();
			String SP = ";SP=" + DistanceOperations.getInstance()
					.convertMSKM(loc.getSpeed());
			String RU = ";RU=" + loc.getBearing();

			// placeholder network point while none has been received
			if(GPSEngine.getInstance().lastNetworkPoint == null){
			    GPSEngine.getInstance().lastNetworkPoint = GPSEngine.getInstance().fakeLocation("99");
            }
			
			String DTN = ";DTN=" + format.format(GPSEngine.getInstance().lastNetworkPoint.getTime());
			String LNN = ";LNN=" + nf6.format(GPSEngine.getInstance().lastNetworkPoint.getLongitude());
			String LTN = ";LTN=" + nf6.format(GPSEngine.getInstance().lastNetworkPoint.getLatitude());
			String ACUN = ";ACUN=" + GPSEngine.getInstance().lastNetworkPoint.getAccuracy();
			
			
			String UPT = ";UPT=" + TimeOperations.getInstance().getTurnedOnTime();
			
			String BL = ";BL=" + loc.getLevelBatt();
			String PRO = ";PRO=" + loc.getProvider();
			String SC = ";SC=" + loc.getSatellites();
			String PF = ";PROFILE=" + main.getProfileId();
			String SIGNAL = ";SIG=" + main.signal;
			String KOP = ";KOP="+loc.getKindOfPoint();
			String CACHE = ";CACHE="+sendPoint.getCountCache();
			String Vrs = ";VRS="+ MainActivity.getInstance().appName +""+ nameDevice;
			String RC = ";RC=" + RM_Profile.getInstance().getRicoreName();
			RC = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("ricoreName")) ? RC : "";
			String AR = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("ar"))?";AR=0":"";
			String VO = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("vo"))?";VO=0":"";
			String IO = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("io"))?";IO=300":"";
			String NU = "";
			if(MainActivity.getInstance().extraConfig.validateVariablePlotConfig("nu"))
			{
					String basicData = PhoneManager.getInstance().getPhoneNumber();
					NU =(!basicData.equals(""))? ";NU="+basicData: "";
			}
			if(!MainActivity.getInstance().extraConfig.validateVariablePlotConfig("deviceName")){
				Vrs = Vrs.replace(nameDevice,"");
			}
			if(!MainActivity.getInstance().extraConfig.validateVariablePlotConfig("osVersion")){
				Vrs = Vrs.replace(MainActivity.getInstance().appName,"");
			}

			String VI = ";VI=162";
			
			String message = EV 
							+ DT
							+ LN 
							+ LT 
							+ AT  
							+ ACU 
							+ SP + RU 
							+ AR + VO
							+ IO
							+ DTN + LNN + LTN + ACUN 
							+UPT + BL
							+ PRO + SC + PF
							+ SIGNAL + KOP + CACHE + (Vrs.equals(";VRS=") ? "" : Vrs)+ RC + NU + VI;


			String message_final;
			String gpsData = event.getGpsData();
			// events 50 and 12 reuse the GPS data already stored in the event
			if(gpsData != null && (evcode.equals("50")||evcode.equals("12")))
			{
				// The text "null" counts as no stored data, so the new message is built and saved;
				// a real stored value is reused unchanged, so a resent event keeps its first
				// location.
				if(!gpsData.equals("null"))
				{
					message_final = gpsData;
				}else{
					message_final = message;
					event.setGpsData(message);
				}
			}else{
				message_final = message;
				event.setGpsData(message);
			}

			result = message_final + eventPlot;
		}

        // With evpk on, each #DATEI# marker gains the event id, e.g. idPlot 37 turns #DATEI# into
        // #EVPK#EQ#37#SC#DATEI#.
        String result_final = (MainActivity.getInstance().extraConfig.validateVariablePlotConfig("evpk"))?result.replace("#DATEI#","#EVPK#EQ#"+idPlot+"#SC#DATEI#"):result; // implementacion de campo evpk

        // Without an event plot the evpk replacement is not applied to the stored result.
        if(eventPlot == ""){
            oldEvent.setResult(result);
        }else{
			oldEvent.setResult(result_final);
        }
		
		// Persists the GPS data so a later resend with code 50 or 12 reuses it.
		RasEvents.getInstance().updateGPSDataInEvent(oldEvent.getIdPLot(), oldEvent.getGpsData());
		
		return oldEvent;
	}
	
	/**
	 * Scores each point as ((kind + seconds since locInitPack) / timepack) * ((accuracy + kind) /
	 * distPack), kind 1 for REAL else 2, keeping the lowest below 10000. With timepack 60 and
	 * distPack 100, a REAL point 10 s in with accuracy 9 scores (11/60)*(10/100)=0.018, beating
	 * another 20 s in with accuracy 4 at (22/60)*(6/100)=0.022. Returns null on an empty buffer,
	 * null locInitPack or no score below 10000.
	 */
	private LocationRM getBestPoint() {
		LocationRM pointPreRes = null;
		if (points.size() > 0&&locInitPack!=null) {
			float pointResValue = 10000;
			if (points.size() > 1) {
				for (int i = 0; i < points.size(); i++) {
					LocationRM point = points.get(i);
					float timePoint;
					int typePoint;
					
					if(point.getKindOfPoint().equals("REAL")){
						timePoint = 1;
						typePoint = 1;
					}else{
						timePoint = 2;
						typePoint = 2;
					}

					// Long division, so elapsed time is truncated to whole seconds before becoming
					// a float.
					float timePointCurrent = (point.getTime() - locInitPack
							.getTime()) / 1000;

					float factorDeciTimePoint = (timePoint + timePointCurrent) / timepack;
					
					float valueAcurPoint = point.getAccuracy() + typePoint;
					float factorDeciAcurPoint = valueAcurPoint / distPack;

					float factorRes =  factorDeciAcurPoint * factorDeciTimePoint;

					if (factorRes < pointResValue) {
						pointPreRes = point;
						pointResValue = factorRes;
					}
				}
			} else {
				if (points.size() > 0) {
					pointPreRes = points.get(0);
				}
			}
			
			// May shift the chosen point's time, which also changes that point inside points.
			pointPreRes = checkEqualDate(pointPreRes);
		}

		return pointPreRes;
	}
	
	/**
	 * Keeps sent timestamps in distinct, increasing seconds by moving newPost forward to 1100 ms
	 * past the later of the two times when needed. Example: last sent 12:00:05.200 and new
	 * 12:00:05.700 share a second, so the new point becomes 12:00:06.800; adding more than a
	 * second always changes the formatted text.
	 */
	private LocationRM checkEqualDate(LocationRM newPost){
		
		if (newPost != null) {

			if (this.lastDataSent == null) {
				lastDataSent = new Date(newPost.getTime());
			} else {
				String dateCurrent = format.format(lastDataSent);
				String dateNew = format.format(new Date(newPost.getTime()));
				
				// keep the sent dates strictly increasing
				if (dateCurrent.equals(dateNew)) {
					if (lastDataSent.before(new Date(newPost.getTime()))) {
						long time = newPost.getTime();
						time += 1100;
						newPost.setTime(time);
					} else {

						long time = lastDataSent.getTime();
						time += 1100;
						newPost.setTime(time);
					}
					lastDataSent = new Date(newPost.getTime());
				} else {
					// Different seconds: a newer point is kept unchanged; an older one is moved to
					// 1100 ms after lastDataSent.
					if (lastDataSent.before(new Date(newPost.getTime()))) {
						lastDataSent = new Date(newPost.getTime());
					} else {
						long time = lastDataSent.getTime();
						time += 1100;
						newPost.setTime(time);
						lastDataSent = new Date(newPost.getTime());

					}
				}

			}
		}
		
		return newPost;
	}

	private void checkClosePack(LocationRM sentence) {
		
		Boolean isLowSpeed;
		
		// Both speeds go through the same convertMSKM call, so they are compared in one unit.
		double speedActuInMeterSecond = DistanceOperations.getInstance()
				.convertMSKM(sentence.getSpeed()); 
	
		double speedLimitInMetersSecond = DistanceOperations.getInstance()
				.convertMSKM(this.speeChanPara);
		
		
		isLowSpeed = (speedActuInMeterSecond < speedLimitInMetersSecond);

		if (isLowSpeed) {
			this.timepack = this.timePack2;
			this.distPack = this.distPack2;
			this.bearing = this.bearing2;
		} else {
			this.timepack = this.timePack1;
			this.distPack = this.distPack1;
			this.bearing = this.bearing1;
		}

		boolean canSentGPSEventWithMoreAccuracy = false;
		boolean canSentGPSEventForDistance = false;
		boolean canSentGPSEventForTime = false;
		boolean canSentGPSEventForBearing = false;
		boolean canSentGPSEventForBuffer = false;
		String eventCode = "00";

		// Accuracy is tested only while events are pending; an accurate point gives code 50 and
		// raises the alert even if no network is available.
		if(RasEvents.getInstance().countPendingToSendEvents()>0)
		{
			canSentGPSEventWithMoreAccuracy  = checkAccurancy(sentence);

			if(canSentGPSEventWithMoreAccuracy) {
				sendPoint.setAlert(true);
				eventCode = "50";
			}
		}
		
		// An accurate point skips the distance, time and heading tests, so with no network it can
		// only be sent by the buffer trigger.
		if(!canSentGPSEventWithMoreAccuracy)
		{
			String distanceEventCode;
			if (checkDistance(sentence)) {
				canSentGPSEventForDistance = true;
				distanceEventCode = "00";
			} else {
				distanceEventCode = "99";
			}

			// a time-triggered point keeps the event code "00"
			if (checkTime(sentence)) {
				canSentGPSEventForTime = true;
			} else if (locPrevious!=null && Math.abs(locPrevious.getBearing() - sentence.getBearing()) > bearing && sentence.getSpeed() > 0  && speedLimitInMetersSecond < speedActuInMeterSecond && paraVelo > speedActuInMeterSecond) {
				canSentGPSEventForBearing = true;
				eventCode = "10";
			} else {
				// No time or heading trigger: the code is "00" if distance was reached, else "99",
				// which is what a buffer-only send carries.
				eventCode = distanceEventCode;
			}
		}

		if (main.gpsBuffer != null) {
			main.gpsBuffer.saveGPSStatus();
		}

		boolean canSentGPSEventWithNetwork = canSentGPSEventWithMoreAccuracy && ConnectionUtilities.getInstance().isNetworkAvailable();

		// Offline backlog: once at least 10 points and events together are saved in SQLite and no
		// network is available, the pack closes regardless of other tests.
		if((GPSAnalysis.getInstance().pointsSavedInSQLite + RasEvents.getInstance().eventsSavedInSQLite)>=10 && !ConnectionUtilities.getInstance().isNetworkAvailable() ){
			canSentGPSEventForBuffer = true;
		}

		// && binds tighter than ||, so the maxVelo < paraVelo cap applies only to the distance
		// trigger.
		if(canSentGPSEventForTime || canSentGPSEventWithNetwork || canSentGPSEventForBearing || canSentGPSEventForBuffer || canSentGPSEventForDistance && maxVelo < paraVelo){
			LocationRM loc = getBestPoint();
			
			BoxEventAndGPS boxEventAndGPS;
			if(loc!=null&&loc.getLatitude()!=0){
				boxEventAndGPS = createString(loc, eventCode);
				
				// Sending is skipped while isStartFunctions is false, yet the pack below still
				// closes and its points are dropped.
				if(boxEventAndGPS.getResult()!=""&&MainActivity.getInstance().isStartFunctions()){
					if (sendPoint.addPointFromSendPoint(boxEventAndGPS)) {
						RasEvents.getInstance().markEventAs(boxEventAndGPS.getIdPLot(), "2");
					}else{
						RasEvents.getInstance().markEventAs(boxEventAndGPS.getIdPLot(), "0");
					}
				}
				
				
				// The last buffered point starts the next pack, so its time and distance are
				// measured from there.
				if(points.size() > 0){
					this.locInitPack = points.get(points.size()-1);
					points = new ArrayList<>();
					actuVelo = 0;
				}
			}
		}

	}

	public boolean checkAccurancy(LocationRM sentence){
		return sentence.getAccuracy() < accurAllow;
	}

	/**
	 * True on the same millisecond as locInitPack, as for the very first point; otherwise elapsed
	 * whole seconds must reach timepack, e.g. 60500 ms with timepack 60 gives 60 >= 60.
	 */
	private boolean checkTime(LocationRM sentence) {
		if(locInitPack!=null){
            if(sentence.getTime() == locInitPack.getTime()){
                return true;
            }else{
                return (sentence.getTime() - locInitPack.getTime()) / 1000 >= timepack;
            }
		}else{
			return false;
		}
	}
	
	/**
	 * distPack is multiplied by 0.001 first, e.g. distPack 500 needs
	 * getDistanceBetweenTwoLocations to return at least 0.5.
	 */
	private boolean checkDistance(LocationRM sentence) {
		if(locInitPack!=null){
			double d = DistanceOperations.getInstance().getDistanceBetweenTwoLocations(sentence, locInitPack);
			return d >= ((double) distPack) * 0.001;
		}else{
			return false;
		}
	}

	@SuppressWarnings("unused")
	private float checkTimeValuePreviousPoint(LocationRM sentence) {

		return (sentence.getTime() - locPrevious.getTime()) / 1000;
	}
	
	private float getDistancePreviousPoint(LocationRM locationPre, LocationRM locationPost){
		return DistanceOperations.getInstance().getDistanceBetweenTwoLocations(locationPre, locationPost) ;
	}

	/**
	 * The eight required tags are parsed in order. A missing or non-numeric one throws, the
	 * exception is only printed, and every later field stays unset, including sendPoint.
	 */
	private void setParameterSystem(Element element) {
		try {
			this.timePack1 = Float.parseFloat(element
					.getElementsByTagName("timePack1").item(0)
					.getTextContent());
			// Every required value is also copied into the GPSAnalysis singleton and then recorded
			// in RasSettings.
			GPSAnalysis.getInstance().timepack = timePack1;
			this.distPack1 = Float.parseFloat(element
					.getElementsByTagName("distPack1").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().distPack = distPack1;
			this.bearing1 = Float.parseFloat(element
					.getElementsByTagName("bearing1").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().bearing = bearing1;
			this.timePack2 = Float.parseFloat(element
					.getElementsByTagName("timePack2").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().timepack2 = timePack2;
			this.distPack2 = Float.parseFloat(element
					.getElementsByTagName("distPack2").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().distpack2 = distPack2;
			this.bearing2 = Float.parseFloat(element
					.getElementsByTagName("bearing2").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().bearing2 = bearing2;
			this.speeChanPara = Integer.parseInt(element
					.getElementsByTagName("speeChanPara").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().speeChanPara = speeChanPara;
			this.accurAllow = Float.parseFloat(element
					.getElementsByTagName("accurAllow").item(0)
					.getTextContent());
			GPSAnalysis.getInstance().accurAllow = accurAllow;
			
			RasSettings.getInstance().addNewRasSettingItem("timePack1",timePack1+"","name","system");
			RasSettings.getInstance().addNewRasSettingItem("distPack1","" + distPack1,"name","system");
			RasSettings.getInstance().addNewRasSettingItem("bearing1","" + bearing1,"name","system");
			RasSettings.getInstance().addNewRasSettingItem("timePack2","" + timePack2,"name","system");
			RasSettings.getInstance().addNewRasSettingItem("distPack2","" + distPack2,"name","system");
			RasSettings.getInstance().addNewRasSettingItem("bearing2","" + bearing2,"name","system");
			RasSettings.getInstance().addNewRasSettingItem("speeChanPara","" + speeChanPara,"name","system");
			RasSettings.getInstance().addNewRasSettingItem("accurAllow","" + accurAllow,"name","system");

			//parameter to modify the frequency of GPS point capture
			if(element.getElementsByTagName("captureGPSPointEvery").getLength() > 0){
				int par;
				par = Integer.parseInt(element.getElementsByTagName("captureGPSPointEvery").item(0).getTextContent());
				GPSEngine.getInstance().setCaptureGPSPointEvery(par);
				RasSettings.getInstance().addNewRasSettingItem("captureGPSPointEvery","" + par,"name","system");
			}else{
				RasSettings.getInstance().addNewRasSettingItem("captureGPSPointEvery","null","name","system");
			}

			if(element.getElementsByTagName("maxInDatabaseToSave").getLength() > 0) {
				int par;
				par = Integer.parseInt(element.getElementsByTagName("maxInDatabaseToSave").item(0).getTextContent());
				RasRoutes.getInstance().setMaxInDatabaseToSave(par);
				RasSettings.getInstance().addNewRasSettingItem("maxInDatabaseToSave","" + par,"name","system");
			}else{
				RasSettings.getInstance().addNewRasSettingItem("maxInDatabaseToSave","null","name","system");
			}

			if(element.getElementsByTagName("pauseGPSOnStops").getLength() > 0){
				GPSEngine.getInstance().pauseGPSOnStops = element.getElementsByTagName("pauseGPSOnStops").item(0).getTextContent();
				RasSettings.getInstance().addNewRasSettingItem("pauseGPSOnStops",GPSEngine.getInstance().pauseGPSOnStops,"name","system");
			}else{
				RasSettings.getInstance().addNewRasSettingItem("pauseGPSOnStops","null","name","system");
			}

			if(element.getElementsByTagName("delayFunctionsNoStarted").getLength() > 0){
				FunctionsManager.getInstance().delayFunctionsNoStarted = Integer.valueOf(element.getElementsByTagName("delayFunctionsNoStarted").item(0).getTextContent());
				RasSettings.getInstance().addNewRasSettingItem("delayFunctionsNoStarted",""+FunctionsManager.getInstance().delayFunctionsNoStarted,"name","system");
			}else{
				RasSettings.getInstance().addNewRasSettingItem("delayFunctionsNoStarted","null","name","system");
			}

			if(element.getElementsByTagName("delayFunctionsStarted").getLength() > 0){
				FunctionsManager.getInstance().delayFunctionsStarted = Integer.valueOf(element.getElementsByTagName("delayFunctionsStarted").item(0).getTextContent());
				RasSettings.getInstance().addNewRasSettingItem("delayFunctionsStarted",""+FunctionsManager.getInstance().delayFunctionsStarted,"name","system");
			}else{
				RasSettings.getInstance().addNewRasSettingItem("delayFunctionsStarted","null","name","system");
			}
			
			// Set 1 is active until checkClosePack picks a set for the first point.
			this.timepack = this.timePack1;
			this.distPack = this.distPack1;
			this.bearing = this.bearing1;
			
			// Created last, so any earlier exception leaves sendPoint null.
			sendPoint = new SendPoint(main, (Element) element.getElementsByTagName("SendPoint").item(0));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
