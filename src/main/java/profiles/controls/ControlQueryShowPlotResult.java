/*
 * Builds a screen control that loads device names and variable types from the RasPlot web service,
 * offers them in two spinners, and draws the chosen pair's values as a bar chart. generate()
 * builds the layout with "Cargando" placeholders and starts iniciarHiloConstruccionPlots, which
 * fetches both lists off the UI thread and fills the spinners in onPostExecute. Any spinner
 * selection then runs intentarBajarPuntos, which downloads the points and posts
 * intentarDibujarLosPuntos to the UI thread. The JSON arrays, spinner lists and the shared bar
 * series are fields that these steps read and write in turn. The control stores no answer: getData
 * is always empty and validate always passes.
 */
package profiles.controls;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.ValueDependentColor;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.util.ArrayList;

import online.connections.ConnectionMySqlSsh;
import online.connections.web_services.ConnectionWebService;
import online.connections.web_services.MasterJSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import send.FunctionsManager.RM_Profile;

import threads.RasThreadsManager;

public class ControlQueryShowPlotResult extends Control {
    private ConnectionMySqlSsh conn;
    private MainActivity main = MainActivity.getInstance();
    private TextView tvText;
    GraphView graph;
    BarGraphSeries<DataPoint> series;
    boolean initiated = false;
    Spinner spinnerVehicles;
    ArrayList<String> spinnerArrayVehicles;
    ArrayAdapter<String> spinnerArrayAdapterVehicles;

    Spinner spinnerVariables;
    ArrayList<String> spinnerArrayVariables;
    ArrayAdapter<String> spinnerArrayAdapterVariables;

    /**
     * These hold the most recent parsed responses. They stay null until the first download
     * returns, and the spinner loaders skip their work while they are null.
     */
    JSONArray arrayResultVehicles;
    JSONArray arrayResultVariables;
    JSONArray arrayResultPoints;
    ProgressDialog progressDialog;

    /**
     * Unlike the other controls, this constructor does not set main, because the field initializer
     * already takes it from MainActivity.getInstance().
     */
    public ControlQueryShowPlotResult( profiles.modules.Module module, Element nodo ) {
        this.module = module;
        this.setParameters ( nodo );
    }

    @Override
    public LinearLayout generate() {
        tvText = new TextView ( this.main );
        tvText.setSingleLine ( false );
        tvText.setTextColor ( Color.WHITE );

        tvText.setEllipsize ( TextUtils.TruncateAt.END );
        tvText.setEnabled ( false );
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT );
        lParams.setMargins ( 25 , 10 , 25 , 0 );
        tvText.setLayoutParams ( lParams );
        tvText.setText ( RM_Decoder.getInstance ().getStringFromResources ( R.string.loadingValues ) + "..." );

        LinearLayout mainLL = new LinearLayout ( MainActivity.getInstance () );
        mainLL.setOrientation ( LinearLayout.VERTICAL );

        spinnerArrayVehicles = new ArrayList<String> ();
        spinnerArrayVehicles.add ( "Cargando" );
        spinnerVehicles = new Spinner ( MainActivity.getInstance () );
        // The adapter is built on spinnerArrayVehicles itself. Clearing and refilling that list
        // and then calling notifyDataSetChanged is how the loaders replace the placeholder.
        spinnerArrayAdapterVehicles = new ArrayAdapter<String> ( MainActivity.getInstance () , android.R.layout.simple_spinner_dropdown_item , spinnerArrayVehicles );
        spinnerVehicles.setAdapter ( spinnerArrayAdapterVehicles );
        mainLL.addView ( spinnerVehicles );

        spinnerArrayVariables = new ArrayList<String> ();
        spinnerArrayVariables.add ( "Cargando" );
        spinnerVariables = new Spinner ( MainActivity.getInstance () );
        spinnerArrayAdapterVariables = new ArrayAdapter<String> ( MainActivity.getInstance () , android.R.layout.simple_spinner_dropdown_item , spinnerArrayVariables );
        spinnerVariables.setAdapter ( spinnerArrayAdapterVariables );
        mainLL.addView ( spinnerVariables );

        graph = new GraphView ( MainActivity.getInstance ().getApplicationContext () );

        // The graph is fixed at 800 pixels high and fills the width, so it keeps its height no
        // matter how many bars it shows.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT , 800 );
        graph.setLayoutParams ( layoutParams );

        // The series starts empty and is attached to the displayed graph here. Later downloads
        // reset this same series instead of building a new one.
        series = new BarGraphSeries<DataPoint> ( new DataPoint[0] );
        Viewport viewport = graph.getViewport();
        viewport.setScrollable(true);
        viewport.setScalable(true);
        graph.addSeries ( series );
        mainLL.addView ( graph );
        // The layout is returned at once with the placeholders. The lists fill in only when the
        // background task's onPostExecute runs.
        this.iniciarHiloConstruccionPlots ();

        return mainLL;
    }


    private GraphView cargarPlotDePrueba() {
        graph = new GraphView ( MainActivity.getInstance().getApplicationContext () );
        graph.getGridLabelRenderer ().setVerticalAxisTitle ( "Temperatura" );
        graph.getGridLabelRenderer ().setHorizontalAxisTitle ( "Tiempo" );

        series.resetData ( new DataPoint[] {
                new DataPoint ( 0 , -50 ) ,
                new DataPoint ( 1 , -45 ) ,
                new DataPoint ( 2 , 55 ) ,
                new DataPoint ( 3 , 6 ) ,
                new DataPoint ( 4 , 14 ) ,
                new DataPoint ( 5 , 7 ) ,
                new DataPoint ( 6 , -85 )
        } );
        graph.addSeries ( series );
        series.setSpacing(2);

        series.setDrawValuesOnTop(true);
        series.setValuesOnTopColor(Color.RED);


        series.setValueDependentColor(new ValueDependentColor<DataPoint>() {
            @Override
            public int get(DataPoint data) {
                if(data.getY() <= -50) return Color.BLUE;
                if(data.getY() >= 50) return Color.RED;
                return Color.WHITE;
            }
        });
        graph.refreshDrawableState();
        return graph;
    }

    public void iniciarHiloConstruccionPlots() {
        AsyncTask < Integer, Integer, Boolean > execute = new AsyncTask<Integer, Integer, Boolean>() {
            Spanned queryResult;

            @Override
            protected void onPreExecute() {
                //establece el diálogo
                progressDialog = new ProgressDialog ( main );
                // The dialog cannot be cancelled and is stored in the field, so only onPostExecute
                // of this task closes it.
                progressDialog.setCancelable ( false );
                progressDialog.setTitle ( "Construyendo grafico" );
                progressDialog.setMessage ( "Cargando datos de la grafica" );
                progressDialog.show ();
            }

            @Override
            protected Boolean doInBackground(Integer... integers) {

                // Both GET paths end in the profile's ricore name. The two requests run one after
                // the other on the worker thread, and the responses are parsed into the shared
                // arrays that onPostExecute reads on the UI thread.
                String resultDevices = ConnectionWebService.getInstance ().sendGetRequest ( "RasPlot/get_devices/" + RM_Profile.getInstance ().getRicoreName () );
                String resultVariables = ConnectionWebService.getInstance ().sendGetRequest ( "RasPlot/get_variable_types/" + RM_Profile.getInstance ().getRicoreName () );
                arrayResultVehicles = MasterJSON.getInstance ().getJSONArrayFromResponse ( resultDevices );
                arrayResultVariables = MasterJSON.getInstance ().getJSONArrayFromResponse ( resultVariables );
                RmDebug.Log("ControlQueryShowPlotResult" , resultDevices );
                RmDebug.Log("ControlQueryShowPlotResult" , resultVariables );
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                progressDialog.dismiss ();
                // This runs on the UI thread, so the spinner lists and adapters can be changed
                // here.
                cargarPlotBarrasSimple ();
            }
        };
        RasThreadsManager.getInstance().executeRasThread(execute);
    }

    public void intentarBajarPuntos(){
        AsyncTask < Integer, Integer, Boolean > execute = new AsyncTask<Integer, Integer, Boolean>() {


            Spanned queryResult;
            // Each download shows and dismisses its own dialog, so two at once close both.
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                //establece el diálogo
                progressDialog = new ProgressDialog ( main );
                progressDialog.setCancelable ( false );
                progressDialog.setTitle ( "Descargando valores" );
                progressDialog.setMessage ( "Cargando valores"  );
                progressDialog.show ();
            }

            @Override
            protected Boolean doInBackground(Integer... integers) {

                // The request runs here, off the UI thread; only the drawing is posted to it.
                new Runnable () {
                    @Override
                    public void run() {
                        Object selectedVehicleItem = spinnerVehicles.getSelectedItem ();
                        Object selectedVarItem = spinnerVariables.getSelectedItem();

                        // A download happens only when both spinners have a selection. If either
                        // list is empty, no request is sent and the chart keeps its old bars.
                        if(selectedVehicleItem != null && selectedVarItem != null){
                            String selectedVehicle = selectedVehicleItem.toString ();
                            String selectedVar = selectedVarItem.toString ();
                            // For example, ricore name "x", vehicle "Truck1" and variable "temp"
                            // request "RasPlot/get_json_plot/ricore_x/Truck1/temp".
                            final String result = ConnectionWebService.getInstance ().sendGetRequest ( "RasPlot/get_json_plot/ricore_" + RM_Profile.getInstance ().getRicoreName () + "/" + selectedVehicle + "/" + selectedVar );
                            RmDebug.Log("ControlQueryShowPlotResult" , result );
                            // The response is passed to the UI thread because drawing changes the
                            // shared series and views.
                            MainActivity.getInstance().runOnUiThread ( new Runnable () { public void run() { intentarDibujarLosPuntos(result); } } );
                        }

                    }
                }.run ();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                progressDialog.dismiss ();
                // After every points download the spinner lists are rebuilt again from the cached
                // arrays and fresh listeners are attached. No new device or variable request is
                // sent.
                cargarPlotBarrasSimple ();
            }
        };
        RasThreadsManager.getInstance().executeRasThread(execute);
    }

    private void intentarDibujarLosPuntos(String response){
        arrayResultPoints = MasterJSON.getInstance ().getJSONArrayFromResponse ( response );
        // If the response does not parse to an array, nothing changes and the previous bars stay
        // on screen.
        if(arrayResultPoints != null){
            // The array is sized to the response. x is the index and y is "value" parsed as a
            // float. An entry with a missing or non-numeric value leaves a null slot, which is
            // left out of the series. Example: [{"value":"3.5"},{"value":"-60"}] gives (0, 3.5)
            // and (1, -60).
            DataPoint[] puntos = new DataPoint[arrayResultPoints.length ()];
            for (int i = 0; i < arrayResultPoints.length (); i++) {
                try {
                    JSONObject jsonObject = arrayResultPoints.getJSONObject ( i );
                    String dato = jsonObject.getString ( "value" );
                    puntos[i] = new DataPoint ( i , Float.valueOf ( dato ) );
                } catch (JSONException e) {
                    e.printStackTrace ();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            graph = new GraphView ( MainActivity.getInstance().getApplicationContext () );
            graph.getGridLabelRenderer ().setVerticalAxisTitle ( "Temperatura" );
            graph.getGridLabelRenderer ().setHorizontalAxisTitle ( "Tiempo" );

            ArrayList<DataPoint> validos = new ArrayList<DataPoint> ();
            // With the null slots removed, the bars keep their original x index. A response whose
            // second of three entries fails gives points at x = 0 and x = 2, leaving a gap.
            for ( DataPoint punto : puntos ) if ( punto != null ) validos.add ( punto );
            // Resetting the data of the attached series replaces all earlier bars with this
            // response's bars.
            series.resetData ( validos.toArray ( new DataPoint[0] ) );

            graph.addSeries ( series );
            series.setSpacing(50);

            series.setDrawValuesOnTop(true);
            series.setValuesOnTopColor(Color.RED);

            series.setValueDependentColor(new ValueDependentColor<DataPoint>() {
                @Override
                public int get(DataPoint data) {
                    // Bars at or below -50 are blue and bars at or above 50 are red. Everything in
                    // between is white, so -60 is drawn blue, 3.5 white and 55 red.
                    if (data.getY() <= -50) return Color.BLUE;
                    if (data.getY() >= 50) return Color.RED;
                    return Color.WHITE;
                }
            });
            graph.refreshDrawableState();
        }
    }

    /**
     * Variables are loaded before vehicles. Each loader attaches a listener that starts a points
     * download on selection.
     */
    private void cargarPlotBarrasSimple(){
        cargarTiposDeVariables ();
        cargarVehiculos ();
    }

    private void cargarTiposDeVariables() {
        if (arrayResultVariables != null) {
            // The placeholder and any earlier entries are cleared before the rebuild. If the
            // response has no usable entries, the spinner is left empty.
            spinnerArrayVariables.clear();

            for (int i = 0; i < arrayResultVariables.length(); i++) {
                try {
                    JSONObject jsonObject = arrayResultVariables.getJSONObject ( i );
                    String nombreVar = jsonObject.getString ( "origin" );
                    // Repeated "origin" values are added once. For example, origins temp, temp,
                    // speed give the entries temp and speed.
                    if(nombreVar != null && spinnerArrayVariables.indexOf ( nombreVar ) == -1)
                        spinnerArrayVariables.add ( nombreVar );
                } catch (JSONException e) {
                    e.printStackTrace ( );
                } catch (Exception e) {
                    e.printStackTrace ( );
                }
            }

            // Each rebuild attaches a new listener. A selection, or losing the selection, starts a
            // points download with the current pair.
            spinnerVariables.setOnItemSelectedListener(null);
            spinnerVariables.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RmDebug.Log ( "ControlQueryShowPlotResult" , "" +  spinnerArrayVariables.get(position) );
                    intentarBajarPuntos();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    intentarBajarPuntos();
                }
            });
            // The adapter is told about the change only after the whole list is rebuilt, so the
            // spinner redraws once.
            spinnerArrayAdapterVariables.notifyDataSetChanged();


        }
    }

    private void cargarVehiculos() {
        if (arrayResultVehicles != null) {
            spinnerArrayVehicles.clear();

            for (int i = 0; i < arrayResultVehicles.length(); i++) {
                try {
                    JSONObject jsonObject = arrayResultVehicles.getJSONObject ( i );
                    // The returned value is not used, but getString throws when "IdenCode2" is
                    // missing. An entry without it is skipped by the catch and never reaches the
                    // list.
                    jsonObject.getString ( "IdenCode2" );
                    String name = jsonObject.getString ( "ObjectName" );
                    // Devices are listed by "ObjectName" and duplicates are dropped. Two entries
                    // named "Truck1" give a single spinner item, and that name is what is sent in
                    // the points request.
                    if(spinnerArrayVehicles.indexOf ( name ) == -1)
                        spinnerArrayVehicles.add( name );
                } catch (JSONException e) {
                    e.printStackTrace ( );
                } catch (Exception e) {
                    e.printStackTrace ( );
                }
            }

            // The vehicle spinner follows the same rule as the variables spinner, so changing
            // either one downloads points for the current pair.
            spinnerVehicles.setOnItemSelectedListener(null);
            spinnerVehicles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RmDebug.Log ( "ControlQueryShowPlotResult" , "" +  spinnerArrayVehicles.get(position) );
                    intentarBajarPuntos();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    intentarBajarPuntos();
                }
            });
            spinnerArrayAdapterVehicles.notifyDataSetChanged();


        }
    }

    @Override
    protected void setParameters( Element nodo ) {
        // item(0) is used without a check, so the node must have "data" and "idNextModuleTrue"
        // elements and a numeric idBd attribute, or parsing throws.
        this.idDb = Integer.parseInt ( nodo.getAttribute ( "idBd" ) );
        this.data = nodo.getElementsByTagName ( "data" ).item ( 0 ).getTextContent ( );
        this.idNextModuleTrue = Integer.parseInt ( nodo.getElementsByTagName ( "idNextModuleTrue" ).item ( 0 ).getTextContent ( ) );
        //SEt Values for PLans if plan is Active
        setValuesForModuleNextIdInCaseOfPlanIsActive ( nodo );
    }

    /**
     * The chart is display only, so there is nothing to clear, nothing to save and no value for
     * getData to report.
     */
    @Override
    public void clearData() {


    }

    @Override
    public String getData() {
        return "";
    }

    @Override
    public void saveData() {

    }

    /**
     * Always true, so this control never holds back the module's next step.
     */
    @Override
    public boolean validate() {

        return true;
    }

    /**
     * This returns the target read in setParameters, after
     * setValuesForModuleNextIdInCaseOfPlanIsActive has handled it.
     */
    @Override
    public int getIdNextModule() {
        return idNextModuleTrue;
    }


}
