package com.fenlarel.routeassistant2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the start and the job tests: stubs, launch, permissions, login, screenshots. */
public class AppDriver {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    public static final String IMEI = "356938035643809";
    public static MainActivity activity;
    static final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();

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
        AlertDialog d = (AlertDialog) dialog();
        ((EditText) d.findViewById(R.id.etBName)).setText(user);
        ((EditText) d.findViewById(R.id.etPassword)).setText(pass);
        android.widget.Toast before = ShadowToast.getLatestToast();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getSupportActionBar().getTabCount() > 0 || ShadowToast.getLatestToast() != before, 20000);
        return activity.getSupportActionBar().getTabCount() > 0;
    }

    /** Logs in the sample user, declines the "start functions?" question and starts work from the menu (no-GPS dialog: "Iniciar Funciones"). */
    public static void loginAndStartWork() {
        if (!login("tecnico", "ruta2026")) throw new AssertionError("login failed");
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        tapMenu(R.id.functionOption);
        boolean ok = waitFor(() -> {
            Dialog d = dialog();
            if (d instanceof AlertDialog && "Sin respuesta del GPS".equals(String.valueOf(shadowOf(d).getTitle())))
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            return send.FunctionsManager.FunctionsManager.getInstance().isStartFunctions && view(activity.groupTabs.get(0).getButtons().get(0)).isEnabled(); }, 30000);
        if (!ok) throw new AssertionError("work did not start");
    }

    /** Answers "start functions?" with Confirm and types the mileage the profile asks for; waits until work has started. */
    public static void startWork(String km) {
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        typeMileage(km);
    }

    /** Starts work from the menu and types the mileage the profile asks for; waits until work has started. */
    public static void startWorkFromMenu(String km) {
        tapMenu(R.id.functionOption);
        typeMileage(km);
    }

    private static void typeMileage(String km) {
        if (!waitFor(() -> dialog() != null && activity.getString(R.string.mileage).equals(String.valueOf(shadowOf(dialog()).getTitle())), 15000))
            throw new AssertionError("no mileage dialog");
        typeInDialogAndConfirm(km);
        if (!waitFor(() -> activity.getString(R.string.endWork).equals(shadowOf(activity).getOptionsMenu().findItem(R.id.functionOption).getTitle().toString()), 10000))
            throw new AssertionError("work did not start");
    }

    /** Taps a menu item as a user does: only a visible and enabled item can be tapped. */
    public static void tapMenu(int id) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem item = menu.findItem(id);
        if (!item.isVisible() || !item.isEnabled())
            throw new AssertionError("menu item not available: " + item.getTitle());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** The topmost dialog still showing (a closed picker or progress dialog above it aside), or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the alert dialog in front, as a user can: only a visible and enabled one. */
    public static void tapDialogButton(int which) {
        Button b = ((AlertDialog) dialog()).getButton(which);
        if (!b.isEnabled() || b.getVisibility() != View.VISIBLE) throw new AssertionError("button not available: " + b.getText());
        b.performClick();
        idle();
    }

    /** Types text into the first text field of the dialog in front and taps its positive button. */
    public static void typeInDialogAndConfirm(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(text);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Shows the tab and returns its action or state button with this label. */
    public static profiles.buttons.ButtonRA button(int tab, String label) {
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(tab));
        idle();
        for (profiles.buttons.ButtonRA b : activity.groupTabs.get(tab).getButtons()) {
            View v = view(b);
            if (v instanceof ToggleButton ? label.equals(((ToggleButton) v).getTextOff().toString())
                    : label.equals(((Button) v).getText().toString())) return b;
        }
        throw new AssertionError("no button " + label);
    }

    /** The view of an action or state button. */
    public static View view(profiles.buttons.ButtonRA b) {
        return b instanceof profiles.buttons.ButtonState ? ((profiles.buttons.ButtonState) b).getToggle() : ((profiles.buttons.ButtonAction) b).getButton();
    }

    /** A finger tap on the view: down, then up. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The views of the class under root, depth first. */
    public static <T> List<T> views(View root, Class<T> cls) {
        List<T> l = new ArrayList<>();
        if (cls.isInstance(root)) l.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        return l;
    }

    /** The first view of the class under root (depth first) whose text is text (any text when null), or null. */
    public static <T extends View> T find(View root, Class<T> cls, String text) {
        for (T v : views(root, cls))
            if (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        return null;
    }

    /** The texts of the text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> l = new ArrayList<>();
        for (TextView v : views(root, TextView.class)) l.add(v.getText().toString());
        return l;
    }

    /** The texts under each child of the group (a table's rows), one list a child. */
    public static List<List<String>> rowTexts(View group) {
        List<List<String>> l = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) l.add(texts(((ViewGroup) group).getChildAt(i)));
        return l;
    }

    /** Serves the sample profile to the sample user with each regex (from, to pairs) replaced; each must match. */
    public static void serveProfile(String... fromTo) throws Exception {
        String xml = new String(Files.readAllBytes(new File("stubs/profiles/tecnico.xml").toPath()), "UTF-8");
        for (int k = 0; k < fromTo.length; k += 2) {
            if (!Pattern.compile(fromTo[k]).matcher(xml).find()) throw new IllegalArgumentException(fromTo[k]);
            xml = xml.replaceAll(fromTo[k], fromTo[k + 1]);
        }
        File f = new File("target/profile-" + Math.abs(xml.hashCode()) + ".xml");
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        System.setProperty("stubs.profile.tecnico", f.getAbsolutePath());
    }

    /** Serves the sample profile with the named elements taken out (e.g. "mockGPS"). */
    public static void serveProfileWithout(String... tags) throws Exception {
        serveProfile("(?s)<(" + String.join("|", tags) + ")(\\s[^>]*)?(/>|>.*?</\\1>)", "");
    }

    /** The saved events, each "event_id|event_type|event_code|event_wizard_plot", oldest first. */
    public static List<String> events() {
        List<String> l = new ArrayList<>();
        try (android.database.Cursor c = events.core.RasEvents.getInstance().sqliteDatabaseHelper.getReadableDatabase().rawQuery(
                "SELECT event_id, event_type, event_code, event_wizard_plot FROM ras_events_0 ORDER BY id", null)) {
            while (c.moveToNext()) l.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        return l;
    }

    /** The saved events with this id. */
    public static List<String> events(int id) {
        List<String> l = new ArrayList<>();
        for (String e : events()) if (e.startsWith(id + "|")) l.add(e);
        return l;
    }

    /** Runs SQL on the stubs' MariaDB with the values as parameters: the first column of each row of a query, else the update count. */
    public static List<String> rows(String sql, Object... values) throws Exception {
        try (Connection c = stubs.Stubs.db()) {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            List<String> l = new ArrayList<>();
            if (!ps.execute()) l.add(String.valueOf(ps.getUpdateCount()));
            else for (ResultSet rs = ps.getResultSet(); rs.next(); ) l.add(rs.getString(1));
            return l;
        }
    }

    /** The first of those rows, or null. */
    public static String sql(String sql, Object... values) throws Exception {
        List<String> l = rows(sql, values);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The packs (lines) the stub's data socket stored after pack id `after`, oldest first. */
    public static List<String> packsAfter(int after) throws Exception {
        return rows("select line from rmstub.pack where id > ? order by id", after);
    }

    /** The id of the last pack the stub stored (0 when none). */
    public static int lastPackId() throws Exception {
        return Integer.parseInt(sql("select coalesce(max(id), 0) from rmstub.pack"));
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

    /** Runs the main looper, and creates, starts and stops the services the app asked for, as the system does. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> c = services.get(cls);
                if (c == null) services.put(cls, c = Robolectric.buildService(cls, i).create());
                c.withIntent(i).startCommand(0, services.size());
            } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            for (Class<?> cls : new ArrayList<>(services.keySet()))
                if (cls.getName().equals(i.getComponent().getClassName())) services.remove(cls).destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls);
        return c == null ? null : cls.cast(c.get());
    }

    /** Draws the activity and the dialog in front of it into target/screens/NAME.png. */
    public static File screenshot(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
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

    /** The app targets SDK 28, where GpsStatus listeners still work; Robolectric's location shadow refuses them on every SDK from 31. */
    @Implements(LocationManager.class)
    public static class GpsStatusShadow extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(android.location.GpsStatus.Listener l) { return true; }
    }

    /** The device's media scanner, which converts a file:// camera output of an app targeting SDK < 30 (MediaStore.scanFile). */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle b = new android.os.Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
