package com.fenlarel.routeassistant2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import events.core.RasEvents;
import routes.core.RasRoutes;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import services.new_system.RMService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13, 15, 6 and 7 on real fixes (a profile without mockGPS and without the mileage dialog): the
 * GPS wait ends on a fix or on the no-GPS dialog, fixes become route points in ras_routes_0 that reach the data socket and
 * are marked sent, a turn at speed closes a pack, an event the server refuses holds no route point
 * back, the provider going off and on gives the GPS events and toasts, ending work with
 * data pending asks to wait for it (all sent before the wait ends) or to end at once, and the route
 * loop stops once fewer than ten points remain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.GpsStatusShadow.class)
public class RouteTrackingTest {
    static int fixes = 0;
    static final String REFUSE_GPS_OFF = "create trigger rmstub.test_refuse_gps_off before insert on rmstub.pack for each row "
            + "begin if new.line like '%RAS_EV=0006%' then signal sqlstate '45000' set message_text = 'refused'; end if; end";

    @Test
    public void fixesAreStoredSentAndDrainedAtTheEnd() throws Exception {
        AppDriver.serveProfile("(?s)<mockGPS>.*?</mockGPS>", "", "<numar/><function_value/>", "",
                "<delayFunctionsNoStarted>\\d+<", "<delayFunctionsNoStarted>300<",
                "<delayFunctionsStarted>\\d+<", "<delayFunctionsStarted>500<");
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now
        int before = AppDriver.lastPackId();

        AppDriver.tapMenu(R.id.functionOption);
        assertEquals("Obteniendo Señal GPS", shadowOf(AppDriver.dialog()).getTitle().toString());
        ShadowLocationManager lm = shadowOf((LocationManager) RMService.getInstance().getSystemService(Context.LOCATION_SERVICE));
        fix(lm);
        fix(lm); // 600 m on: closes a pack, so there is a best point
        assertTrue(AppDriver.waitFor(() -> a.getString(R.string.endWork).equals(
                shadowOf(a).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString()), 15000));
        List<String> packs = WorkTest.waitForPacks(before, "RAS_EV=0001", "KOP=REAL", ";PK=");
        for (String p : packs)
            assertTrue(p, p.matches("UID=[\\d,]+" + WorkTest.HEADER + ".*;CACHE=\\d;.*"));
        assertTrue(AppDriver.waitFor(() -> RasRoutes.getInstance().countPendingToSendRoutePoints() == 0
                && GPSAnalysis.getInstance().pointsSavedInSQLite == 0 && RasEvents.getInstance().eventsSavedInSQLite == 0, 10000));

        // Two fixes at speed within 200 m, the second turned by more than bearing1: the turn closes
        // the pack (event code 10).
        turn(lm, 1, 0);
        turn(lm, 2, 90);
        fixes++; // the next fix comes after them

        // The provider goes off and on: GPS-off and GPS-on events, and their toasts. While the
        // server refuses the GPS-off event, the turn's point still goes out; then the events do.
        int mark = AppDriver.lastPackId();
        final int beforeOff = mark;
        AppDriver.rows(REFUSE_GPS_OFF);
        try {
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            AppDriver.idle();
            assertEquals(a.getString(R.string.you_must_turn_on_your_gps_device), ShadowToast.getTextOfLatestToast());
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            AppDriver.idle();
            assertEquals(a.getString(R.string.gpsActivate), ShadowToast.getTextOfLatestToast());
            assertTrue(AppDriver.waitFor(() -> AppDriver.packsAfter(beforeOff).toString().contains(";EV=10;"), 60000));
        } finally {
            AppDriver.rows("drop trigger if exists rmstub.test_refuse_gps_off");
        }
        WorkTest.waitForPacks(mark, "RAS_EV=0006", "RAS_EV=0005");
        assertTrue(AppDriver.waitFor(() -> RasEvents.getInstance().countPendingToSendEvents() == 0
                && GPSAnalysis.getInstance().pointsSavedInSQLite == 0, 10000));

        // Ending work right after that pack of events alone (the route pack that follows it is
        // empty): "Eventos Pendientes", wait for them. By the time "Procesando" closes, every event
        // pending at "Sí", the end-job event included, is on the data socket.
        mark = AppDriver.lastPackId();
        AppDriver.tapMenu(R.id.functionOption);
        assertEquals("Eventos Pendientes", shadowOf(AppDriver.dialog()).getTitle().toString());
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog processing = AppDriver.dialog();
        assertEquals(a.getString(R.string.procesingAlertTitle), shadowOf(processing).getTitle().toString());
        assertTrue(AppDriver.waitFor(() -> !processing.isShowing(), 15000));
        assertEquals(0, RasEvents.getInstance().countPendingToSendEvents());
        assertTrue(AppDriver.packsAfter(mark).toString().contains("RAS_EV=0002"));
        assertTrue(AppDriver.waitFor(() -> a.getString(R.string.startWork).equals(
                shadowOf(a).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString()), 5000));
        assertFalse(WorkTest.RM_OfflineSystemFile().exists());

        // Work again without a fix: the no-GPS dialog's "Iniciar Funciones"; fixes come later. Then
        // end at once with points pending: they stay for later.
        mark = AppDriver.lastPackId();
        AppDriver.tapMenu(R.id.functionOption);
        assertTrue(AppDriver.waitFor(() -> "Sin respuesta del GPS".equals(shadowOf(AppDriver.dialog()).getTitle().toString()), 10000));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppDriver.waitFor(() -> a.getString(R.string.endWork).equals(
                shadowOf(a).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString()), 15000));
        fix(lm);
        fix(lm);
        WorkTest.waitForPacks(mark, "RAS_EV=0001", "KOP=REAL");
        assertTrue(AppDriver.waitFor(() -> RasEvents.getInstance().countPendingToSendEvents() == 0, 10000));

        // Twelve more points: the route loop sends batches until fewer than ten remain and the
        // pending counter follows what is left (SLIPS #17).
        mark = AppDriver.lastPackId();
        for (int k = 0; k < 12; k++)
            fix(lm);
        WorkTest.waitForPacks(mark, ";PK=");
        assertTrue(AppDriver.waitFor(() -> GPSAnalysis.getInstance().pointsSavedInSQLite < 10
                && GPSAnalysis.getInstance().pointsSavedInSQLite == RasRoutes.getInstance().countPendingToSendRoutePoints(), 10000));
        AppDriver.tapMenu(R.id.functionOption);
        assertEquals("Eventos Pendientes", shadowOf(AppDriver.dialog()).getTitle().toString());
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.startWork), shadowOf(a).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString());
        assertFalse(WorkTest.RM_OfflineSystemFile().exists());
        assertTrue(RasRoutes.getInstance().countPendingToSendRoutePoints() > 0);
        assertEquals(1, RasEvents.getInstance().countPendingToSendEvents()); // the end-job event
    }

    /** A GPS fix 600 m north of the previous one, delivered as the system delivers it. */
    static void fix(ShadowLocationManager lm) {
        fixes++;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(9.9 + fixes * 0.0055);
        l.setLongitude(-84.08);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(fixes * 10_000_000_000L);
        lm.simulateLocation(l);
        AppDriver.idle();
    }

    /** A fix k * 50 m and k * 5 s after the last one, at 41 m/s (just over speeChanPara) heading bearing, accuracy 60 (over accurAllow). */
    static void turn(ShadowLocationManager lm, int k, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(9.9 + fixes * 0.0055 + k * 0.00045);
        l.setLongitude(-84.08);
        l.setAccuracy(60);
        l.setSpeed(41);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos((fixes * 10L + 5L * k) * 1_000_000_000L);
        lm.simulateLocation(l);
        AppDriver.idle();
    }
}
