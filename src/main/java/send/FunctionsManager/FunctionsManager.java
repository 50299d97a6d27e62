package send.FunctionsManager;

import alarm.RasAlarm;

import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenlarel.routeassistant2.MainActivity;

import complements.ScreensAndDevices;
import complements.encoding.RM_Encoder;

import debug.RasDebug;
import debug.RmDebug;

import events.core.RasEvents;

import java.util.HashMap;

import math.DistanceOperations;
import math.TimeOperations;

import online.connections.ConnectionSocket;
import online.connections.ConnectionUtilities;
import online.connections.web_services.ConnectionWebService;

import routes.core.RasRoutes;

import send.FunctionsManager.gps_analysis.GPSAnalysis;

import services.new_system.RMService;

import threads.RasThreadsManager;

public class FunctionsManager extends AsyncTask<String, String, String> {

    private ConnectionSocket conn;

    private static FunctionsManager singletonInstance;
    private boolean sendingRouteData = false;
    private boolean sendingEventsData = false;
    /**
     * Counts started iterations since the last acknowledged route batch.
     */
    private int countTimesBeforeSendData = 0;
    private int pointsQuantityToSend = 5;
    private int eventsQuantityToSend = 5;
    public boolean sendingLastData = false; // Forzará el envio de todos los datos
    public boolean isStartFunctions = false;
    /**
     * Waits in milliseconds before and after functions are started.
     */
    public int delayFunctionsNoStarted = 6000;
    public int delayFunctionsStarted = 10000;

    protected FunctionsManager() {
        // Exists only to defeat instantiation.
    }

    public static FunctionsManager getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new FunctionsManager();
        }
        return singletonInstance;
    }

    @Override
    protected String doInBackground(String... params) {

        // The loop ends once the task is cancelled; an interrupted wait ends it at once.
        while (!isCancelled()) {
            //-Obtener localizacion general si se pierde la perspectiva-

            try {

                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(RMService.getInstance());
                // The success callback runs later on the main thread, not inside this loop. A new
                // lookup is requested on every iteration, even before functions are started.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {

                                // Fused location is only used to wake GPS when the GPS listener is
                                // absent and an earlier best point exists to measure against.
                                if (GPSEngine.getInstance().locManagerGPS == null &&
                                        GPSAnalysis.getInstance().lastBestPoint != null) {
                                    if (location != null) {

                                        float distanceFromLastTwoLocation = DistanceOperations.getInstance().getDistanceBetweenTwoLocations(location, GPSAnalysis.getInstance().lastBestPoint);

                                        // Si no se puede consultar el estado del boton, se asume que impide levantar el GPS
                                        boolean buttonStopsGPS = true;
                                        try {
                                            buttonStopsGPS = (MainActivity.getInstance().stateButtonHasStoppedGPS() != null);
                                            if (buttonStopsGPS)
                                                RmDebug.Log("MINOR4545 FunctionsManager", "No es posible levantar el hilo GPS desde fused location porque un boton lo impide");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The restart needs both a jump of more than 100 (as
                                        // returned by getDistanceBetweenTwoLocations) between the
                                        // fused fix and the last best point and a readable button
                                        // state that does not block GPS. Because buttonStopsGPS starts true, an
                                        // exception reading the button leaves GPS stopped.
                                        if (distanceFromLastTwoLocation > 100 && !buttonStopsGPS) {
                                            RmDebug.Log("MINOR4545 FunctionsManager", "Se ha despertado el GPS desde la FusedLocation, en FunctionsManager");
                                            RmDebug.Log("MINOR845 GPSEngine", "Intentando iniciar una instancia del listener......6666666");
                                            GPSEngine.getInstance().startGPS(RMService.getInstance());
                                        }

                                    }
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Until functions are started, each iteration only checks fused location and then
            // waits 6 s.
            if (!isStartFunctions) {
                try {
                    Thread.currentThread().sleep(delayFunctionsNoStarted);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {

                try {
                    RasAlarm.getInstance().alarmActions();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                //---Verificar leyendo ras.debug-------------------------------------------------------
                try {
                    if (RasDebug.getInstance().timeSinceRasDebugWasReaded == 0) {
                        boolean v = ConnectionWebService.getInstance().webservicesActivate;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if (GPSEngine.getInstance().pointGettedNow != null) {
                        long differenceWithNow = 120; // No mas de dos minutos sin puntos
                        long timeDifferenceNow = System.currentTimeMillis() - GPSEngine.getInstance().pointGettedNow.getTime();
                        long secondasDifferenceNow = timeDifferenceNow / 1000;

                        // Integer division truncates, so 120.9 s counts as 120 and a fake point is
                        // injected only from 121 s without a real one.
                        if (secondasDifferenceNow > differenceWithNow) {
                            RmDebug.Log("BraGPSEngineFake", "Mas de dos minutos sin nuevos puntos");
                            // The fake point replaces both the current and the last best point and
                            // is queued for sending, so the server keeps receiving points while
                            // the device gives none.
                            GPSEngine.getInstance().pointGettedNow = GPSEngine.getInstance().fakeLocation("99");
                            GPSAnalysis.getInstance().lastBestPoint = GPSEngine.getInstance().pointGettedNow;
                            GPSAnalysis.getInstance().savePointToSend(GPSAnalysis.getInstance().lastBestPoint);
                            GPSAnalysis.getInstance().analyzeAndProccessGPS();

                        }
                    } else {
                        RmDebug.Log("BraGPSEngineFake", "No hay puntos");
                        // With no point at all, the fake point is only queued; the GPS analysis is
                        // not run on this path.
                        GPSEngine.getInstance().pointGettedNow = GPSEngine.getInstance().fakeLocation("99");
                        GPSAnalysis.getInstance().lastBestPoint = GPSEngine.getInstance().pointGettedNow;
                        GPSAnalysis.getInstance().savePointToSend(GPSAnalysis.getInstance().lastBestPoint);

                    }
                } catch (Exception e) {
                    RmDebug.Log("MINOR845 GPSEngine", "FuncionsManager en el doInBackground  se cae por aqui- ");
                    e.printStackTrace();
                }

                //---Enviar datos al servidor----------------------------------------------------------------------
                // Solo enviar datos cuando:
                // 1. Este la fl´g para enviar todos los datos pendientes
                // 2. Ocurran dos accciones juntas:
                // 2.1 Pasen 12 iteraciones
                // 2.2 El GPS guarde mas de tres copias del mismo punto
                // 3. Cuando los puntos guardados en la base de datos sean 9 o mas
                // 4. Cuando haya eventos pendientes de envio
                try {

                    //Esperar que todo se procese
                    try {
                        // Together with the work above, one started iteration lasts at least 10 s
                        // normally, or 3 s when a full flush is requested.
                        Thread.currentThread().sleep(sendingLastData ? 3000 : delayFunctionsStarted);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }

                    countTimesBeforeSendData += 1;
                    int eventsCount = 0;
                    try {
                        eventsCount = RasEvents.getInstance().countPendingToSendEvents();
                        RasEvents.getInstance().eventsSavedInSQLite = eventsCount;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    int iterationsBeforeSend = 12;
                    // countTimesBeforeSendData is reset only when a route batch is acknowledged.
                    // Once it reaches 12 it stays there, so from then on every iteration with more
                    // than 3 duplicates sends. The points and events conditions send regardless of
                    // the counter.
                    if (sendingLastData || (countTimesBeforeSendData >= iterationsBeforeSend && GPSAnalysis.getInstance().duplicatesCounter > 3) || GPSAnalysis.getInstance().pointsSavedInSQLite >= 9 || eventsCount > 0) {
                        sendData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (!ScreensAndDevices.getInstance().isScreenOn(RMService.getInstance())) {
                        RmDebug.Log("FunctionsManager MINOR4545", "La pantalla fue apagada");


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    /**
     * Android runs an AsyncTask instance only once, so a cancelled instance is replaced by a new
     * one that takes over its settings and flags; getInstance returns it from then on.
     */
    public void startSelf()
    {
        FunctionsManager t = getInstance();
        if (t.isCancelled()) {
            singletonInstance = new FunctionsManager();
            singletonInstance.sendingLastData = t.sendingLastData;
            singletonInstance.isStartFunctions = t.isStartFunctions;
            singletonInstance.delayFunctionsNoStarted = t.delayFunctionsNoStarted;
            singletonInstance.delayFunctionsStarted = t.delayFunctionsStarted;
            t = singletonInstance;
        }
        RasThreadsManager.getInstance().executeRasThreadWithStringType(t, null);
    }

    public void stopSelf()
    {


        // Cancels the shared instance with interruption allowed, which ends its loop; the fields
        // keep their values for the task startSelf makes next.
        getInstance().cancel(true);
    }

    // Envio de Datos------------------------------------------------------------------------------

    public void sendData() {
        if (ConnectionUtilities.getInstance().isNetworkAvailable()) {
            RmDebug.Log("MINOR4545 FunctionsManager", "Internet Disponible");

            //Obtener un puerto de coneccion o especificar otro diferente, mediante esta condicional verificamos si se esta enviando datos de rutas
            // entonces se mantiene la coneccion a traves del puerto utilizado o sino simplemente se ontiene una nueva.

            try {
                // While a route batch is in progress the current connection is kept; otherwise the
                // second entry of the activity's connection list is taken.
                if (!sendingRouteData)
                    conn = (ConnectionSocket) MainActivity.getInstance().getConns().get(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Ahora si investigamos si hay acceso al puerto:
            if (conn != null) {
                if(conn.checkConnection()) {

                    // Events go first. sendEventsData runs to completion and clears its flag, so
                    // routes are sent afterwards in the same call.
                    if (!sendingEventsData)
                        sendEventsData();
                    if (!sendingRouteData)
                        if (!sendingEventsData)
                            sendRouteData();
                }else{
                    RmDebug.Log("FunctionsManager", "No hay acceso a los servidores de recepcion de datos");

                }
            }

        } else {
            RmDebug.Log("FunctionsManager", "Internet No Disponible");
        }

    }

    public void sendRouteData() {

        sendingRouteData = true;
        int loopTest = 1;
        int timeWithoutNewEvents = 6;

        while (loopTest != 0) {
            if (timeWithoutNewEvents >= 6) {
                pointsQuantityToSend = 5;
            }
            // Set by an acknowledgement, or by an "ER" that narrows a batch to one point a pass.
            boolean answered = false;

            try {

                if (conn.checkConnection()) {

                    Cursor crs = RasRoutes.getInstance().getRoutePointsToSendFromSQLite(pointsQuantityToSend);
                    String dataPack = createStringPack(crs, "gps_rm_plot");
                    RmDebug.Log("FunctionsManager", "String pack creado");
                    RmDebug.Log("FunctionsManager", dataPack);

                    conn.getOut().println(dataPack);

                    // Non-null seed so the read loop runs at least once.
                    String recvFromServer = "0";

                    RmDebug.Log("FunctionsManager" , "GPSAnalysis.getInstance().pointsSavedInSQLite: " + GPSAnalysis.getInstance().pointsSavedInSQLite);

                    while (recvFromServer != null) {
                        recvFromServer = conn.getIn().readLine();
                        if (recvFromServer != null) {

                            RmDebug.Log("FunctionsManager MINOR4545", "************>>> Iteracion en bucle de envio intensivo de datos: " + recvFromServer);
                            String confirm = "";
                            recvFromServer = recvFromServer.replace("\n", "");
                            // A reply shorter than two characters throws here. The outer catch
                            // then switches server and re-checks the socket before the next pass.
                            confirm = recvFromServer.substring(0, 2);
                            RmDebug.Log("FunctionsManager  MINOR4545 paquete de rutas", "confirm: " + confirm);

                            // An acknowledgement must look like "OK#SC#<ids>". Without a second
                            // field the line is ignored and reading continues until the stream
                            // returns null.
                            String[] rspPack = recvFromServer.split("#SC#");

                            //No se reciben mas datos:

                            if (confirm.equals("OK") && rspPack.length > 1) {

                                // Setting the reply to null is what ends the read loop after an
                                // acknowledgement.
                                recvFromServer = null;
                                answered = true;

                                RasRoutes.getInstance().markRouteDataAsSent(rspPack[1]);
                                countTimesBeforeSendData = 0;
                                // Cambiar ultima operacion de envio exitoso de datos:
                                try {
                                    RM_Profile.getInstance().setLastTransaction(TimeOperations.getInstance().getLocalStringDate());
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            } else {
                                if (confirm.equals("ER")) {
                                    answered = pointsQuantityToSend > 1;
                                    timeWithoutNewEvents = 0;
                                    pointsQuantityToSend = 1;
                                }
                            }

                        }

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();
                // Any failure in the pass switches to another server and re-checks the socket
                // before the next attempt.
                conn.changeServer();
                conn.checkSocket();

            }

            // Route sending repeats every 3 s while 10 or more points remain stored and each pass
            // is acknowledged or narrowed. Each pass takes at most pointsQuantityToSend points, so
            // the loop ends once the count falls below 10.
            if (GPSAnalysis.getInstance().pointsSavedInSQLite < 10 || !answered) {
                loopTest = 0;
            }

            try {
                Thread.currentThread().sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


        sendingRouteData = false;
    }

    /*
    Convierte un Cursor con los datos en un string con el formato necesario para ser enviado al servidor, ej.
    UID=1,2,3;<cabecera>#S#<dato>;PK=1#|#<dato>;PK=2#|#<dato>;PK=3#E#
     */

    private String createStringPack(Cursor crs, String tablefield) {
        String sendData = "";
        String head = "";
        String double_header = "UID=";
        String joinedPoints = "";

        if (crs.moveToFirst()) {

            head = MainActivity.getInstance().getHeader() + "#S#";

            int i = 0;
            while (i < crs.getCount()) {
                // Crear segmento para cabezera
                double_header += crs.getString(crs.getColumnIndex("id")) + ",";
                // Unir campos para enviar en string compuesto:
                joinedPoints = crs.getString(crs.getColumnIndex(tablefield)) + ";" + "PK=" + crs.getInt(0);
                if (i > 0) {
                    head += "#|#";
                }
                head += joinedPoints;
                crs.moveToNext();
                i++;


            }

            head += "#E#";
            // Drops the trailing comma, e.g. "UID=4,7," becomes "UID=4,7". With an empty cursor
            // this block is skipped and an empty string is returned.
            sendData = double_header.substring(0, double_header.length() - 1) + ";" + head;  // Eliminar last coma
        }

        // The cursor is closed on both paths, so callers must not reuse it.
        crs.close(); // Cerrar cursor

        RmDebug.Log("FunctionsManager  createStringPack PUNTOS MINOR4545 " , "result Data: " + sendData);


        return sendData;
    }

    /*
    Convierte un Cursor con los datos sobre eventos en un string con el formato necesario para ser enviado al servidor, ej.
    UID=1,2;<cabecera>#S#<gps_plot>;EVPK=1;RAS_EV=<evento>#SC#EVCODE#EQ#<codigo>#SC#DATEI#EQ#<inicio>#SC#DATEF#EQ#<fin>#|#...#E#
     */

    private String createStringPackForEvent(Cursor crs) {
        String sendData = "";
        String head = "";
        String double_header = "UID=";
        String joinedPoints = "";

        RmDebug.Log("FunctionsManager  MINOR888", "crs: " + crs.getCount());


        if (crs.moveToFirst()) {

            head = MainActivity.getInstance().getHeader() + "#S#";

            for (int i = 0; i < crs.getCount(); i++) {


                double_header += crs.getString(crs.getColumnIndex("id")) + ",";
                String eventFields = "EVPK=" + crs.getString(crs.getColumnIndex("id")) + ";" + "RAS_EV=";
                // event_id must hold an integer string; anything else throws and ends the pass
                // through the caller's catch.
                int idEvent = Integer.valueOf(crs.getString(crs.getColumnIndex("event_id")));
                eventFields += RM_Encoder.getInstance().formatIdEvent(idEvent);
                eventFields += "#SC#";
                eventFields += "EVCODE#EQ#" + crs.getString(crs.getColumnIndex("event_code"));
                eventFields += "#SC#";
                eventFields += "DATEI#EQ#" + crs.getString(crs.getColumnIndex("event_initial_date"));
                eventFields += "#SC#";
                eventFields += "DATEF#EQ#" + crs.getString(crs.getColumnIndex("event_final_date"));
                // The wizard segment is appended only when the column is neither null nor empty,
                // so an event never ends with an empty "#SC#" field.
                if (crs.getString(crs.getColumnIndex("event_wizard_plot")) != null && !crs.getString(crs.getColumnIndex("event_wizard_plot")).equals("")) {
                    eventFields += "#SC#";
                    eventFields += crs.getString(crs.getColumnIndex("event_wizard_plot"));
                }

                joinedPoints = crs.getString(crs.getColumnIndex("gps_plot")) + ";" + eventFields;

                RmDebug.Log("MINOR888 FunctionsManager", "Joined Data: " + joinedPoints);
                if (i > 0) {
                    head += "#|#";
                }
                head += joinedPoints;
                crs.moveToNext();
            }

            head += "#E#";
            sendData = double_header.substring(0, double_header.length() - 1) + ";" + head;  // Eliminar last coma
        }

        crs.close(); // Cerrar cursor
        return sendData;
    }

    /*
    Codigo para enviar informacion de eventos, similar al enviar datos pero con sus propias condiciones*/

    public void sendEventsData() {
        sendingEventsData = true;

        int loopTest = 1;
        int timeWithoutNewEvents = 6;

        while (loopTest != 0) {
            RmDebug.Log("FunctionsManager", "Iteracion en sendingEventsData");

            timeWithoutNewEvents += 1;
            // The counter starts at 6 and is incremented before the check, so the first pass
            // always asks for 5 events. After an "ER" reply it is 0, so the next five passes
            // (counter 1 to 5) ask for one event each, and the sixth goes back to 5.
            if (timeWithoutNewEvents >= 6) {
                eventsQuantityToSend = 5;
            }
            // Set by an acknowledgement, or by an "ER" that narrows a batch to one event a pass.
            boolean answered = false;


            try {

                if (conn.checkConnection()) {

                    Cursor crs = RasEvents.getInstance().getEventsPointsToSendFromSQLite(eventsQuantityToSend);
                    String dataPack = createStringPackForEvent(crs);

                    conn.getOut().println(dataPack);
                    String recvFromServer = "0";


                    while (recvFromServer != null) {
                        recvFromServer = conn.getIn().readLine();
                        if (recvFromServer != null) {
                            String confirm = "";
                            recvFromServer = recvFromServer.replace("\n", "");

                            confirm = recvFromServer.substring(0, 2);
                            String[] rspPack = recvFromServer.split("#SC#");

                            //No se reciben mas datos:

                            if (confirm.equals("OK") && rspPack.length > 1) {

                                recvFromServer = null;
                                answered = true;
                                RasEvents.getInstance().markEventsDataAsSent(rspPack[1]);

                                // Cambiar ultima operacion de envio exitoso de datos:
                                try {
                                    RM_Profile.getInstance().setLastTransaction(TimeOperations.getInstance().getLocalStringDate());
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            } else {
                                if (confirm.equals("ER")) {
                                    answered = eventsQuantityToSend > 1;
                                    timeWithoutNewEvents = 0;
                                    eventsQuantityToSend = 1;
                                }
                            }

                        }

                    }

                }


            } catch (Exception e) {

                e.printStackTrace();
                RmDebug.Log("FunctionsManager  MINOR4545", "Obligando a Cambiar de puerto de coneccion");
                conn.changeServer();
                conn.checkSocket();

            }

            // Event sending repeats every second until no pending events remain or a pass is
            // neither acknowledged nor narrowed; the next round of doInBackground tries again.
            if (RasEvents.getInstance().countPendingToSendEvents() == 0 || !answered) {
                loopTest = 0;
            }

            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


        sendingEventsData = false;
    }

    public String webserviceSendDataTest(String dataPack) {
        String response = "";
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("dataPack", dataPack);
        response = ConnectionWebService.getInstance().sendPostRequest("RasServer/receivePackData", hm);
        RmDebug.Log("FunctionsManager", "Webserver responde : " + response);

        // Maps the web service answer to the same "OK#SC#" / "ER…" prefixes that the socket
        // replies use.
        return response.equals("ok") ? "OK#SC#" : "ERROR#SC#";

    }
}
