/*
 * Keeps one shared location engine that turns Android location fixes into LocationRM points and
 * feeds them to GPSAnalysis. startGPSListener registers a GPS listener, a network listener and a
 * satellite-status listener. Fixes can also come from the polling task built by createAsyncTask,
 * which reads the last known GPS fix on a timer. Every fix goes through gpsIterations, which
 * stamps battery and satellite count, marks near-repeats of the last best point as Duplicate, and
 * adds to the dashboard totals. It then appends the point, runs the analysis and refreshes
 * MainActivity. stopGPSCapture nulls the listeners and the manager so that a later
 * startGPSListener can register again. When RM_Profile holds mock locations, startGPS registers
 * nothing and fakeLocation returns mock points.
 */
package send.FunctionsManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import battery.BatteryAssistant;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import events.core.RasEvents;

import java.util.Date;
import java.util.Iterator;

import math.DistanceOperations;

import routes.core.RasRoutes;

import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.FunctionsManager.gps_analysis.GPSAnalysisDashboard;
import send.gps.LocationRM;

import services.new_system.RMService;

import threads.RasThreadsManager;

public class GPSEngine {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GPSEngine instance;

    public ProgressDialog waitingGPSProgressDialog;
    /**
     * Set together with pointGettedNow to the newest point in gpsIterations, so after each call
     * both refer to the same object; the provider-disabled handler and clean null it.
     */
    public LocationRM previousPointGetted = null;
    /**
     * Last point whose provider string is "network"; only clean resets it, so it survives a
     * provider being disabled.
     */
    public LocationRM lastNetworkPoint = null;
    public LocationRM pointGettedNow = null;

    private int satelliteCount = -1;
    /**
     * Interval in seconds. It is multiplied by 1000 for the listeners' minimum update time and for
     * the polling task's sleep, so 5 gives 5000 ms.
     */
    private int captureGPSPointEvery = 1;

    public LocationManager locManagerGPS;
    private LocationListener locListenerGPS, locListenerNetwork;

    /**
     * Mirrors whether the GPS provider was last seen off, so the polling task runs each enable or
     * disable handler once per change rather than on every pass.
     */
    public boolean gpsTurnOff = false;

    public AsyncTask<Integer, Integer, Integer> gpsStartThread;

    public final String gpsLocationStrategy = "locationListener";
    /**
     * Compared as the string "true" in gpsIterations to decide whether a long run of duplicates
     * stops capture.
     */
    public String pauseGPSOnStops = "false";
    /**
     * When set, the next fix from the GPS listener (not the network one) shows a found-GPS toast
     * after a 1.5 s pause and clears the flag.
     */
    public boolean gpsRequest = false;
    /**
     * Lets each listener switch the icon to state 1 only on the first fix after the flag was
     * cleared; start, enable, disable and stop all clear it.
     */
    boolean gpsIconActivated = false;

    /**
     * Protected so that callers go through getInstance rather than building a second engine.
     */
    protected GPSEngine() {
    }

    public static GPSEngine getInstance() {
        if (instance == null) {
            instance = new GPSEngine();
        }
        return instance;
    }

    /**
     * Registers through RMService's context rather than the argument, and registers nothing while
     * any mock location is configured, so mock mode never receives real fixes.
     */
    public void startGPS(Context context) {

        if(RM_Profile.getInstance().getMockLocations().size()>0){
            return;
        }
        startGPSListener(RMService.getInstance());
    }

    public void startGPSListener(Context context) {

        // Refreshes the pending-to-send counts of route points and events from storage before
        // capture begins.
        GPSAnalysis.getInstance().pointsSavedInSQLite = RasRoutes.getInstance().countPendingToSendRoutePoints();
        RasEvents.getInstance().eventsSavedInSQLite = RasEvents.getInstance().countPendingToSendEvents();


        try {
            //Se pone como variable de icono para que la accien no se repita en eventos de que no haya cobertura y luego vuelva a recuperarse
            MainActivity.getInstance().statusInfo.setchangeImageGPS(2);
            // Cleared so that the first fix after start switches the icon from state 2 to state 1.
            gpsIconActivated = false;
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }

        // Registers only when both the listener and the manager are null, so repeated calls don't
        // stack duplicate listeners; stopGPSCapture restores that state.
        if (locListenerGPS == null && locManagerGPS==null) {

            locManagerGPS = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            locListenerGPS = new LocationListener() {

                @Override
                public void onLocationChanged(Location arg0) {
                    Date date = new Date(arg0.getTime());
                    RmDebug.Log("BraGPSEngineTest", "GPS Provider: " + arg0.getProvider() + " ,Time: " + date + " ,Lat: " + arg0.getLatitude() + " ,Long: " + arg0.getLongitude() + " ,Accu: " + arg0.getAccuracy() +" ,Bearing: " + arg0.getBearing() + ", Speed: " + arg0.getSpeed() );
                    if(gpsRequest){
                        try {
                            // This pause runs inside the location callback, so the fix is
                            // processed 1.5 s later than it arrived.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(RMService.getInstance(), "GPS encontrado.", Toast.LENGTH_SHORT).show();
                        gpsRequest = false;
                    }
                    if(!gpsIconActivated) {
                        try {
                            //Se pone como variable de icono para que la accien no se repita en eventos de que no haya cobertura y luego vuelva a recuperarse
                            MainActivity.getInstance().statusInfo.setchangeImageGPS(1);
                            gpsIconActivated = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                        }
                    }
                    gpsIterations(arg0);
                }

                @Override
                public void onProviderDisabled(String arg0) {
                    actionsWhenProviderIsDisabled();
                }

                @Override
                public void onProviderEnabled(String arg0) {
                    actionsWhenProviderIsEnabled();
                }

                @Override
                public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

                }
            };

            // Same handling as the GPS listener except for the gpsRequest toast; both feed the
            // same gpsIterations, so network and GPS fixes mix in one point stream.
            locListenerNetwork = new LocationListener() {

                @Override
                public void onLocationChanged(Location arg0) {
                    Date date = new Date(arg0.getTime());
                    RmDebug.Log("BraGPSEngineTest", "GPS Provider: " + arg0.getProvider() + " ,Time: " + date + " ,Lat: " + arg0.getLatitude() + " ,Long: " + arg0.getLongitude() + " ,Accu: " + arg0.getAccuracy() +" ,Bearing: " + arg0.getBearing() + ", Speed: " + arg0.getSpeed() );
                    if(!gpsIconActivated) {
                        try {
                            //Se pone como variable de icono para que la accien no se repita en eventos de que no haya cobertura y luego vuelva a recuperarse
                            MainActivity.getInstance().statusInfo.setchangeImageGPS(1);
                            gpsIconActivated = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                        }
                    }
                    gpsIterations(arg0);
                }

                @Override
                public void onProviderDisabled(String arg0) {
                    actionsWhenProviderIsDisabled();
                }

                @Override
                public void onProviderEnabled(String arg0) {
                    actionsWhenProviderIsEnabled();
                }

                @Override
                public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

                }
            };


            // satelliteCount stays -1 until the first fix or satellite-status event. Each event resets
            // it to 0 and counts the satellites in the latest status, so it is 0 when the status
            // is null. Every real point is stamped with this value.
            GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    try {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_FIRST_FIX:
                                if (locManagerGPS != null) {
                                    // Passing null makes the manager allocate a fresh GpsStatus to
                                    // read from.
                                    GpsStatus gpsStatus = locManagerGPS.getGpsStatus(null);
                                    satelliteCount = 0;
                                    if (gpsStatus != null) {
                                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                                        Iterator<GpsSatellite> satellitesIterator = satellites.iterator();
                                        while (satellitesIterator.hasNext()) {
                                            GpsSatellite gSatellite = satellitesIterator.next();
                                            // Counts every satellite the iterator yields, with no
                                            // filter on whether it was used in the fix.
                                            satelliteCount++;
                                        }
                                    }
                                }
                                break;
                            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                if (locManagerGPS != null) {
                                    GpsStatus gpsStatus = locManagerGPS.getGpsStatus(null);
                                    satelliteCount = 0;
                                    if (gpsStatus != null) {
                                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                                        Iterator<GpsSatellite> satellitesIterator = satellites.iterator();
                                        while (satellitesIterator.hasNext()) {
                                            GpsSatellite gSatellite = satellitesIterator.next();
                                            satelliteCount++;
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                    }
                }
            };


            // A minimum distance of 0 means only the time interval throttles updates. With
            // captureGPSPointEvery at 1, fixes are requested every 1000 ms.
            locManagerGPS.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    captureGPSPointEveryMillis(), 0, locListenerGPS);
            locManagerGPS.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    captureGPSPointEveryMillis(), 0, locListenerNetwork);

            RmDebug.Log("GPSEngineTest", "Se inicia el listener: " + new Date());

            // This listener is held only in a local variable, so stopGPSCapture has no reference
            // to it.
            locManagerGPS.addGpsStatusListener(gpsStatusListener);
        }
    }

    /**
     * Runs from either listener or from the polling task when GPS comes back. The UI reset and the
     * state change sit in separate try blocks, so an unavailable MainActivity can't stop
     * gpsTurnOff being cleared.
     */
    public void actionsWhenProviderIsEnabled() {
        //Se pone como variable de icono para que la accien no se repita en eventos de que no haya cobertura y luego vuelva a recuperarse
        try {
            MainActivity.getInstance().statusInfo.setchangeImageGPS(2);
            gpsIconActivated = false;
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }

        // Kept outside both try blocks so the polling task sees the provider as on even if event
        // saving or UI calls throw.
        gpsTurnOff = false;
        try {
            RM_Profile.getInstance().systemEvent.getEventGpsOn().saveEvent("");
            MainActivity.getInstance().statusInfo.setchangeImageGPS(1);
            MainActivity.getInstance().changeStatusButtons(true);
            Toast.makeText(MainActivity.getInstance().getApplicationContext(), RM_Decoder.getInstance().getStringFromResources(R.string.gpsActivate), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
    }

    /**
     * Runs from a listener or the polling task when a provider goes off. It records a GPS-off
     * event, then drops the current, previous and best points so the next fix is not compared
     * against a stale position.
     */
    public void actionsWhenProviderIsDisabled(){
        //Se pone como variable de icono para que la accien no se repita en eventos de que no haya cobertura y luego vuelva a recuperarse
        gpsIconActivated = false;
        try {
            // Set before the event save and toast, so a failure there still leaves the flag true
            // and the polling task won't repeat this handler.
            gpsTurnOff = true;
            RM_Profile.getInstance().systemEvent.getEventGpsOff().saveEvent("");
            Toast.makeText(MainActivity.getInstance().getApplicationContext(), RM_Decoder.getInstance().getStringFromResources(R.string.you_must_turn_on_your_gps_device), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }

        try {
            // With no best point, the next fix skips the duplicate test in gpsIterations and
            // counts as a new position.
            GPSAnalysis.getInstance().lastBestPoint = null; //reset bestPoint
            pointGettedNow = null;
            previousPointGetted = null;
            MainActivity.getInstance().statusInfo.setchangeImageGPS(0);
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
    }

    public int captureGPSPointEveryMillis() {
        return (captureGPSPointEvery * 1000);
    }

    /**
     * Builds a placeholder point at latitude and longitude 0 with current time and battery. A mock
     * configuration takes priority, an empty id becomes "99", and a null id stays null because the
     * empty-string test fails for it.
     */
    public LocationRM fakeLocation(String routeEventId) {
        RmDebug.Log("MINOR845 GPSEngine", "fakeLocation  en GPSEngine   ......   000000000 el problema quien lo invoca: ?");

        if(RM_Profile.getInstance().getMockLocations().size()>0){
            return mockLocation(routeEventId);
        }

        if ("".equals(routeEventId)) {
            routeEventId = "99";
        }

        LocationRM auxPoint = new LocationRM();
        auxPoint.setRouteEventId(routeEventId);
        auxPoint.setAccuracy(0);
        auxPoint.setAltitude(0);
        auxPoint.setBearing(0);
        auxPoint.setLatitude(0);
        auxPoint.setLongitude(0);
        auxPoint.setProvider("RM_GPS_Engine");
        auxPoint.setSpeed(0);
        auxPoint.setCalculatedSpeed("0.0");
        auxPoint.setTime(System.currentTimeMillis());
        auxPoint.setLevelBatt(BatteryAssistant.getInstance().getBatteryPercentage(RMService.getInstance()));
        auxPoint.setSatellites(0);
        auxPoint.setKindOfPoint("FAKE");
        return auxPoint;
    }

    /**
     * Always uses the first configured mock entry, so callers must ensure the list is non-empty;
     * get(0) on an empty list throws. Latitude and longitude strings that don't parse make
     * parseDouble throw before any point is built.
     */
    public LocationRM mockLocation(String routeEventId){
        String latDec = RM_Profile.getInstance().getMockLocations().get(0).getLat();  //utiliza el primer punto de la lista
        String lonDec = RM_Profile.getInstance().getMockLocations().get(0).getLon();

        double lat = Double.parseDouble(latDec);
        double lon = Double.parseDouble(lonDec);

        if ("".equals(routeEventId)) {
            routeEventId = "99";
        }

        LocationRM auxPoint = new LocationRM();
        auxPoint.setRouteEventId(routeEventId);
        auxPoint.setAccuracy(0);
        auxPoint.setAltitude(0);
        auxPoint.setBearing(0);
        auxPoint.setLatitude(lat);
        auxPoint.setLongitude(lon);
        auxPoint.setProvider("RM_GPS_Engine");
        auxPoint.setSpeed(0);
        auxPoint.setCalculatedSpeed("0.0");
        auxPoint.setTime(System.currentTimeMillis());
        auxPoint.setLevelBatt(BatteryAssistant.getInstance().getBatteryPercentage(RMService.getInstance()));
        auxPoint.setSatellites(0);
        auxPoint.setKindOfPoint("MOCK");
        return auxPoint;
    }

    /**
     * Resets point history without touching listeners. Unlike the disabled handler it also drops
     * lastNetworkPoint.
     */
    public void clean() {
        GPSAnalysis.getInstance().lastBestPoint = null;
        lastNetworkPoint = null;
        pointGettedNow = null;
        previousPointGetted = null;
    }

    /**
     * Unregisters both listeners and cancels the polling task. The icon goes to state 0 before
     * removal so the UI reflects the stop even if removal throws.
     */
    public void stopGPSCapture() {

        RmDebug.Log("GPSEngineTest", "GPS Stopped: " + new Date());

        boolean remover = false;
        try {
            //Se pone como variable de icono para que la accien no se repita en eventos de que no haya cobertura y luego vuelva a recuperarse
            MainActivity.getInstance().statusInfo.setchangeImageGPS(0);
            gpsIconActivated = false;
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
        if (locListenerGPS != null) {
            locManagerGPS.removeUpdates(locListenerGPS);
            remover = true;
        }
        if (locListenerNetwork != null) {
            locManagerGPS.removeUpdates(locListenerNetwork);
            remover = true;
        }
        // The three fields are nulled only when at least one listener existed, which returns the
        // engine to the state startGPSListener checks before registering.
        if (remover) {
            locListenerGPS = null;
            locListenerNetwork = null;
            locManagerGPS = null;
        }
        // cancel(true) interrupts a task sleeping in doInBackground, and its loop ends on
        // isCancelled.
        if (gpsStartThread != null && !gpsStartThread.isCancelled()) {
            gpsStartThread.cancel(true);
            gpsStartThread = null;
        }

    }

    /**
     * The polling task reads the field on each sleep and picks up a new value at once. Registered
     * listeners keep the interval they were given until the next registration.
     */
    public void setCaptureGPSPointEvery(int time) {
        captureGPSPointEvery = time;
    }

    public int getCaptureGPSPointEvery() {
        return captureGPSPointEvery;
    }

    /**
     * Synchronized on the engine so fixes arriving from listener callbacks and from the polling
     * thread don't interleave their updates to the shared point fields and GPSAnalysis. Every step
     * runs inside one try block, so any exception abandons the rest of that point's processing.
     */
    public synchronized void gpsIterations(Location specificGPSProviderPoint) {

        // On the 61st consecutive duplicate with pausing enabled, the counter resets and capture
        // stops. The point in hand is still built and processed below.
        if(GPSAnalysis.getInstance().duplicatesCounter > 60 && pauseGPSOnStops.equals("true")){     //Pausa el GPS cuando llevamos mas de 60 puntos en la misma posición
            GPSAnalysis.getInstance().duplicatesCounter = 0;            //Reseteamos el contador de duplicados
            getInstance().stopGPSCapture();
        }

        try {
            LocationRM newPoint = new LocationRM();
            newPoint.setLocation(specificGPSProviderPoint);
            newPoint.setAccuracy(specificGPSProviderPoint.getAccuracy());
            newPoint.setAltitude(specificGPSProviderPoint.getAltitude());
            newPoint.setBearing(specificGPSProviderPoint.getBearing());
            newPoint.setLatitude(specificGPSProviderPoint.getLatitude());
            newPoint.setLongitude(specificGPSProviderPoint.getLongitude());
            newPoint.setProvider(specificGPSProviderPoint.getProvider());
            newPoint.setSpeed(specificGPSProviderPoint.getSpeed());
            newPoint.setTime(specificGPSProviderPoint.getTime());
            newPoint.setLevelBatt(BatteryAssistant.getInstance().getBatteryPercentage(RMService.getInstance()));
            // May be -1 if no satellite status has arrived yet, or 0 if the last status was empty.
            newPoint.setSatellites(satelliteCount);
            newPoint.setKindOfPoint("REAL");

            // The comparison baseline is the best point GPSAnalysis chose, not the previous raw
            // fix.
            LocationRM bestPoint = GPSAnalysis.getInstance().lastBestPoint;

            if (bestPoint != null) {
                RmDebug.Log("GPSEngine", "El ultimo punto no es nulo");

                //Calcular la distancia entre mismos puntos es 0.
                double limitDecimal = Math.pow( 10, 6);
                // Coordinates are truncated toward zero to six decimals through an int cast, so
                // 40.1234567 becomes 40123456.7, then 40123456, then 40.123456. At 180 degrees the
                // scaled value is 180000000, which still fits in an int.
                double lastLat = bestPoint.getLatitude();
                double lastLat2 = (int)(limitDecimal * lastLat) / limitDecimal;
                double lastLon = bestPoint.getLongitude();
                double lastLon2 = (int)(limitDecimal * lastLon) / limitDecimal;

                double pointLatReal = specificGPSProviderPoint.getLatitude();
                pointLatReal = (int)(limitDecimal * pointLatReal) / limitDecimal;
                double pointLonReal = specificGPSProviderPoint.getLongitude();
                pointLonReal = (int)(limitDecimal * pointLonReal) / limitDecimal;

                // The helper's result is multiplied by 1000 before the comparison against 10
                // below.
                double distance = (DistanceOperations.getInstance().getDistanceBetweenTwoLocations(lastLat2, lastLon2, pointLatReal, pointLonReal))*1000;
                RmDebug.Log("GPSEngine", "Distancia entre punto actual y el bestPoint " + distance);

                // if best point is null then there isn't other point, then the actual point is the first point and it has to be saved.
                if ((lastLat2 == pointLatReal  && lastLon2 == pointLonReal) || distance < 10) { //Varios puntos llegados en menos de 10+metros
                    newPoint.setKindOfPoint("Duplicate");
                    GPSAnalysis.getInstance().duplicatesCounter++;
                }else{
                    GPSAnalysis.getInstance().duplicatesCounter = 0;
                }

            }
            // Dashboard totals advance only when a previous point exists, so the first fix after
            // start, disable or clean adds nothing.
            if(pointGettedNow !=null) {
                GPSAnalysisDashboard.getInstance().traveledDistance += DistanceOperations.getInstance().getDistanceBetweenTwoLocations(pointGettedNow, newPoint);
                // Milliseconds are integer-divided to whole seconds before the absolute value, so
                // a 2500 ms gap adds 2.
                GPSAnalysisDashboard.getInstance().elapsedTime += Math.abs((System.currentTimeMillis() - GPSAnalysisDashboard.getInstance().lastDateGPSCapturedInMilliseconds)/1000); //Suma absoluta desde que se capturo el anterior punto
                GPSAnalysisDashboard.getInstance().lastDateGPSCapturedInMilliseconds = System.currentTimeMillis();
                // The raw absolute difference is stored without wrapping, so bearings of 350 and
                // 10 give 340.
                GPSAnalysisDashboard.getInstance().bearingComparison = Math.abs(specificGPSProviderPoint.getBearing() - pointGettedNow.getBearing());
            }
            pointGettedNow = newPoint;
            previousPointGetted = newPoint;

            // Every processed point is appended here, duplicates included, before the analysis
            // runs over the list.
            GPSAnalysis.getInstance().points.add(newPoint);

                // Analysis failures are caught on their own so that network tracking and the UI
                // refresh still happen for this point.
                try {
                    GPSAnalysis.getInstance().analyzeAndProccessGPS();
                } catch (Exception e) {
                    e.printStackTrace();
                    RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                }


            //Guardar el ultimo punto de Network
            if (newPoint.getProvider().equals("network")) {
                // The provider is compared case-sensitively to "network". GPS-listener and polled
                // points leave this field unchanged.
                lastNetworkPoint = newPoint;
            }


            try {

                MainActivity.getInstance().changeInfoBuffer();
                // Sets the icon to state 1 on every processed point, independent of the
                // gpsIconActivated guard the listeners use.
                MainActivity.getInstance().statusInfo.setchangeImageGPS(1);
                MainActivity.getInstance().statusInfo.updateGPSDate();
                MainActivity.getInstance().statusInfo.updateInertia();
            } catch (Exception e) {
                e.printStackTrace();
                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
    }

    /**
     * gettingSignal must be true before the task starts, or its first pass could end the loop. An
     * existing task is cancelled and nulled first, because createAsyncTask builds a new task only
     * when the field is null.
     */
    public void startGPSThread() {

        RM_Profile.getInstance().gettingSignal = true;

        if (gpsStartThread != null) {
            gpsStartThread.cancel(true);
            gpsStartThread = null;
        }

        createAsyncTask();

        RasThreadsManager.getInstance().executeRasThread(gpsStartThread);

    }

    /**
     * Builds the polling task in gpsStartThread without starting it; startGPSThread runs it. The
     * task leaves locManagerGPS alone.
     */
    public void createAsyncTask() {
        // A task already held here is kept as is, so calling this twice without startGPSThread in
        // between builds only one task.
        if (gpsStartThread == null) {
            gpsStartThread = new AsyncTask<Integer, Integer, Integer>() {

                // Cleared by onCancelled and by the stop condition at the bottom of the loop;
                // either clearing ends the while loop.
                boolean isRunning = true;

                @Override
                protected void onCancelled() {
                    isRunning = false;
                }

                @Override
                protected Integer doInBackground(Integer... params) {
                    while (isRunning && !isCancelled()) {
                        RmDebug.Log("GPSEngine", "Iteracion de hilo de puntos GPS mediante AsyncTask");
                        Location iterationLocationFromGPSProvider;

                        try {

                            // The manager is fetched again on every pass into a local, so the field
                            // stays null after stopGPSCapture and startGPSListener can register again.
                            LocationManager locManager = (LocationManager) RMService.getInstance().getSystemService(Context.LOCATION_SERVICE);

                            // Compares the provider state with gpsTurnOff, so the enable or
                            // disable handler runs only when the two disagree, once per
                            // transition.
                            if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                if(gpsTurnOff){
                                    actionsWhenProviderIsEnabled();
                                }

                            }else{
                                if(!gpsTurnOff){
                                    actionsWhenProviderIsDisabled();
                                }
                            }

                            if (locManager != null) {
                                // The cached last-known fix is fed in on each pass. While the
                                // cache doesn't change, the same coordinates repeat and are marked
                                // Duplicate.
                                iterationLocationFromGPSProvider = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                                gpsIterations(iterationLocationFromGPSProvider);
                            }

                            try {
                                // cancel(true) interrupts this sleep. The exception is logged
                                // here, and the loop then ends through isCancelled.
                                Thread.sleep(captureGPSPointEvery * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                                RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                            // Skips the stop check below. When the failure came before the sleep,
                            // the next pass starts with no delay.
                            continue;
                        }
                        // The loop keeps polling while either functions are started or a signal is
                        // still being sought. It ends only when both flags are false.
                        if (FunctionsManager.getInstance().isStartFunctions || RM_Profile.getInstance().gettingSignal) {
                            RmDebug.Log("GPSEngine", "No se cumple porque");
                            RmDebug.Log("GPSEngine", "isStartFunctions " + FunctionsManager.getInstance().isStartFunctions);
                            RmDebug.Log("GPSEngine", "gettingSignal " + RM_Profile.getInstance().gettingSignal);
                        } else {
                            RmDebug.Log("GPSEngine", "Se ha terminado un hilo de GPS");
                            isRunning = false;
                            cancel(true);
                        }
                    }
                    return null;
                }
            };
        }
    }

    /**
     * Looks the location service up and logs the state of both providers before startGPS
     * registers. The manager stays local: startGPSListener registers the listeners only while
     * locManagerGPS is null.
     */
    public void createLocationManager() {
        LocationManager locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
        RmDebug.Log("GPSEngineTest", "GPS: " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) + ", red: " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
