package com.fenlarel.routeassistant2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import alarm.RasAlarm;
import send.FunctionsManager.GPSEngine;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.fenlarel.routeassistant2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 (action button), 17 (state button) and 18 (alarms), on real GPS rules (no mockGPS) while working. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.GpsStatusShadow.class)
public class ButtonsTest {

    @Test
    public void actionAndStateButtonsSaveTheirEventsAndTheAlarmRings() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(sp));
        serveProfileWithout("mockGPS", "numar", "function_value");
        startStubs();
        launch();
        loginAndStartWork();

        // Job 16. The third shown button of tab 0, after which come a comment and a system button, is on screen (SLIPS #14).
        assertTrue(view(button(0, "Inspecci\u00f3n")).isShown());
        // GPS required and no fix: refused with the notice, nothing saved.
        tap(view(button(0, "Entrega")));
        assertEquals(activity.getString(R.string.gps_required), shadowOf((AlertDialog) dialog()).getMessage());
        tapDialogButton(BUTTON_POSITIVE);
        assertTrue(events(20).isEmpty());
        // GPS optional and no fix: asks, then saves with its attribute string "005#EQ#<control 11>" (SLIPS #9).
        tap(view(button(0, "Visita")));
        tapDialogButton(BUTTON_POSITIVE);
        assertEquals(1, events(21).size());
        assertTrue(events(21).get(0), events(21).get(0).matches("21\\|isolated\\|\\w+\\|005#EQ#.*"));
        assertEquals("En visita", activity.msgStatus);
        // A real fix arrives: the GPS-required action saves at once.
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(RequestGpsTest.fix());
        assertTrue(waitFor(() -> send.FunctionsManager.gps_analysis.GPSAnalysis.getInstance().lastBestPointIsReal(), 30000));
        tap(view(button(0, "Entrega")));
        assertNull(dialog());
        assertEquals(1, events(20).size());

        // Job 17. The modal "Pausa" goes on: start event, status, alarm row, GPS stopped (gpsAction stop).
        assertNotNull(GPSEngine.getInstance().locManagerGPS);
        ToggleButton pausa = (ToggleButton) view(button(1, "Pausa"));
        tap(pausa);
        assertTrue(pausa.isChecked());
        String code = events(30).get(0).split("\\|")[2];
        assertTrue(events(30).get(0), events(30).get(0).startsWith("30|start|"));
        assertEquals("En pausa", activity.msgStatus);
        long due = Long.parseLong(RasAlarm.getInstance().readRasAlarmFromSQLite("30"));
        assertEquals(System.currentTimeMillis() + 900000, due, 10000);
        assertNull(GPSEngine.getInstance().locManagerGPS);

        // Modal lock: "Carga" does not switch on and its refused toggle saves no end event (SLIPS #13); actions are refused.
        ToggleButton carga = (ToggleButton) view(button(1, "Carga"));
        tap(carga);
        assertFalse(carga.isChecked());
        assertTrue(events(32).isEmpty() && events(33).isEmpty());
        View entrega = view(button(0, "Entrega"));
        tap(entrega);
        assertEquals("Hay un boton de estado activo", ShadowToast.getTextOfLatestToast());

        // Job 18. Once the alarm is due it vibrates, plays ios_alert and shows the postpone dialog.
        RasAlarm.getInstance().updateInRasAlarmSQLite("" + (System.currentTimeMillis() - 1000), "0", "30");
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.postpone10) != null, 40000));
        Vibrator vib = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(2000, shadowOf(vib).getMilliseconds());
        assertTrue(players.stream().anyMatch(sp -> (int) ReflectionHelpers.getField(sp, "sourceResId") == R.raw.ios_alert
                && (sp.getState() == ShadowMediaPlayer.State.STARTED || sp.getState() == ShadowMediaPlayer.State.END))); // END: stopped while playing
        assertTrue(waitFor(() -> players.size() >= 2, 10000)); // the next ring, 3 s later, plays too
        Thread.sleep(200);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        long tapped = System.currentTimeMillis();
        dialog().findViewById(R.id.postpone10).performClick();
        idle();
        assertTrue(System.currentTimeMillis() - tapped < 1000); // the dialog's cancel does not hold the main thread
        assertNull(dialog());
        assertEquals(System.currentTimeMillis() + 600000, Long.parseLong(RasAlarm.getInstance().readRasAlarmFromSQLite("30")), 10000);

        // "Pausa" goes off (GPS optional, a fix known); its wizard 20 asks the reason; the end event carries the start's code.
        tap(pausa);
        typeInDialogAndConfirm("almuerzo");
        assertFalse(pausa.isChecked());
        assertEquals("31|end|" + code + "|WZRD#EQ#0020#SC#00010081#EQ#almuerzo", events(31).get(0));
        assertEquals("Trabajando", activity.msgStatus);
        assertNotNull(GPSEngine.getInstance().locManagerGPS);
        assertEquals("-1", RasAlarm.getInstance().readRasAlarmFromSQLite("30"));
    }
}
