/*
 * Builds a horizontal header bar for running database queries: a spinner of query names loaded
 * over the SSH MySQL connection, a box for the chosen query's parameter inputs, and an execute
 * button. The constructor loads the query list and fills the spinner first, then makes the button
 * and wires both listeners. Selecting an item swaps in that query's parameter views. Pressing
 * execute clears the shared result area of the TableBuilder and runs the query, which adds its own
 * table there.
 */
package queryDB;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import gui.TableBuilder;

import java.sql.ResultSet;
import java.util.ArrayList;

import online.connections.ConnectionMySqlSsh;
import online.queries.ShortcutOnlineQueries;

import send.FunctionsManager.RM_Profile;

public class HeadBuilder {

	//------------------------------------
	//Variables importantes
	private MainActivity main;
	private TableBuilder tableBuilder;
	private LinearLayout lyHead;
	private LinearLayout lyParams;
	private Spinner spinner;
	/**
	 * Taken from index 2 of the activity's connection list and cast, so that slot must hold a
	 * ConnectionMySqlSsh or the constructor throws ClassCastException.
	 */
	private ConnectionMySqlSsh conn;
	/**
	 * Holds one QueryDB per loaded row, in load order; spinner index i maps to querys.get(i - 1)
	 * because index 0 is the prompt entry.
	 */
	private ArrayList<QueryDB> querys;
	/**
	 * Last selected spinner index, 0 meaning the prompt; read by the execute listener.
	 */
	private int position;
	
	//------------------------------------
	//Componentes del layout Headbuilder
	private ArrayAdapter<String> adapter;
	private Button btnExecute;
	private ArrayList<String> spinnerArray = new ArrayList<String>();
	private ProgressBar progressBar;
	
	
	/**
	 * Instancia la clase HeadBuilder
	 */
	public HeadBuilder(MainActivity main, TableBuilder tableBuilder) {
		this.main = main;
		// Must be set before getQuerys runs, since loading the queries uses it.
		conn = (ConnectionMySqlSsh) main.getConns().get(2);
		this.tableBuilder = tableBuilder;
		
		querys = new ArrayList<>();
		lyHead =  new LinearLayout(this.main);
		lyHead.setBackgroundColor(main.getResources().getColor(R.color.blue));
		lyHead.setOrientation(LinearLayout.HORIZONTAL);
		lyHead.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Created before getQuerys is added so the selection listener always has a parameter
		// container to clear and refill.
		lyParams = new LinearLayout(this.main);
		lyHead.addView(getQuerys());
		lyHead.addView(lyParams);
		// getButton must come after getQuerys: it calls createActions, which sets a listener on
		// the spinner and would fail on a null spinner.
		lyHead.addView(getButton());
		
		lyHead.setLayoutParams(new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * @return the tableBuilder
	 */
	public TableBuilder getTableBuilder() {
		return tableBuilder;
	}

	/**
	 * @return the lyHead
	 */
	public LinearLayout getLyHead() {
		return lyHead;
	}
	
	/**
	 * Crea el spinner con las consultas disponibles
	 * @return Spinner
	 */
	private Spinner getQuerys(){
		
		// The prompt entry sits at index 0, which shifts every real query to index + 1 in the
		// spinner.
		spinnerArray.add(RM_Decoder.getInstance().getStringFromResources(R.string.chooseOption));
		
		// Fills querys; if the connection fails or returns no rows, the spinner holds only the
		// prompt.
		getQuerysMySql();
		
		if(querys!=null){
			for (int i = 0; i <querys.size(); i++) {
				spinnerArray.add(querys.get(i).toString());
			}
		}
		
		adapter = new ArrayAdapter<>
		(main,android.R.layout.simple_spinner_dropdown_item,spinnerArray);
		spinner = new Spinner(main);
		spinner.setMinimumWidth(300);
		spinner.setAdapter(adapter);
		return spinner;
	}
	/**
	 * Metodo para crear el boton de ejecucion
	 * @return Button
	 */
	private Button getButton(){
		//Crear boton de ejecucion
		btnExecute = new Button(main);
		btnExecute.setText(RM_Decoder.getInstance().getStringFromResources(R.string.execute));
		// Starts disabled because the spinner starts on the prompt, which has no query to run.
		btnExecute.setEnabled(false);
		createActions();
		return btnExecute;
	}
	
	/**
	 * Metodo que crea la barra de progreso
	 */
	private void createProgressBar(){
		// Indeterminate bar appended to the end of the header row after the existing views.
		progressBar = new ProgressBar(main.getApplicationContext());
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        lyHead.addView(progressBar);
	}
	/**
	 * Metodos de las acciones
	 */
	public void createActions(){

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
            		AdapterView<?> parent, 
            		View view, int arg2,long arg3) 
            {
           	 // The stored index is kept even for the prompt; the button state below stops execute
           	 // from firing while it is 0.
           	 position =arg2;
           	 lyParams.removeAllViews();
           	 if (arg2>0) {
					btnExecute.setEnabled(true);
					// Example: selecting spinner index 2 shows the inputs of querys.get(1), the
					// second loaded query.
					lyParams.addView(querys.get(arg2-1).getLyParams());
				}else{
					btnExecute.setEnabled(false);
				}
           	 
            }
         
         public void onNothingSelected(AdapterView<?> arg0) {
         }
        });
		
		//Obtenimos el metodo al clic
		btnExecute.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing first means only the newly executed query's table stays in the result
				// area.
				tableBuilder.clearTableResult();
				// position is at least 1 here, because the button is enabled only after a
				// selection above 0.
				querys.get(position-1).executeQuery();
			
			}
		});

	}
	
	/**
	 * Carga las consultas disponibles desde la base de datos
	 */
	private void getQuerysMySql() {

		// Every query is skipped when the SSH connection cannot be opened, leaving querys empty.
		if (conn.createConnectionSSH()) {

			ResultSet resultado=null;
			String query=ShortcutOnlineQueries.getInstance().
					getHeadBuilderQuery(
					RM_Profile.getInstance().getRicoreName(), 
					RM_Profile.getInstance().getImei()
					);
			
			try {
				resultado = conn.querySelect(query);
				
				if(resultado!=null){
					while (resultado.next()) {
						// Each row must supply the columns QUERY, NAME, DESCR, SETS and OPTIONS;
						// OPTIONS is split into the query's parameter codes.
						querys.add(new QueryDB(main, tableBuilder
								, conn
								,resultado.getString("QUERY")
								,resultado.getString("NAME")
								,resultado.getString("DESCR")
								,resultado.getString("SETS")
								,resultado.getString("OPTIONS")
								));
					}
				}
				// Reached only when no exception was thrown while reading; on an exception the
				// trace is printed and loading stops with the rows read so far.
				conn.closeConnection();
				
			} catch (Exception e) {
				e.printStackTrace();
				try {
					throw new Exception("Exception to get the Locations: " + e.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} finally{
				try {
					resultado.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
