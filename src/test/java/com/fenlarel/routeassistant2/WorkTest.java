package com.fenlarel.routeassistant2;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.ToggleButton;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import alarm.RasAlarm;
import events.core.RasEvents;
import offline.autocomplete.core.RasAutocomplete;
import routes.core.RasRoutes;
import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import services.new_system.RMJobs.TestJobService;
import services.new_system.RMService;
import services.new_system.keeper.KeeperService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6, 7, 14, 26, 23 and 13 with the profile's mockGPS: starting work asks the mileage first and
 * sends it with the start-job event, the mock point and the events reach the data socket and are
 * marked sent; ending work sends the end-job event; work starts and sends again; a state button
 * that is on refuses the end. The services around it: RMService, KeeperService, the boot, restore
 * and job receivers.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkTest {
    static final String HEADER = ";ID=" + AppDriver.IMEI + ";DV=Android00#S#";

    /** Runs first, in a fresh process: RMService is not running, so the job brings it back. */
    @Test
    public void a_jobServiceStartsRMServiceWhenItIsGone() throws Exception {
        TestJobService job = org.robolectric.Robolectric.buildService(TestJobService.class).create().get();
        assertFalse(job.onStartJob(null));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RMService.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void b_startsSendsEndsAndStartsWorkAgain() throws Exception {
        AppDriver.serveProfile("<delayFunctionsNoStarted>\\d+<", "<delayFunctionsNoStarted>300<",
                "<delayFunctionsStarted>\\d+<", "<delayFunctionsStarted>500<");
        AppDriver.startStubs();
        final MainActivity a = AppDriver.launch();
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        assertNotNull(AppDriver.service(RMService.class));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now
        // An autocomplete list cached by an earlier session.
        RasAutocomplete.getInstance().createDatabase();
        RasAutocomplete.getInstance().saveListAutoComplete("2", "{'data':[]}", 1);
        final int before = AppDriver.lastPackId();

        startWork("1500");
        assertTrue(RasAlarm.getInstance().getRasAlarmObject("1") != null); // system button alarm of tab 0
        KeeperService keeper = AppDriver.service(KeeperService.class);
        Notification n = shadowOf(keeper).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals("keeper", n.getChannelId());
        List<String> packs = waitForPacks(before, "0036#EQ#1500", "LT=9.9325;", ";PK=");
        for (String p : packs) {
            assertTrue(p, p.matches("UID=[\\d,]+" + HEADER + ".*"));
            assertTrue(p, p.matches(".*;CACHE=\\d;.*")); // SLIPS #16: the sum of two small counts
        }
        // Marked sent, and the pending counters (the status dialog's) back to 0.
        assertTrue(AppDriver.waitFor(() -> RasEvents.getInstance().countPendingToSendEvents() == 0
                && RasRoutes.getInstance().countPendingToSendRoutePoints() == 0
                && RasEvents.getInstance().eventsSavedInSQLite == 0 && GPSAnalysis.getInstance().pointsSavedInSQLite == 0, 10000));
        assertTrue(RasAutocomplete.getInstance().getListAutoComplete("2").contains("Bodega Central"));

        // The boot broadcast while working relaunches the activity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.idle();
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(1, relaunch.getIntExtra("restart", 0));

        int mid = AppDriver.lastPackId();
        AppDriver.tapMenu(R.id.functionOption);
        assertEquals(a.getString(R.string.mileage), shadowOf(AppDriver.dialog()).getTitle().toString());
        AppDriver.typeInDialogAndConfirm("1620");
        assertTrue(AppDriver.waitFor(() -> !RM_OfflineSystemFile().exists(), 10000)); // no data pending: ends at once
        assertNull(AppDriver.service(KeeperService.class));
        assertEquals(a.getString(R.string.startWork), shadowOf(a).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString());

        // The system stops RMService: it lets go of its wake lock, and its restore broadcast brings it back.
        RMService first = AppDriver.service(RMService.class);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        AppDriver.services.remove(RMService.class).destroy();
        AppDriver.idle();
        assertFalse(lock.isHeld());
        assertNotNull(AppDriver.service(RMService.class));
        assertNotSame(first, AppDriver.service(RMService.class));

        // Its timer finds work ended and cancels FunctionsManager, whose loop ends; work again in the same run still
        // sends the new start event and the mock point (SLIPS #12).
        assertTrue(AppDriver.waitFor(() -> FunctionsManager.getInstance().isCancelled(), 5000));
        assertTrue(AppDriver.waitFor(() -> FunctionsManager.getInstance().getStatus() == AsyncTask.Status.FINISHED, 5000));
        startWork("1700");
        waitForPacks(mid, "0037#EQ#1620", "0036#EQ#1700", ";PK=");

        // A state button that is on refuses the end of work.
        ToggleButton pause = (ToggleButton) AppDriver.view(AppDriver.button(1, "Pausa"));
        pause.performClick();
        AppDriver.idle();
        assertTrue(pause.isChecked());
        AppDriver.tapMenu(R.id.functionOption);
        assertEquals(a.getString(R.string.hasActiveState), ShadowToast.getTextOfLatestToast());
        assertTrue(RM_OfflineSystemFile().exists());
    }

    static void startWork(String km) {
        AppDriver.startWorkFromMenu(km);
        assertTrue(RM_OfflineSystemFile().exists());
        assertNotNull(AppDriver.service(KeeperService.class));
    }

    static java.io.File RM_OfflineSystemFile() {
        return new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/rmsys/kervynSystem.txt");
    }

    /** Waits until, after pack id `after`, the stub stored a pack holding each text; returns those packs. */
    static List<String> waitForPacks(int after, String... texts) throws Exception {
        final List<String>[] got = new List[1];
        boolean ok = AppDriver.waitFor(() -> {
            got[0] = AppDriver.packsAfter(after);
            for (String t : texts) {
                boolean found = false;
                for (String p : got[0]) found |= p.contains(t);
                if (!found) return false;
            }
            return true;
        }, 30000);
        assertTrue("packs " + got[0], ok);
        return got[0];
    }
}
