/*
 * Drives the main activity through its menu with the sample profile. It logs in but declines to
 * start functions, then checks the about dialog and the refused settings grid. It then starts work
 * and checks the status dialog, the events list, the GPS interval settings, the GPS cache round
 * trip and the wizard value kept for a later session. Each section leans on state left by the one
 * before (logged in, working, the wizard's event and value), so their order matters. The field a
 * holds the launched activity for the helper at the end.
 */
package com.fenlarel.routeassistant2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import complements.HashMapData;
import events.core.RasEvents;
import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9, 10 and 12 with the sample profile (mockGPS): about, settings grid, status and events dialogs (11: RequestGpsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.GpsStatusShadow.class)
public class MenusTest {
    MainActivity a;

    @Test
    public void menuDialogsBeforeAndWhileWorking() throws Exception {
        AppDriver.startStubs();
        a = AppDriver.launch();
        ShadowLocationManager gps = shadowOf((LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true); // the phone's location is on
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now

        // 12: about dialog, a link opens the browser
        AppDriver.tapMenu(R.id.about);
        TextView privacy = AppDriver.dialog().findViewById(R.id.aboutDialogPrivacyLink);
        assertTrue(privacy.getText().toString().contains(a.getString(R.string.privacy_policies)));
        privacy.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/RMAssistant/privacy_politics/"));
        AppDriver.dialog().dismiss();

        // 10 before work: the grid is offered (rasSettingsActivated) but refused
        AppDriver.tapMenu(R.id.show_config);
        // Before work starts, the grid's menu item answers only with this toast, and the GPS
        // request item stays hidden.
        assertEquals("Funciones no iniciadas", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.requestGPS).isVisible());

        // From here on functions run, which the status, events and settings checks below need.
        AppDriver.startWorkFromMenu("1250");

        // 8: status dialog; the plans' sender then fills the two plan lines (SLIPS #20)
        AppDriver.tapMenu(R.id.statusOption);
        // The status dialog is held in a local, and its later text is read from this instance
        // rather than from AppDriver.dialog().
        final AlertDialog status = (AlertDialog) AppDriver.dialog();
        AppDriver.tapMenu(R.id.openplan);
        // Polls the dialog's texts for up to 15 s until the last-sent-plan line carries a
        // dd-MM-yyyy date; (?s) lets .* run across line breaks.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(status.getWindow().getDecorView()).toString()
                .matches("(?s).*" + a.getString(R.string.lastSentPlan) + " \\d\\d-\\d\\d-\\d{4} .*"), 15000));
        // A newline goes after each text, so the patterns below that need a newline on both sides
        // of a line also match the last line.
        String shown = String.join("\n", AppDriver.texts(status.getWindow().getDecorView())) + "\n";
        assertTrue(shown, shown.contains("IMEI: " + AppDriver.IMEI));
        assertTrue(shown, shown.contains(a.getString(R.string.acountName) + " Demo Campo"));
        assertTrue(shown, shown.matches("(?s).*\n" + a.getString(R.string.bufferSize) + " Ruta \\(\\d+\\) Eventos \\(\\d+\\)\n.*"));
        assertTrue(shown, shown.contains("\n" + a.getString(R.string.bufferPlan) + " 0\n"));
        status.dismiss();
        AppDriver.tapMenu(R.id.openplan); // close the drawer

        // 9: an event made through a wizard (its final date is later than its initial one), then the events dialog
        assertTrue(AppDriver.waitFor(() -> RasEvents.getInstance().countPendingToSendEvents() == 0, 30000));
        AppDriver.tap(AppDriver.view(AppDriver.button(2, "Incidente")));
        // Dates are formatted to the second, so waiting 1.1 s before confirming the wizard puts
        // the final date in a later second than the initial one. That lets the two asserts below
        // tell them apart.
        Thread.sleep(1100);
        AppDriver.typeInDialogAndConfirm("almuerzo");
        AppDriver.tapMenu(R.id.show_events);
        String list = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).toString();
        Cursor c = RasEvents.getInstance().sqliteDatabaseHelper.getReadableDatabase()
                .rawQuery("select event_initial_date, event_final_date, sent from ras_events_0 where event_id = '40'", null);
        assertTrue(c.moveToFirst());
        // The stored dates are parsed and reformatted with this pattern in Costa Rica time to get
        // the text the dialog should show; the stored strings must parse with it.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
        f.setTimeZone(TimeZone.getTimeZone("America/Costa_Rica"));
        assertTrue(list, list.contains("Incidente"));
        assertTrue(list, list.contains(f.format(f.parse(c.getString(1))))); // SLIPS #15
        assertFalse(list, list.contains(f.format(f.parse(c.getString(0)))));
        assertTrue(list, list.contains(a.getString(R.string.sent))); // the login and start events went out
        // Either outcome of the race with the sender passes: the row already marked in its sent
        // column, or the list still showing the pending label.
        assertTrue(list, c.getString(2).equals("3") || list.contains(a.getString(R.string.pending_to_send)));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // 10 while working: the slider and the list dialogs change the GPS interval
        settingsItem(0);
        // Slider progress 20 gives an interval of 20000 ms, so the slider counts seconds.
        AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), SeekBar.class, null).setProgress(20);
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(20000, GPSEngine.getInstance().captureGPSPointEveryMillis());
        assertEquals("OK Pressed", ShadowToast.getTextOfLatestToast());
        settingsItem(1);
        // Spinner position 4 gives 120000 ms in GPSEngine and a timepack of 120 in GPSAnalysis.
        AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), Spinner.class, null).setSelection(4); // 2 minutos
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(120000, GPSEngine.getInstance().captureGPSPointEveryMillis());
        assertEquals(120, GPSAnalysis.getInstance().timepack, 0);

        // The last point kept in the GPS cache reads back as it was written (LocationRM.toStringSep / BufferGPS)
        LocationRM p = new LocationRM();
        p.setLatitude(9.9347); p.setLongitude(-84.0875); p.setAccuracy(7.5f); p.setAltitude(1150.5); p.setBearing(45f);
        p.setProvider("gps"); p.setKindOfPoint("REAL"); p.setSatellites(9); p.setLevelBatt("87");
        // Planting this as the last best point lets saveGPSStatus write it to the GPS cache. The
        // wait on the satellite count covers a save that finishes after the call returns.
        GPSAnalysis.getInstance().lastBestPoint = p;
        a.gpsBuffer.saveGPSStatus();
        assertTrue(AppDriver.waitFor(() -> a.gpsBuffer.getStatusGPS().getSatellites() == 9, 5000));
        LocationRM back = a.gpsBuffer.getStatusGPS();
        assertEquals(p.getLatitude(), back.getLatitude(), 0);
        assertEquals(p.getLongitude(), back.getLongitude(), 0);
        assertEquals(7.5f, back.getAccuracy(), 0);
        assertEquals(1150.5, back.getAltitude(), 0);
        assertEquals(45f, back.getBearing(), 0);
        assertEquals("gps", back.getProvider());
        assertEquals("87", back.getLevelBatt());

        // SLIPS #19: a later session loads the wizard's value from temp.txt; ending work there drops it
        HashMapData next = new HashMapData(a);
        assertEquals("almuerzo", next.getStringHashMap(81));
        next.deleteFileAttr();
        assertNull(new HashMapData(a).getStringHashMap(81));
    }

    /**
     * Opens the grid from the menu, clicks the item at position (0 for the slider, 1 for the
     * list), then idles the main looper so the item's dialog is up when the caller looks for it.
     */
    void settingsItem(int position) {
        AppDriver.tapMenu(R.id.show_config);
        GridView grid = AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), GridView.class, null);
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppDriver.idle();
    }
}
