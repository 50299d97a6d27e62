/*
 * Loads this device's route plans from a web service, or from a direct SQL query over an SSH
 * connection, and shows them in three tables: plans before today, plans for today and plans after
 * today. cargarPlans drives the flow. Its background task picks the source, and on the UI thread
 * the result becomes ItemPlan objects. These go into a shared ConjPlanes and into the matching
 * TablePlans, and then addLayout places the tables in the activity's plans layout. Plans finished
 * through listUpdate are remembered in idFinalizados, so later loads skip them.
 */
package plans;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import online.connections.ConnectionMySqlSsh;
import online.connections.web_services.ConnectionWebService;
import online.connections.web_services.MasterJSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import plans.default_values.ControlFields;

import send.FunctionsManager.RM_Profile;
import send.images.RasImagesUploadThread;

import threads.RasThreadsManager;

public class Plans {
	private MainActivity main;
	private ConjPlanes conjPlans;
	private LinearLayout lyMain;
	private BufferPlan buffer;
	private ScrollView scroll;
	private TableLayout tabla;
	private ConnectionMySqlSsh conn;
	/**
	 * Only the web service fallback in createItemPlanByWebservice sets this. The load task takes
	 * it and resets it to null, so a later load does not reuse an old result set.
	 */
	private ResultSet resultSSH;
	private TablePlans tableToday;
	private TablePlans tableLast;
	private TablePlans tableNext;	
	private TextView title;
	private TextView reloadPlansButton;
	/**
	 * Ids of plans finished while this object lives. Reloads do not clear it, so both build
	 * methods keep those plans out of every later load.
	 */
	private ArrayList<Integer> idFinalizados;
	public AsyncTask<Integer, Integer, Boolean> asynkTaskLoadPlans;
	public ProgressDialog progressDialog;

	public Plans(){
		main=MainActivity.getInstance();
		this.conjPlans = new ConjPlanes();
		lyMain = main.getEditor().getLyPlans();
		scroll = new ScrollView(main);
		tabla = new TableLayout(main);
		
		// The SSH connection comes from index 2 of the activity's connection list, and the cast
		// throws ClassCastException if that slot holds another type.
		conn = (ConnectionMySqlSsh)main.getConns().get(2);
		// The codes 1, 0 and 2 given to the today, backward and following tables are the same
		// values the build methods compare against currentDate to pick a table.
		tableToday = new TablePlans(RM_Decoder.getInstance().getStringFromResources(R.string.today), 1, conjPlans);
		tableLast = new TablePlans(RM_Decoder.getInstance().getStringFromResources(R.string.backward), 0, conjPlans);
		tableNext = new TablePlans(RM_Decoder.getInstance().getStringFromResources(R.string.following), 2, conjPlans);
		
		title = new TextView(main);		
		title.setText(R.string.planes);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.WHITE);
	
		title.setBackground(lyMain.getResources().getDrawable(R.drawable.plan_tabbar_simulated));
		buffer = new BufferPlan();
		idFinalizados = new ArrayList<Integer>();
		
	}
	public ConjPlanes getPlans(){
		return conjPlans;
	}
	public TablePlans getTableLast(){
		return tableLast;
	}
	public TablePlans getTableToday(){
		return tableToday;
	}
	public Context getContext(){
		return main;
	}
	public MainActivity getMain(){
		return main;
	}
	/**
	 * The build methods must have filled the tables first, because buildPlans only appends the
	 * non-empty ones to tabla. Android throws IllegalStateException when a view that already has a
	 * parent is added again. So scroll and tabla must be fresh or detached, which onPreExecute and
	 * removedLayer ensure before the load task calls this.
	 */
	public void addLayout(){
		RmDebug.Log("MINORPLANES", "Plans->AddLayout->buildPlans    888888");
		
		buildPlans();
		lyMain = main.getEditor().getLyPlans();
		TableLayout tLayout = new TableLayout(main);
		// Passing lyMain as the root attaches the inflated tab bar to it, so the tab bar sits
		// above the table and scroll view added next.
		TableLayout.inflate(main, R.layout.plans_tabbar_simulated_layout, lyMain);
		if(lyMain!= null ){
			RmDebug.Log("Plans","lyMain tiene " + lyMain.getChildCount() + " hijos");
		}
		lyMain.addView(tLayout);
		lyMain.setGravity(Gravity.CENTER_HORIZONTAL);
		
		lyMain.setClickable(true);
		lyMain.setBackgroundColor(lyMain.getResources().getColor(R.color.background_plans_color));
		lyMain.addView(scroll);
		// A ScrollView holds a single direct child, so it is emptied before tabla goes in.
		scroll.removeAllViews();
		
		scroll.addView(tabla);
		

	}
	public void sendDataPlan(String data){
		buffer.addBuffer(data);
	}
	
	private void buildPlans(){
		addView();	
	}
	
	/**
	 * Checks every finished id in turn and returns true for any id recorded by listUpdate.
	 */
	private boolean comprobarId(int id){
		for(int i=0;i<idFinalizados.size();i++){
			if(id==idFinalizados.get(i)) return true;
		}
		return false;
	}
	
	/**
	 * The plan leaves conjPlans and is recorded as finished before its row is removed, so a reload
	 * from this point on will not add it back.
	 */
	public void listUpdate(int id,TableRow row){
		conjPlans.EliminaId(id);
		idFinalizados.add(id);
		this.deletedChild(row);
	}
	
	/**
	 * All three tables are checked instead of stopping at the first match. When a table loses its
	 * last row, removeAllView clears what that table still shows.
	 */
	public void deletedChild(View child){
		/*
		 * aqui verifica en que tabla esta esa fila y la borra de la misma
		 */
		if(tableToday.hasChildView(child)){
			tableToday.deletedRow(child);
			if(tableToday.conjRows.isEmpty()){
				tableToday.removeAllView();
			}
		}
		if(tableNext.hasChildView(child)){
			tableNext.deletedRow(child);
			if(tableNext.conjRows.isEmpty()){
				tableNext.removeAllView();
			}
		}
		
		if(tableLast.hasChildView(child)){
			tableLast.deletedRow(child);
			if(tableLast.conjRows.isEmpty()){
				tableLast.removeAllView();
			}	
		}	
	}
		
	/**
	 * Synchronized on this Plans object, so two callers cannot run the request and the SSH
	 * fallback at the same time. An empty response, the text null or a null reference counts as
	 * failure. In that case the method starts an image upload thread and returns null.
	 */
	public synchronized JSONArray createItemPlanByWebservice(){
		String getPlansURL= "Plans/get_plans/"+RM_Profile.getInstance().getRicoreName() +"/"+ RM_Profile.getInstance().getImei();
		String res = ConnectionWebService.getInstance().sendGetRequest(getPlansURL);        	   
		RmDebug.Log("Plans", "Se obtuvo desde el webservice para carga de planes la respuesta: "+res);

    	// These four flags classify the response. A response where only webserviceFail is true
    	// still passes the outer test below.
    	boolean internetFail = ("".equals(res));
    	boolean resultFail =("null".equals(res));
    	boolean servicesFail =(res == null);
    	boolean webserviceFail =("no_webservice_available".equals(res));
    	
    	if( (!internetFail) && (!resultFail) && (!servicesFail) ){
    		// The service reported it is unavailable. A toast is posted to the UI thread and plans
    		// are fetched through SSH into resultSSH. The load task then uses those rows instead
    		// of the array returned below.
    		if(webserviceFail){
    			main.runOnUiThread(new Runnable(){
    				public void run() {
    					Toast.makeText(main, "No fue posible obtener la informacion",Toast.LENGTH_SHORT).show();
    				}
    			});
    			RmDebug.Log("Plans", "No se pudo descargar Plans por webservice. Intentando por SSH");
    			resultSSH = createItemPlanBySSH();
    		}
    		else{
    			if(internetFail){
    				RmDebug.Log("MINORPLANES", "Al intentar descargar los planes, no tenia internet");
    			}
    			if(resultFail){
    				RmDebug.Log("MINORPLANES", "Al intentar descargar los planes, no logro recibirse el resultado (fue 'null')");
    			}
    			if(servicesFail){
    				RmDebug.Log("MINORPLANES", "Al intentar descargar los planes, ocurrio un error de algun tipo ");
    			}
    		}
    		// Reached for any non-empty, non-null response, including the unavailable case, so
    		// turning the text into an array is left to MasterJSON.
    		return MasterJSON.getInstance().getJSONArrayFromResponse(res);
    	}
    	
    	RmDebug.Log("Plans", "La subida de imagenes se despauso desde Plans.");
    	// On failure, image uploads are started on the shared thread pool before null is returned.
    	new RasImagesUploadThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	return null;
	
	}
		
	/**
	 * Returns the rows for the vehicle registered to this device's IMEI, or null when the SSH
	 * connection cannot be opened. Each LocationName is split at its first colon into locationName
	 * and codeLocation, and that code joins the location and default control data. Deleted or
	 * already executed details are left out. Rows are sorted by date plus arrival window, then by
	 * sequence.
	 */
	public ResultSet createItemPlanBySSH(){
		
		
		String rawSQL="select vp.idPlan as idplan, vp.vehicle as objectName, " +
		"LEFT(vpd.LocationName,POSITION(':' IN vpd.LocationName)-1) as locationName, " +
		"MID(vpd.LocationName, POSITION(':' IN vpd.LocationName)+1,100) as codeLocation, " +
		"vpd.idPlanDetail as idPlanDetail, lo.latitude, lo.longitude, " +
		"CONCAT(DATE_FORMAT(vp.date,'%d-%m-%Y'),'   ' ,ped.arrivalTimeWindow, ' - ',ped.lastTimeWindow) as datetime, " +
		"ped.description as description, CONCAT(vp.date,' ',ped.arrivalTimeWindow) as datetimesort, " +
		"lo.District as distrito, lo.County as canton, lo.StateProvince as provincia, vpd.sequence as ordered, " +
		"dr.* " +
		"from ricore_"+RM_Profile.getInstance().getRicoreName()+".vehicleplan vp, " +
		"ricore_"+RM_Profile.getInstance().getRicoreName()+".planExtendedDetails ped, " +
		"ricore_"+RM_Profile.getInstance().getRicoreName()+".location lo, " +
		"ricore_"+RM_Profile.getInstance().getRicoreName()+".vehicleplandetailed vpd left join ricore_"+RM_Profile.getInstance().getRicoreName()+".ras_DataControlDefault  dr " +
		"on (dr.locationCode = MID(vpd.LocationName, POSITION(':' IN vpd.LocationName)+1,100)) " +
		"where vp.vehicle = (select ObjectName from ricore_"+RM_Profile.getInstance().getRicoreName()+".securityobjecttable where IMEICode = '" + RM_Profile.getInstance().getImei()+"') " +
		"and vp.idPlan = vpd.fkVehiclePlan  " +
		"and vpd.idPlanDetail = ped.fkVehiclePlanDetailed " +
		"and lo.CODE = MID(vpd.LocationName,POSITION(':' IN vpd.LocationName)+1,100) " +
		"and lo.Location not like '%XTD%' " +
		"and lo.Category = 'Real' " +
		"and ped.deleteTime is null and ped.executedTime is null " +
		"group by vpd.idPlanDetail " +
		"order by datetimesort, vpd.sequence";
		
		ResultSet rs=null;
		if(conn.createConnectionSSH()){
			rs = conn.querySelect(rawSQL);
		}
		return rs;
	}
		//Builds the control fields of a plan from the current result row
		private ControlFields fillFieldsControls(ArrayList<String> names, ResultSet rs, int k, ItemPlan item) throws SQLException{
			ControlFields conjDataPlan = new ControlFields(main, main.bufferPlans, item.getlatitud(), item.getlongitud(), item.getName());
			// An error while reading columns is only printed. The fields gathered up to that point
			// are still saved and returned.
			try{
				ResultSetMetaData rsMeta;	
				rsMeta = rs.getMetaData();
				// The value of names.get(i) is column k+17: with k=1, names.get(2) gets column 18
				// and names.get(3) gets column 19. A null column stores "" for that name.
				for(int i=2; i<names.size(); i++){
					if(rs.getString(k+17) != null){
						conjDataPlan.addCtrlData(names.get(i), rs.getString(k+17));
					}else{
						conjDataPlan.addCtrlData(names.get(i), "");
					}
					k+=1;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
				// This runs for every row read, even for plans that buildFromSSHResult then skips
				// as finished.
				conjDataPlan.saveDataValues();
				
			return conjDataPlan;
		}
		/**
		 * Appends the tables in a fixed order: earlier, today and following. A table with no rows
		 * adds nothing to the layout.
		 */
		public void addView(){
			try {
					if(!tableLast.conjRows.isEmpty()){
						tabla.addView(tableLast.devolverTabla());	
					}
					if(!tableToday.conjRows.isEmpty()){
						tabla.addView(tableToday.devolverTabla());
					}
					if(!tableNext.conjRows.isEmpty()){
						tabla.addView(tableNext.devolverTabla());
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}					
		}
		/**
		 * Parses an XML string into a DOM document. DOCTYPE declarations are refused where the
		 * parser supports that feature, and entity references stay unexpanded. A parse error
		 * yields null.
		 */
		public Document convertStringToDocument(String src) {
		    Document dom = null;
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    try{
		        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    }catch(ParserConfigurationException e){
		        // the parser does not support this feature
		    }
		    dbf.setExpandEntityReferences(false);
		    DocumentBuilder db;
		    try{
		        db = dbf.newDocumentBuilder();
		        dom = db.parse(new InputSource(new StringReader(src)));
		    }catch(Exception e){e.printStackTrace();}

		    return dom;
		}
		public void removedLayer(){
			if(lyMain != null){
				lyMain.removeAllViews();
			}
		}
		/**
		 * Reloads all plans on a task run through RasThreadsManager. onPreExecute shows a progress
		 * dialog the user cannot cancel and replaces the views and collections. doInBackground
		 * only fetches. onPostExecute builds rows, shows them and closes the dialog, keeping view
		 * changes on the UI thread.
		 */
		public void cargarPlans(){
			asynkTaskLoadPlans =  new AsyncTask<Integer, Integer, Boolean>(){
				JSONArray arrayResult;
				ResultSet setResult;
				
				// doInBackground sets this to webservice or ssh, and onPostExecute reads it to
				// pick a builder. An empty value falls back to the SSH builder.
				String mode = "";
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					RmDebug.Log("MINORPLANES", "En Pre Execute de cargar planes");
					
					// Any dialog left from an earlier load is closed first, so only one is shown.
					if(progressDialog != null){
						progressDialog.cancel();
						progressDialog.dismiss();
						progressDialog = null;
					}
					progressDialog  = new ProgressDialog(main, R.style.CustomAlertDialogStyle);
					progressDialog.setCancelable(false);
                    progressDialog.setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.loadingPlans));
                    progressDialog.setMessage(RM_Decoder.getInstance().getStringFromResources(R.string.waitPlans));
                    
                    progressDialog.show();
                    
            		RmDebug.Log("MINORPLANES", "Se cargo el progress dialog en cargarPlans");
            		
                    // Fresh views and collections drop the previous load's rows. idFinalizados is
                    // kept, so finished plans stay hidden.
                    scroll = new ScrollView(main);
            		tabla = new TableLayout(main);
					conjPlans = new ConjPlanes();
					tableToday = new TablePlans(RM_Decoder.getInstance().getStringFromResources(R.string.today), 1, conjPlans);
					tableLast = new TablePlans(RM_Decoder.getInstance().getStringFromResources(R.string.backward), 0, conjPlans);
					tableNext = new TablePlans(RM_Decoder.getInstance().getStringFromResources(R.string.following), 2, conjPlans);
                    
            		RmDebug.Log("MINORPLANES", "Se cargo el scroll y la tabla");
            		
            		// Clearing lyMain detaches the old scroll view, so addLayout can attach the
            		// new one.
            		removedLayer();
            		
            		RmDebug.Log("MINORPLANES", "Se ejecuto removedLayer");
          
				}
				
				@Override
				protected Boolean doInBackground(Integer... params) {
					RmDebug.Log("MINORPLANES", "En Background de cargar planes");
					RmDebug.Log("Plans", "Camino para cargar plans: Plans->");
					
					RmDebug.Log("Plans", "Plans->AddLayout");
					// The web service is used only when it is switched on and has a non-empty root
					// URL. Otherwise the query goes straight over SSH.
					if(ConnectionWebService.getInstance().webservicesActivate && !ConnectionWebService.getInstance().rootUrl.equals("")){
						RmDebug.Log("MINORPLANES", "Plans->AddLayout->buildPlans->createItemPlanByWebservice");
						arrayResult = createItemPlanByWebservice();
						mode = "webservice";
						// A non-null resultSSH means the service reported it was unavailable and
						// the SSH fallback ran, so the SSH rows take over.
						if(resultSSH != null){ setResult = resultSSH; resultSSH = null; mode = "ssh"; }
						
					}else{
						RmDebug.Log("MINORPLANES", "Plans->AddLayout->buildPlans->createItemPlanBySSH");
						setResult = createItemPlanBySSH();
						mode = "ssh";
					}
					
					
					
					return true;
				}
				
				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
					RmDebug.Log("Plans", "En progreso la carga de planes");
				}

				@Override
				protected void onPostExecute(Boolean result) {
					
					
					if(mode.equals("webservice")){
						buildFromWebserviceResult(arrayResult);
		            }
		            else if (mode.equals("ssh")){
		            	buildFromSSHResult(setResult);
		            }
		            else{
		            	buildFromSSHResult(setResult);
		            }
					
					// Image uploads are started again after each load, through the threads
					// manager.
					RasImagesUploadThread thread = new RasImagesUploadThread();
				    RasThreadsManager.getInstance().executeRasThread(thread);
					addLayout();
					RmDebug.Log("Plans", "En Post Execute de cargar planes");
					
					// Resets the buffer after the plans are shown.
					main.bufferPlans = new BufferPlan();
					
					// Dismissed last, so the dialog stays up until the rows are in the layout.
					if(progressDialog != null){
						progressDialog.dismiss();
					}
				}		
			};
			RasThreadsManager.getInstance().executeRasThread(asynkTaskLoadPlans);
		}
		
		/**
		 * Each JSON object must carry every key read below. A missing key throws JSONException,
		 * which ends the loop, so only the objects before it are shown.
		 */
		private void buildFromWebserviceResult(JSONArray result){
			
			if(result != null){
				try {
					for(int i = 0; i < result.length(); i++){
						JSONObject x = result.getJSONObject(i);
						int idPlan = x.getInt("idplan");
						String objectName = x.getString("objectName");
						String locationName = x.getString("locationName");
						String codeLocation = x.getString("codeLocation");
						int idPlanDetail = x.getInt("idPlanDetail");
						double laDate = x.getDouble("latitude");
						double loDate = x.getDouble("longitude");
						String dfDate =x.getString("datetime");
						String desDate = x.getString("description");
						// The plan detail id goes first and the plan id second, with longitude
						// before latitude, the same order as the SSH path.
						ItemPlan plan = new ItemPlan(Plans.this, idPlanDetail, idPlan, locationName, dfDate, "Indique el motivo", desDate, loDate, laDate);
						if(!comprobarId(plan.getId()))
							{
								conjPlans.agregarPlan(plan);
								// currentDate values 1, 0 and 2 map to today, earlier and
								// following. Any other value keeps the plan in conjPlans without a
								// row.
								if(plan.currentDate() == 1)tableToday.addRow(plan.getFila());
								if(plan.currentDate() == 0)tableLast.addRow(plan.getFila());
								if(plan.currentDate() == 2)tableNext.addRow(plan.getFila());
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RmDebug.Log("Plans", "Excepcion JSON " + e);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
	
		}
		
		/**
		 * Called from onPostExecute. It builds one ItemPlan with control fields per row, then
		 * closes the SSH connection whether or not there were rows.
		 */
		private void buildFromSSHResult(ResultSet result){
			
			if (result != null){
				try {
					while (result.next()) {
						ResultSetMetaData rsMeta = result.getMetaData();
						int numberOfColumns = rsMeta.getColumnCount();
						ArrayList<String> names = new ArrayList<String>();
		
						//navegar en los resultados por columnas
						int z=-1;
						for (int i = 1; i <= numberOfColumns; i++) {
							String coluName = rsMeta.getColumnName(i);
							if(coluName.equals("userId")){
								z+=2;
							}
							if(z!=-1 && i>=z){
								names.add(coluName);
							}
						}
						ItemPlan item = new ItemPlan(this, result.getInt("idPlanDetail"), result.getInt("idplan"), result.getString("locationName"), 
														 result.getString("datetime"), "Indique el motivo", result.getString("description"), 
														 result.getDouble("longitude"), result.getDouble("latitude"));
						
						// Control fields are built, saved and marked inactive before the
						// finished-id check below.
						ControlFields itemControlFields = fillFieldsControls(names, result, z, item);
						itemControlFields.setCode(result.getString("codeLocation"));
						itemControlFields.isActive = false;
						item.setControlFields(itemControlFields);
						
						if(!comprobarId(item.getId()))
						{
							conjPlans.agregarPlan(item);
							if(item.currentDate() == 1)tableToday.addRow(item.getFila());
							if(item.currentDate() == 0)tableLast.addRow(item.getFila());
							if(item.currentDate() == 2)tableNext.addRow(item.getFila());
						}
	
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			// Runs after every SSH build, including when result is null.
			if(conn != null){
				conn.closeConnection();
			}
		}
}
