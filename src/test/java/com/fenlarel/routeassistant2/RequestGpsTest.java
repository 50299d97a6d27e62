/*
 * Checks the menu's GPS request on real fixes, with a profile served without mockGPS. The test
 * starts functions through the mileage dialog, requests the GPS and expects it found on the next
 * fix. It then does the same after Pausa has stopped the GPS. fix() builds the location used here
 * and also by ButtonsTest.
 */
package com.fenlarel.routeassistant2;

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

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import services.new_system.RMService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 11 on real fixes (profile without mockGPS): the request stops the GPS and starts it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.GpsStatusShadow.class)
public class RequestGpsTest {
    @Test
    public void requestedGpsListensAgain() throws Exception {
        AppDriver.serveProfileWithout("mockGPS");
        AppDriver.startStubs();
        final MainActivity a = AppDriver.launch();
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now
        // Fixes are fed to the LocationManager that RMService sees, not the activity's.
        final ShadowLocationManager gps = shadowOf((LocationManager) AppDriver.service(RMService.class).getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true); // the phone's location is on
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        AppDriver.tapMenu(R.id.functionOption);
        // A fix is simulated on every poll, since the GPS wait before the mileage dialog ends when
        // one arrives.
        assertTrue(AppDriver.waitFor(() -> {
            gps.simulateLocation(fix());
            return AppDriver.dialog() != null && a.getString(R.string.mileage).equals(shadowOf(AppDriver.dialog()).getTitle().toString());
        }, 20000));
        // Confirms 10 as the mileage; functions count as started once the request item also shows.
        AppDriver.typeInDialogAndConfirm("10");
        assertTrue(AppDriver.waitFor(() -> FunctionsManager.getInstance().isStartFunctions
                && shadowOf(a).getOptionsMenu().findItem(R.id.requestGPS).isVisible(), 10000));

        AppDriver.tapMenu(R.id.requestGPS);
        assertEquals("GPS solicitado.", ShadowToast.getTextOfLatestToast());
        gps.simulateLocation(fix());
        AppDriver.idle();
        assertEquals("GPS encontrado.", ShadowToast.getTextOfLatestToast());
        // Once the fix is found, the request flag is cleared again.
        assertFalse(GPSEngine.getInstance().gpsRequest);

        // "Pausa" stops the GPS; a request then stops it once more and listens again.
        AppDriver.view(AppDriver.button(1, "Pausa")).performClick();
        AppDriver.idle();
        AppDriver.tapMenu(R.id.requestGPS);
        gps.simulateLocation(fix());
        AppDriver.idle();
        assertEquals("GPS encontrado.", ShadowToast.getTextOfLatestToast());
    }

    static Location fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(9.9325);
        l.setLongitude(-84.0796);
        l.setAccuracy(5);
        // Both time stamps come from the current clocks, so each call gives a fix stamped now, at
        // the same place, with 5 m accuracy.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
