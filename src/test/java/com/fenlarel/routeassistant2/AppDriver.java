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
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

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
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etBName)).setText(user);
        ((EditText) d.findViewById(R.id.etPassword)).setText(pass);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() { public boolean ok() {
            return activity.getSupportActionBar().getTabCount() > 0 || ShadowToast.getLatestToast() != null; } }, 20000);
        return activity.getSupportActionBar().getTabCount() > 0;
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

    /** The dialog in front, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the alert dialog in front. */
    public static void tapDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Serves the sample profile to the sample user with the named elements taken out (e.g. "mockGPS"). */
    public static void serveProfileWithout(String... tags) throws Exception {
        String xml = new String(java.nio.file.Files.readAllBytes(new File("stubs/profiles/tecnico.xml").toPath()), "UTF-8");
        for (String t : tags)
            xml = xml.replaceAll("(?s)<" + t + "(\\s[^>]*)?/>|<" + t + "(\\s[^>]*)?>.*?</" + t + ">", "");
        File f = new File("target/profile-" + String.join("-", tags) + ".xml");
        java.nio.file.Files.write(f.toPath(), xml.getBytes("UTF-8"));
        System.setProperty("stubs.profile.tecnico", f.getAbsolutePath());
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
            for (Class<?> cls : new java.util.ArrayList<>(services.keySet()))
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

    // --- group wt4 (plans, query table, VoIP, remote debug) ---

    /** Serves the sample profile to the sample user with one text replaced (e.g. a connection's URL). */
    public static void serveProfileReplacing(String from, String to) throws Exception {
        String xml = new String(java.nio.file.Files.readAllBytes(new File("stubs/profiles/tecnico.xml").toPath()), "UTF-8");
        if (!xml.contains(from)) throw new IllegalArgumentException(from);
        File f = new File("target/profile-replaced.xml");
        java.nio.file.Files.write(f.toPath(), xml.replace(from, to).getBytes("UTF-8"));
        System.setProperty("stubs.profile.tecnico", f.getAbsolutePath());
    }

    /** Answers "start functions?" with Confirm and types the mileage the profile asks for; waits until work has started. */
    public static void startWork(String km) {
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(new Condition() { public boolean ok() { return dialog() != null && find(dialog().getWindow().getDecorView(), EditText.class, null) != null; } }, 10000);
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(km);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        if (!waitFor(new Condition() { public boolean ok() { return shadowOf(activity).getOptionsMenu().findItem(R.id.openplan).isEnabled(); } }, 10000))
            throw new AssertionError("work did not start");
    }

    /** The first view of the class under root (depth first) whose text is text (any text when null). */
    public static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || (root instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) root).getText().toString())))) return cls.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T v = find(((android.view.ViewGroup) root).getChildAt(i), cls, text);
                if (v != null) return v;
            }
        return null;
    }

    // ---- added by the work / route tracking / services group (wt2) ----

    /** Serves the sample profile to the sample user with each regex (from, to pairs) replaced. */
    public static void serveProfileEdited(String... fromTo) throws Exception {
        String xml = new String(java.nio.file.Files.readAllBytes(new File("stubs/profiles/tecnico.xml").toPath()), "UTF-8");
        for (int k = 0; k < fromTo.length; k += 2)
            xml = xml.replaceAll(fromTo[k], fromTo[k + 1]);
        File f = new File("target/profile-edited-" + Math.abs(xml.hashCode()) + ".xml");
        java.nio.file.Files.write(f.toPath(), xml.getBytes("UTF-8"));
        System.setProperty("stubs.profile.tecnico", f.getAbsolutePath());
    }

    /** The packs (lines) the stub's data socket stored after pack id `after`, oldest first. */
    public static java.util.List<String> packsAfter(int after) throws Exception {
        java.util.List<String> lines = new java.util.ArrayList<>();
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:13306/rmstub?useSSL=false", "rmuser", "rmpass");
             java.sql.PreparedStatement ps = c.prepareStatement("SELECT line FROM pack WHERE id > ? ORDER BY id")) {
            ps.setInt(1, after);
            java.sql.ResultSet rs = ps.executeQuery();
            while (rs.next()) lines.add(rs.getString(1));
        }
        return lines;
    }

    /** The id of the last pack the stub stored (0 when none). */
    public static int lastPackId() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:13306/rmstub?useSSL=false", "rmuser", "rmpass")) {
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(id), 0) FROM pack");
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Types text into the first text field of the dialog in front and taps its positive button. */
    public static void typeInDialogAndConfirm(String text) {
        AlertDialog d = (AlertDialog) dialog();
        find(d.getWindow().getDecorView(), EditText.class, null).setText(text);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** All the text shown under root, one view a line. */
    public static String textOf(View root) {
        if (root instanceof android.widget.TextView) return ((android.widget.TextView) root).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (root instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) root).getChildCount(); k++)
                b.append(textOf(((android.view.ViewGroup) root).getChildAt(k)));
        return b.toString();
    }

    /** A finger tap on the view: down, then up. */
    public static void touch(View v) {
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle();
    }

    /**
     * The platform keeps GpsStatus listeners working for apps that target 30 or lower (this one
     * targets 28); Robolectric's location shadow refuses them on every SDK from 31.
     */
    @org.robolectric.annotation.Implements(android.location.LocationManager.class)
    public static class TargetSdk28LocationManager extends org.robolectric.shadows.ShadowLocationManager {
        @org.robolectric.annotation.Implementation
        protected boolean addGpsStatusListener(android.location.GpsStatus.Listener listener) {
            return true;
        }
    }

    // ---- group 3 (buttons, alarms, wizard, uploads, report): helpers ----

    /** Logs in the sample user, declines the "start functions?" question and starts work from the menu (no-GPS dialog: "Iniciar Funciones"). */
    public static void loginAndStartWork() {
        if (!login("tecnico", "ruta2026")) throw new AssertionError("login failed");
        tapDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        tapMenu(R.id.functionOption);
        boolean ok = waitFor(new Condition() { public boolean ok() {
            Dialog d = dialog();
            if (d instanceof AlertDialog && "Sin respuesta del GPS".equals(String.valueOf(shadowOf(d).getTitle())))
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            return send.FunctionsManager.FunctionsManager.getInstance().isStartFunctions && view(activity.groupTabs.get(0).getButtons().get(0)).isEnabled(); } }, 30000);
        if (!ok) throw new AssertionError("work did not start");
    }

    /** Shows the tab and returns its action or state button with this label. */
    public static profiles.buttons.ButtonRA button(int tab, String label) {
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(tab));
        idle();
        for (profiles.buttons.ButtonRA b : activity.groupTabs.get(tab).getButtons()) {
            View v = view(b);
            if (v instanceof android.widget.ToggleButton ? label.equals(((android.widget.ToggleButton) v).getTextOff().toString())
                    : label.equals(((android.widget.Button) v).getText().toString())) return b;
        }
        throw new AssertionError("no button " + label);
    }

    public static View view(profiles.buttons.ButtonRA b) {
        return b instanceof profiles.buttons.ButtonState ? ((profiles.buttons.ButtonState) b).getToggle() : ((profiles.buttons.ButtonAction) b).getButton();
    }

    /** Touches the view with a finger: down, then up. */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The saved events, each "event_id|event_type|event_code|event_wizard_plot", oldest first. */
    public static java.util.List<String> events() {
        java.util.List<String> l = new java.util.ArrayList<>();
        try (android.database.Cursor c = events3.core.RasEvents.getInstance().sqliteDatabaseHelper.getReadableDatabase().rawQuery(
                "SELECT event_id, event_type, event_code, event_wizard_plot FROM ras_events_0 ORDER BY id", null)) {
            while (c.moveToNext()) l.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        return l;
    }

    /** The saved events with this id. */
    public static java.util.List<String> events(int id) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (String e : events()) if (e.startsWith(id + "|")) l.add(e);
        return l;
    }

    /** The text fields of the dialog in front, in screen order. */
    public static java.util.List<EditText> fields() {
        java.util.List<EditText> l = new java.util.ArrayList<>();
        collect(front().getWindow().getDecorView(), EditText.class, l);
        return l;
    }

    static <T> void collect(View v, Class<T> cls, java.util.List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), cls, out);
    }

    /** The topmost dialog still showing (a closed picker or progress dialog above it aside), or null. */
    public static Dialog front() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Taps a dialog button that the user can tap (visible and enabled). */
    public static void tapEnabled(int which) {
        android.widget.Button b = ((AlertDialog) front()).getButton(which);
        if (!b.isEnabled() || b.getVisibility() != View.VISIBLE) throw new AssertionError("button not available: " + b.getText());
        b.performClick();
        idle();
    }

    /** The app targets SDK 28, where GpsStatus listeners still work; Robolectric's SDK 35 host refuses them. */
    @org.robolectric.annotation.Implements(android.location.LocationManager.class)
    public static class GpsStatusShadow extends org.robolectric.shadows.ShadowLocationManager {
        @org.robolectric.annotation.Implementation
        protected boolean addGpsStatusListener(android.location.GpsStatus.Listener l) { return true; }
    }

    /** The texts of the text views under root, in order. */
    public static java.util.List<String> texts(View root) {
        java.util.List<String> l = new java.util.ArrayList<>();
        if (root instanceof android.widget.TextView) l.add(((android.widget.TextView) root).getText().toString());
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) l.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
        return l;
    }

    /** Runs SQL on the stubs' MariaDB with the values as parameters: the first column of the first row of a query, else the update count. */
    public static String sql(String sql, Object... values) throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.setProperty("user", "rmuser");
        p.setProperty("password", "rmpass");
        try (java.sql.Connection c = new com.mysql.jdbc.Driver().connect("jdbc:mysql://127.0.0.1:13306/?useSSL=false&characterEncoding=UTF-8", p)) {
            java.sql.PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            if (!ps.execute()) return String.valueOf(ps.getUpdateCount());
            java.sql.ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The device's media scanner, which converts a file:// camera output of an app targeting SDK < 30 (MediaStore.scanFile). */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle b = new android.os.Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
