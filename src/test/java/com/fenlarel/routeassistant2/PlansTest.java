package com.fenlarel.routeassistant2;

import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import send.FunctionsManager.gps_analysis.GPSAnalysis;

import static com.fenlarel.routeassistant2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the plans drawer, loaded from the web service; Go, completed and not done reach the web service and leave the table. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    static final String UPDATE = "select concat(status, '|', comment) from ricore_campo.ras_planUpdate where idPlanDetail = ? order by id desc limit 1";

    @Before
    @org.junit.After
    public void seedPlans() throws Exception {
        sql("update ricore_campo.planExtendedDetails set executedTime = null, executedComment = null, onMyWayTime = null where fkVehiclePlanDetailed <> 23");
        sql("delete from ricore_campo.ras_planUpdate");
    }

    /** The plan tables of the drawer: header text followed by the texts of its rows, one list per table. */
    static List<List<String>> tables() {
        return rowTexts(find(activity.getEditor().getLyPlans(), ScrollView.class, null).getChildAt(0));
    }

    static TableRow row(String place) {
        View v = find(activity.getEditor().getLyPlans(), TextView.class, place);
        while (!(v instanceof TableRow)) v = (View) v.getParent();
        return (TableRow) v;
    }

    static boolean updated(int idPlanDetail) throws Exception {
        return sql(UPDATE, idPlanDetail) != null;
    }

    @Test
    public void plansComeFromTheWebServiceAndFinishedOnesLeaveTheTable() throws Exception {
        startStubs();
        launch();
        assertTrue(login("tecnico", "ruta2026"));
        startWork("1200");
        tapMenu(R.id.openplan);
        assertTrue(waitFor(() -> find(activity.getEditor().getLyPlans(), ScrollView.class, null) != null && dialog() == null, 20000));
        List<List<String>> t = tables();
        assertEquals(3, t.size());
        assertEquals("Anteriores", t.get(0).get(0));
        assertTrue(t.get(0).contains("Bodega Central"));
        assertEquals("Hoy", t.get(1).get(0));
        assertTrue(t.get(1).containsAll(java.util.Arrays.asList("Cliente Norte", "Cliente Sur", "Entrega de pedido 1001")));
        assertFalse(t.get(1).contains("Punto retirado"));
        assertEquals("Siguientes", t.get(2).get(0));
        assertTrue(t.get(2).contains("Taller Oeste"));

        // Go: Waze to the plan's place, and "on my way" reaches the web service
        assertTrue(waitFor(() -> GPSAnalysis.getInstance().lastBestPoint != null, 20000));
        find(row("Cliente Norte"), Button.class, "Voy").performClick();
        Intent waze = shadowOf(activity).getNextStartedActivity();
        assertEquals("waze://?ll=9.9981,-84.1169&navigate=yes", waze.getDataString());
        assertTrue(waitFor(() -> updated(21), 20000));
        assertEquals("2|", sql(UPDATE, 21));

        // Start attention closes the drawer and brings back the tabs; the menu opens it again
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());
        find(row("Cliente Norte"), Button.class, "Iniciar atención").performClick();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getSupportActionBar().getNavigationMode());
        tapMenu(R.id.openplan);

        // Completed -> yes
        find(row("Cliente Norte"), Button.class, "Completado").performClick();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(tables().get(1).contains("Cliente Norte"));
        assertTrue(tables().get(1).contains("Cliente Sur"));

        // Completed -> no -> reason
        find(row("Cliente Sur"), Button.class, "Completado").performClick();
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        typeInDialogAndConfirm("Cliente ausente");
        assertEquals("Plan no realizado", ShadowToast.getTextOfLatestToast());
        t = tables();
        assertEquals(3, t.size());
        assertTrue(t.get(1).isEmpty()); // today's table is left without rows and without its header
        assertTrue(t.get(0).contains("Bodega Central") && t.get(2).contains("Taller Oeste"));

        assertTrue(waitFor(() -> sql(UPDATE, 22) != null && sql(UPDATE, 21).startsWith("1"), 30000));
        assertEquals("1|Completado", sql(UPDATE, 21));
        assertEquals("1|No realizado: Cliente ausente", sql(UPDATE, 22));
        // the stub logs the update before it sets executedTime
        assertTrue(waitFor(() -> sql("select executedTime from ricore_campo.planExtendedDetails where fkVehiclePlanDetailed = 22") != null, 5000));
    }
}
