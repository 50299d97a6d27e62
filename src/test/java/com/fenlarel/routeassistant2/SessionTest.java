package com.fenlarel.routeassistant2;

import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import offline.ras_profiles.core.RasProfiles;
import profiles.event.SystemEvent;
import send.FunctionsManager.RM_Profile;
import services.new_system.RMService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3, 5 and 4: a new launch restores the stored session; updating the profile keeps the same one
 * or restarts with a changed one; logging out deletes the session and ends the app.
 */
@RunWith(ExitRecordingRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {
    @Test
    public void storedSessionIsRestoredUpdatedAndClosed() throws Exception {
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now
        Date loginDate = a.loginDate;

        // 3: the next launch rebuilds the session without asking to log in
        MainActivity b = relaunch(a);
        assertNull(loginDialog());
        assertEquals(3, b.getSupportActionBar().getTabCount());
        assertTrue(b.isLogin);
        assertEquals(loginDate, b.loginDate);
        assertEquals("ruta2026", b.loginn.getPass());
        assertTrue(b.getSupportActionBar().getSubtitle().toString().contains("Demo Campo - tecnico"));
        assertEquals(1, AppDriver.events(7).size()); // auto-on

        // SLIPS #18: a stored state with empty event codes and password restores to its end
        SystemEvent codes = RM_Profile.getInstance().systemEvent;
        String log = codes.getEventCodeLog();
        codes.setEventCodeLog("", false);
        b.loginn.setPass("");
        b.bufferStatus.saveSystemStatus();
        codes.setEventCodeLog(log, false);
        b.bufferStatus.restoreStatusButtons();
        assertEquals("", codes.getEventCodeLog());
        codes.setEventCodeLog(log, false);
        b.loginn.setPass("ruta2026");

        // 5: the same profile gives a notice; a changed one replaces it and the app restarts with it
        AppDriver.tapMenu(R.id.updateProfile);
        assertEquals(b.getString(R.string.have_last_profile_version), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(b).getOptionsMenu().findItem(R.id.openplan).isVisible());
        AppDriver.serveProfileWithout("plans");
        AppDriver.tapMenu(R.id.updateProfile);
        assertTrue(b.isFinishing());
        MainActivity c = relaunch(b);
        assertFalse(RasProfiles.getInstance().getProfile().contains("<plans/>"));
        assertEquals(3, c.getSupportActionBar().getTabCount());
        assertFalse(shadowOf(c).getOptionsMenu().findItem(R.id.openplan).isVisible());

        // 4: log out
        AppDriver.tapMenu(R.id.sessionOption);
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // "Salir"
        assertEquals(1, AppDriver.events(4).size());
        assertEquals("", RasProfiles.getInstance().getProfile());
        assertFalse(c.striBuffProf.exists());
        assertFalse(c.isLogin);
        assertNull(AppDriver.service(RMService.class));
        assertTrue(c.isFinishing());
        assertEquals("0", System.getProperty("rm.exitStatus"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        relaunch(c);
        assertNotNull(loginDialog());
    }

    /** The system closes the activity, and the user opens the app again. */
    static MainActivity relaunch(MainActivity old) {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(old);
        host.callActivityOnStop(old);
        host.callActivityOnDestroy(old);
        AppDriver.idle();
        return AppDriver.launch();
    }

    static Dialog loginDialog() {
        Dialog d = AppDriver.dialog();
        return d != null && d.findViewById(R.id.etBName) != null ? d : null;
    }
}
