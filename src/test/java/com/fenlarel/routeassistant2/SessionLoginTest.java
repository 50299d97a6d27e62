/*
 * Robolectric tests that drive MainActivity through AppDriver: the login dialog at launch, a login
 * that builds the profile's three tabs, a refused password that builds none, and the permission
 * request the activity makes when its permissions are denied. The two login tests call
 * AppDriver.startStubs before AppDriver.launch. The permission test builds the activity directly
 * with Robolectric and feeds it denial results twice: first while a rationale may still be shown,
 * then with the camera's rationale turned off.
 */
package com.fenlarel.routeassistant2;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start shows the login dialog; logging in builds the profile's tabs; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest {
    @Test
    public void logsInAndBuildsTheProfilesTabs() throws Exception {
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertNotNull(AppDriver.dialog());
        // login returns whether the credentials were accepted, and the tabs are checked only after
        // a true result.
        assertTrue(AppDriver.login("tecnico", "ruta2026"));
        assertEquals(3, a.getSupportActionBar().getTabCount());
        assertEquals("ruta", a.getSupportActionBar().getTabAt(0).getText().toString());
        assertTrue(a.isLogin);
        // A successful login leaves a second dialog open, so the next assertion can expect no
        // dialog only after this tap.
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "start functions?" -> not now
        assertNull(AppDriver.dialog());
        // The status option is expected to open a dialog of its own, shown by a non-null dialog
        // after the earlier one closed.
        AppDriver.tapMenu(R.id.statusOption);
        assertNotNull(AppDriver.dialog());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AppDriver.startStubs();
        MainActivity a = AppDriver.launch();
        assertFalse(AppDriver.login("tecnico", "otra-clave"));
        // Zero tabs shows that a refused login builds nothing in the action bar.
        assertEquals(0, a.getSupportActionBar().getTabCount());
        assertEquals(a.getString(R.string.user_and_password_not_valid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedForAgain() throws Exception {
        // setup() runs create, start and resume, and the permission request made there is kept as
        // the baseline to compare against.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The result array matches PERMISSIONS in length, so every requested permission is
        // reported as denied.
        int[] denied = new int[AppDriver.PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        for (String p : AppDriver.PERMISSIONS)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        a.onRequestPermissionsResult(777, AppDriver.PERMISSIONS, denied); // denied once: asked again
        // Identity is compared, so only a new request object passes: the activity asked again.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        asked = shadowOf(a).getLastRequestedPermission();
        // Only the camera permission loses its rationale while the others keep theirs, which is
        // enough here for the activity to take the permanent-denial path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        a.onRequestPermissionsResult(777, AppDriver.PERMISSIONS, denied); // "don't ask again": the notice, no new request
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals("RM Assistant necesita que acepte los permisos anteriores.", ShadowToast.getTextOfLatestToast());
    }
}
