package com.fenlarel.routeassistant2;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Jobs 1 and 2: the start shows the login dialog; logging in builds the profile's tabs; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest {
    @Test
    public void logsInAndBuildsTheProfilesTabs() throws Exception {
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertNotNull(AppDriver.dialog());
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        assertEquals(3, a.getSupportActionBar().getTabCount());
        assertEquals("ruta", a.getSupportActionBar().getTabAt(0).getText().toString());
        assertTrue(a.isLogin);
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now
        assertNull(AppDriver.dialog());
        AppDriver.tapMenu(R.id.statusOption);
        assertNotNull(AppDriver.dialog());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertFalse(AppDriver.login("tecnico", "otra-clave"));
        assertEquals(0, a.getSupportActionBar().getTabCount());
        assertEquals(a.getString(R.string.user_and_password_not_valid), ShadowToast.getTextOfLatestToast());
    }
}
