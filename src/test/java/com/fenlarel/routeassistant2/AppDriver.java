package com.fenlarel.routeassistant2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the start and the job tests: stubs, launch, permissions, login, screenshots. */
public class AppDriver {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    public static final String IMEI = "356938035643809";
    public static MainActivity activity;

    /** Starts the stubs of stubs/ and points the app's fixed addresses at them. */
    public static void startStubs() {
        System.setProperty("rm.loginRootUrl", "http://127.0.0.1:18080/index.php/");
        System.setProperty("rm.autocompleteUrl", "http://127.0.0.1:18080/index.php/RasData/getData?type=1&rc=");
        System.setProperty("rm.loginServers", "127.0.0.1:17001,127.0.0.1:17011");
        stubs.Stubs.start();
    }

    /** Launches MainActivity as the launcher does and answers the permission request and the battery notice. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The device's own identity, which a phone always has.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        activity = c.get();
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(777, PERMISSIONS, granted);
        idle();
        Dialog battery = ShadowDialog.getLatestDialog();
        if (battery instanceof AlertDialog && battery.isShowing())
            ((AlertDialog) battery).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    /** Types user and password into the login dialog and confirms; waits until the profile's tabs are built. */
    public static boolean login(String user, String pass) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etBName)).setText(user);
        ((EditText) d.findViewById(R.id.etPassword)).setText(pass);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return waitFor(new Condition() { public boolean ok() {
            return activity.getSupportActionBar().getTabCount() > 0; } }, 20000);
    }

    public interface Condition { boolean ok() throws Exception; }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static boolean waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try { if (c.ok()) return true; Thread.sleep(50); } catch (Exception e) { /* not yet */ }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity and the dialog in front of it into target/screens/NAME.png. */
    public static File screenshot(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }
}
