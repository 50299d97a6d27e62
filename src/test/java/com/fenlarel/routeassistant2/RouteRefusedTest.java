/*
 * Serves a profile whose account has no route database and starts work on real fixes. It then
 * waits for the route packs sent after login to show point counts of 5 then 1. The first of those
 * packs must still carry event 0001.
 */
package com.fenlarel.routeassistant2;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import services.new_system.RMService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route loop's error path: a server that cannot store route points (an account whose database
 * it lacks) answers ER, and the next route pack carries a single point (SLIPS #17), while events
 * still go out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.GpsStatusShadow.class)
public class RouteRefusedTest {
    @Test
    public void afterAnErReplyTheNextRoutePackHasOnePoint() throws Exception {
        // Pattern and replacement pairs: they drop the mockGPS block and the two empty tags, point
        // ricoreName at sinbase and set delayFunctionsStarted to 500.
        AppDriver.serveProfile("(?s)<mockGPS>.*?</mockGPS>", "", "<numar/><function_value/>", "",
                "<ricoreName>campo<", "<ricoreName>sinbase<", "<delayFunctionsStarted>\\d+<", "<delayFunctionsStarted>500<");
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Packs with a higher id than this one are the ones this test makes.
        int before = AppDriver.lastPackId();
        AppDriver.tapMenu(R.id.functionOption);
        ShadowLocationManager lm = shadowOf((LocationManager) RMService.getInstance().getSystemService(Context.LOCATION_SERVICE));
        RouteTrackingTest.fix(lm);
        RouteTrackingTest.fix(lm);
        assertTrue(AppDriver.waitFor(() -> a.getString(R.string.endWork).equals(
                shadowOf(a).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString()), 15000));
        for (int k = 0; k < 12; k++)
            RouteTrackingTest.fix(lm);
        // A one-slot array lets the lambda keep the last packs it read, for the failure message
        // below.
        final List<String>[] packs = new List[1];
        assertTrue(AppDriver.waitFor(() -> {
            packs[0] = AppDriver.packsAfter(before);
            String routes = "";
            for (String p : packs[0])
                if (p.contains(";PK=")) routes += p.substring(0, p.indexOf(';')).replaceAll("[^,]", "").length() + 1;
            return routes.contains("51");
        }, 40000));
        assertTrue(packs[0].toString(), packs[0].get(0).contains("RAS_EV=0001"));
    }
}
