package com.fenlarel.routeassistant2;

import android.content.DialogInterface;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import debug.RasDebug;

import static com.fenlarel.routeassistant2.AppDriver.*;
import static org.junit.Assert.*;

/**
 * Job 22 (VoIP through the android.net.sip stand-in) and job 24 (remote debug: the flag read at login
 * and the upload to riglobal.rasdebug_0 of the rows the app's events left), with the upload's
 * batches and its fallback.
 */
@RunWith(ExitRecordingRunner.class)
public class VoipAndDebugTest {
    static StringBuffer out; // what the stubs and the SIP stand-in print (one per JVM: the stubs outlive each test's sandbox)
    static final String FLAG = "insert into riglobal.rasdebug_flag (imei, ricore, parameters, counter, flag_status, max_tuples) values (?, 'campo', ?, 1, ?, ?)";
    static final String UPLOADED = "select count(*) from riglobal.rasdebug_0 where imei = ?";
    static final String ALL_TIME = "2000-01-01 00:00:00|2100-01-01 00:00:00";

    @Before
    public void setUp() throws Exception {
        out = (StringBuffer) System.getProperties().get("voip.debug.out");
        if (out == null) {
            final StringBuffer seen = out = new StringBuffer();
            System.getProperties().put("voip.debug.out", seen);
            final PrintStream o = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) { o.write(b); seen.append((char) b); }
            }, true));
        }
        out.setLength(0);
        sql("drop trigger if exists riglobal.test_refuse_flag7");
        sql("drop trigger if exists riglobal.test_refuse_ssh");
        clearDebug();
        startStubs();
        launch();
    }

    /** Takes this device's flags and uploads out of the stubs' database. */
    @org.junit.After
    public void clearDebug() throws Exception {
        sql("delete from riglobal.rasdebug_flag where imei = ?", IMEI);
        sql("delete from riglobal.rasdebug_0 where imei = ?", IMEI);
    }

    /** Logs in and waits until the login's debug read has run (the device's flag used up) and ended. */
    static void loginAndDebugRead() throws Exception {
        assertTrue(login("tecnico", "ruta2026"));
        assertTrue(waitFor(() -> "0".equals(sql("select counter from riglobal.rasdebug_flag where imei = ?", IMEI))
                && !RasDebug.getInstance().isInLogin, 30000));
    }

    static int count(String text) {
        return out.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void voipCallsTheProfilesNumbersOnItsServerAndHangsUp() throws Exception {
        assertTrue(login("tecnico", "ruta2026"));
        startWork("1200");
        tapMenu(R.id.openVoIP);
        ToggleButton base = find(dialog().getWindow().getDecorView(), ToggleButton.class, "Base central");
        base.performClick();
        idle();
        assertTrue(out.toString().contains("[sip] register sip:101@127.0.0.1"));
        assertTrue(out.toString().contains("[sip] call sip:101@127.0.0.1 -> sip:102@127.0.0.1"));
        base.performClick();
        idle();
        assertEquals(1, count("[sip] hang up"));
        find(dialog().getWindow().getDecorView(), ToggleButton.class, "Supervisor").performClick();
        idle();
        assertTrue(out.toString().contains("[sip] call sip:101@127.0.0.1 -> sip:103@127.0.0.1"));
    }

    @Test
    public void theFlagReadAtLoginUploadsTheLog() throws Exception {
        sql(FLAG, IMEI, "", 0, 50);
        loginAndDebugRead();
        assertEquals("1", sql(UPLOADED, IMEI));
        String dump = sql("select dump from riglobal.rasdebug_0 where imei = ? and status_sqlite = '0'", IMEI);
        assertTrue(dump.contains("RMDATA/log.txt"));
        assertTrue(dump.contains("Ejecutando rasdebug en el login"));
    }

    @Test
    public void startAndEndOfWorkGoUpInBatchesOfMaxTuplesEachOnce() throws Exception {
        startAndEndWork();
        tapMenu(R.id.sessionOption);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE); // log out
        SessionTest.relaunch(activity);
        sql(FLAG, IMEI, "", 1, 1); // the next login's read asks for the start/end-of-work rows
        loginAndDebugRead();
        String code = events(1).get(0).split("\\|")[2];
        List<String> dumps = rows("select dump from riglobal.rasdebug_0 where imei = ? order by id", IMEI);
        assertEquals(2, dumps.size());
        assertTrue(dumps.get(0), dumps.get(0).matches(";RAS_EV=0001#SC#EVCODE#EQ#" + code + "#SC#.*#SC#0036#EQ#1200"));
        assertTrue(dumps.get(1), dumps.get(1).matches(";RAS_EV=0002#SC#EVCODE#EQ#" + code + "#SC#.*#SC#0037#EQ#1250"));
        assertEquals(2, count("upload_plots_base64 -> 200"));
    }

    @Test
    public void aRefusedFlag7UploadSendsNothingElse() throws Exception {
        sql(FLAG, IMEI, ALL_TIME, 7, 50);
        sql("create trigger riglobal.test_refuse_flag7 before insert on riglobal.rasdebug_0 for each row "
                + "begin if new.status_sqlite = '7' then signal sqlstate '45000' set message_text = 'refused'; end if; end");
        try {
            loginAndDebugRead(); // the login event's row is there to be sent
            assertEquals(1, count("upload_plots_base64 -> 200"));
            assertEquals("0", sql(UPLOADED, IMEI));
        } finally {
            sql("drop trigger if exists riglobal.test_refuse_flag7");
        }
    }

    @Test
    public void voipToggleWhoseCallFailedUntogglesQuietly() throws Exception {
        serveProfile("user=\"101\"", "user=\"\""); // no SIP user of its own: no call can be made
        try {
            org.robolectric.util.ReflectionHelpers.setStaticField(voip.ControladorLlamada.class, "instance", null); // no call made yet in this process
            assertTrue(login("tecnico", "ruta2026"));
            startWork("1200");
            tapMenu(R.id.openVoIP);
            ToggleButton base = find(dialog().getWindow().getDecorView(), ToggleButton.class, "Base central");
            base.performClick(); // the call fails
            idle();
            base.performClick(); // and untoggling it ends nothing
            idle();
            assertEquals(0, count("[sip] call"));
            assertEquals(0, count("[sip] hang up"));
        } finally {
            System.clearProperty("stubs.profile.tecnico");
        }
    }

    @Test
    public void aRefusedSshUploadEndsTheRead() throws Exception {
        serveProfile("18080/index.php</url>", "18099/index.php</url>"); // no web service: the read goes over SSH
        sql(FLAG, IMEI, "0003|" + ALL_TIME, 3, 50);
        sql(REFUSE_SSH);
        try {
            assertTrue(login("tecnico", "ruta2026")); // the login event's row is there to be sent
            assertRefusedOnce(3);
        } finally {
            sql("drop trigger if exists riglobal.test_refuse_ssh");
            System.clearProperty("stubs.profile.tecnico");
        }
    }

    @Test
    public void refusedSshUploadsOfFlags1And2EndTheRead() throws Exception {
        serveProfile("18080/index.php</url>", "18099/index.php</url>"); // no web service: the read goes over SSH
        sql(REFUSE_SSH);
        try {
            startAndEndWork();
            String code = events(1).get(0).split("\\|")[2];
            for (int flag = 1; flag <= 2; flag++) { // the start/end-of-work rows, then the rows of the start's code
                tapMenu(R.id.sessionOption);
                tapDialogButton(DialogInterface.BUTTON_POSITIVE); // log out
                SessionTest.relaunch(activity);
                clearDebug();
                sql(FLAG, IMEI, flag == 1 ? "" : code, flag, 50);
                assertTrue(login("tecnico", "ruta2026"));
                assertRefusedOnce(flag);
            }
        } finally {
            sql("drop trigger if exists riglobal.test_refuse_ssh");
            System.clearProperty("stubs.profile.tecnico");
        }
    }

    /** Logs in, starts work at 1200 km and ends it at once at 1250 km. */
    static void startAndEndWork() throws Exception {
        assertTrue(login("tecnico", "ruta2026"));
        startWork("1200");
        tapMenu(R.id.functionOption);
        typeInDialogAndConfirm("1250"); // mileage
        if (dialog() != null) tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // "Eventos Pendientes": end now
    }

    static final String REFUSE_SSH = "create trigger riglobal.test_refuse_ssh before insert on riglobal.rasdebug_0 for each row "
            + "begin if new.imei = '" + IMEI + "' then signal sqlstate '45000' set message_text = 'refused'; end if; end";

    /** The read's one SSH insert for the flag was refused and the read ended, the connection closed. */
    static void assertRefusedOnce(int flag) throws Exception {
        assertTrue(waitFor(() -> logs("ConnectionMySqlSsh", "Se cerro la conexion por SSH para enviar puntos rasdebug con flag " + flag) == 1, 30000));
        assertEquals(1, logs("RasDebug", "Se realizo una conexion exitosa por SSH para enviar puntos rasdebug con flag " + flag));
        assertEquals("0", sql(UPLOADED, IMEI));
    }

    static int logs(String tag, String text) {
        int n = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem i : org.robolectric.shadows.ShadowLog.getLogsForTag(tag))
            if (text.equals(i.msg)) n++;
        return n;
    }
}
