package com.fenlarel.routeassistant2;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import plans.ConjPlanes;

import static com.fenlarel.routeassistant2.AppDriver.*;
import static org.junit.Assert.*;

/**
 * Jobs 20, 21 and 24 over MySQL through the SSH tunnel: the plans drawer and the remote-debug upload
 * when the profile's web service does not answer, and the query drawer (queries, parameters,
 * Execute, result rows).
 */
@RunWith(RobolectricTestRunner.class)
public class SshDrawersTest {

    @Before
    public void setUp() throws Exception {
        sql("update ricore_campo.planExtendedDetails set executedTime = null, executedComment = null, onMyWayTime = null where fkVehiclePlanDetailed <> 23");
        // a query with a text and a number typed by the user
        sql("delete from racore_campo.query where id = 90");
        sql("delete from racore_campo.querySet where fk_idQuery = 90");
        sql("insert into racore_campo.query (id, configurationProfileid, name, query, options, description) values (90, 1, 'Lugares por nombre', "
                + "'select Code AS CODIGO, Name AS NOMBRE from RICORE.location where Name like ''PTEXT%'' order by Code limit PNUMB', 'PTEXT,PNUMB', 'Nombre y cantidad')");
        sql("insert into racore_campo.querySet (fk_idConfigurationProfile, fk_idQuery, setdata) values (1, 90, '')");
        // the profile's web service points at a port where nothing listens
        serveProfile("18080/index.php</url>", "18099/index.php</url>");
        // remote debug asks this device for its login events of all time (flag 3)
        new VoipAndDebugTest().clearDebug();
        sql(VoipAndDebugTest.FLAG, IMEI, "0003|" + VoipAndDebugTest.ALL_TIME, 3, 50);
        startStubs();
        launch();
        VoipAndDebugTest.loginAndDebugRead(); // so that no read of this test's login runs on into the next one
        startWork("1200");
    }

    @org.junit.After
    public void tearDown() throws Exception {
        new VoipAndDebugTest().clearDebug();
    }

    @Test
    public void plansAndRemoteDebugGoOverSshWhenTheWebServiceDoesNotAnswer() throws Exception {
        // the flag read at login falls back to SSH and inserts the login event's row into riglobal.rasdebug_0
        assertTrue(waitFor(() -> "1".equals(sql(VoipAndDebugTest.UPLOADED, IMEI)), 30000));
        String dump = sql("select dump from riglobal.rasdebug_0 where imei = ?", IMEI);
        assertTrue(dump, dump.startsWith(";RAS_EV=0003#SC#EVCODE#EQ#" + events(3).get(0).split("\\|")[2] + "#SC#DATEI#EQ#"));
        tapMenu(R.id.openplan);
        assertTrue(waitFor(() -> find(activity.getEditor().getLyPlans(), ScrollView.class, null) != null && dialog() == null, 40000));
        assertEquals("No fue posible obtener la informacion", ShadowToast.getTextOfLatestToast());
        List<List<String>> t = PlansTest.tables();
        assertEquals(3, t.size());
        assertTrue(t.get(0).contains("Bodega Central"));
        assertTrue(t.get(1).containsAll(java.util.Arrays.asList("Hoy", "Cliente Norte", "Cliente Sur")));
        assertTrue(t.get(2).contains("Taller Oeste"));
        // the plan's default values of ras_DataControlDefault, "" where the place has none
        ConjPlanes plans = activity.getPlans().getPlans();
        for (int i = 0; i < plans.cantidad(); i++) {
            String place = plans.devolverPlan(i).getName(), value = plans.devolverPlan(i).getControlField().getCtrlData("11");
            assertEquals(place, place.equals("Cliente Norte") ? "Juan Perez" : place.equals("Cliente Sur") ? "Maria Solis" : "", value);
        }
    }

    /** The result table under the query drawer: texts of each row (title, header, data rows). */
    static List<List<String>> result() {
        return rowTexts(find(activity.getEditor().getLyTable(), TableLayout.class, null));
    }

    static void choose(String query) {
        Spinner s = find(activity.getEditor().getLyTable(), Spinner.class, null);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().equals(query)) {
                s.setSelection(i);
                s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), i, i);
            }
        idle();
    }

    @Test
    public void queryDrawerRunsAQueryWithItsParameters() throws Exception {
        tapMenu(R.id.opentable);
        Spinner s = find(activity.getEditor().getLyTable(), Spinner.class, null);
        assertEquals(4, s.getCount()); // "choose" and the three queries of this device's profile
        Button execute = find(activity.getEditor().getLyTable(), Button.class, "Ejecutar");
        assertFalse(execute.isEnabled());

        choose("Mis planes");
        execute.performClick();
        idle();
        List<List<String>> r = result();
        assertEquals(java.util.Arrays.asList("Mis planes"), r.get(0));
        assertEquals(java.util.Arrays.asList("PLAN", "FECHA", "LUGAR"), r.get(1));
        assertEquals(8, r.size()); // title, header and the six stops of Camion-01
        assertEquals("1", r.get(2).get(0));
        assertEquals("Bodega Central:L001", r.get(2).get(2));

        choose("Lugares por nombre");
        List<EditText> fields = views(activity.getEditor().getLyTable(), EditText.class);
        assertEquals(2, fields.size());
        fields.get(0).setText("Cliente");
        fields.get(1).setText("1");
        execute.performClick();
        idle();
        r = result();
        assertEquals(3, r.size());
        assertEquals(java.util.Arrays.asList("L002", "Cliente Norte"), r.get(2));
    }

    @Test
    public void queryDrawerShowsAListParameter() throws Exception {
        sql("insert into racore_campo.query (id, configurationProfileid, name, query, options, description) values (91, 1, 'Lugar elegido', "
                + "'select Code AS CODIGO from RICORE.location where Code = ''PSPINN''', 'PSPINN', 'Lugar')");
        sql("insert into racore_campo.querySet (fk_idConfigurationProfile, fk_idQuery, setdata) values (1, 91, '')");
        try {
            tapMenu(R.id.opentable);
            choose("Lugar elegido");
            assertEquals(2, views(activity.getEditor().getLyTable(), Spinner.class).size()); // the queries and the parameter's list
        } finally {
            sql("delete from racore_campo.query where id = 91");
            sql("delete from racore_campo.querySet where fk_idQuery = 91");
        }
    }
}
