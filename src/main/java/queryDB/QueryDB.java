/*
 * Holds one stored query and runs it against the remote MySQL connection, showing the rows as a
 * table. The constructor turns the comma-separated option codes into ParameterQuery objects, whose
 * inputs go into lyParams. On execution each code in the SQL text is replaced with its parameter's
 * current value, RICORE and RACORE are replaced with schema names built from the profile, and the
 * result is built into a TableRA, which is added to the TableBuilder's result layout.
 */
package queryDB;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import gui.TableBuilder;

import java.sql.ResultSet;
import java.util.ArrayList;

import online.connections.ConnectionMySqlSsh;

import send.FunctionsManager.RM_Profile;

public class QueryDB {
	
	private MainActivity main;
	private ConnectionMySqlSsh conn;
	private TableRA table;
	private TableBuilder tableBuilder;
	private LinearLayout lyParams;

	/**
	 * One entry per comma-separated code in the options string, in that order.
	 */
	private ArrayList<ParameterQuery> parameters;
	
	//Query a ejecutar
	private String query;
	private String name,description,sets;
	
	private ArrayList<String> headColum;
	
	//Visual de las tuplas
	private Drawable bgBody;
	
	public QueryDB( 
			MainActivity main,
			TableBuilder tableBuilder
			, ConnectionMySqlSsh conn
			, String query
			, String name
			, String descr
			, String sets
			,String options
			) {
		super();
		this.main = main;
		this.conn = conn;
		this.tableBuilder = tableBuilder;
		this.query=query;
		this.name=name;
		this.sets = sets;
		this.description=descr;
		parameters= new ArrayList<>();
		// Must exist before createParameter, because each ParameterQuery adds its input view to
		// this layout while it is being built.
		lyParams = new LinearLayout(main);
		createParameter(options);
	}
	

	/**
	 * Identificar los parametros de la query
	 * @param params String <parameters code>
	 */
	private void createParameter(String params){
	
		// Example: "PTEXT,PIMEI" gives a text box parameter and an IMEI parameter with no view.
		String parPieces[]=params.split(",");

		for (int i = 0; i < parPieces.length; i++) {
			parameters.add(new ParameterQuery(this, main, parPieces[i]));
		}
	}
	
	/**
	 * @return the sets
	 */
	public String getSets() {
		return sets;
	}

	public LinearLayout getLyParams() {
		return lyParams;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Ejecucion de la query
	 */
	public void executeQuery(){
			
		getQuerysMySql();
		
	}
	

	/**
	 * Sustituye los parametros en la query y recorre el resultado
	 */
	private void getQuerysMySql() {

		if (conn.createConnectionSSH()) {

			ResultSet resultado=null;
			// Works on a copy, so the stored SQL keeps its codes and the query can run again with
			// new values.
			String query1=""+query.toString();
			
			for (int i = 0; i < parameters.size(); i++) {
				// String.replace changes every occurrence, and values go in as plain text with no
				// quoting added, so the stored SQL must supply any quotes it needs.
				query1=query1.replace(parameters.get(i).getCode(), parameters.get(i).getValue());
			}
			
			// Runs after the parameter pass, so a parameter value containing RICORE or RACORE is
			// rewritten too. Example: profile name "x" turns "RICORE.t" into "ricore_x.t".
			query1 = query1
					.replace(
						"RICORE", 
						"ricore_"+RM_Profile.getInstance().getRicoreName())
					
					.replace(
						"RACORE", 
						"racore_"+RM_Profile.getInstance().getRicoreName())
					;
			
			try {
				resultado = conn.querySelect(query1);

				Integer columns=0;
				
				/*Nombres de las columnas del resultado*/

				boolean containUbicacion=false;

				
				
				if(resultado!=null){
					columns = resultado.getMetaData().getColumnCount();


					headColum = new ArrayList<>();
					// Column labels are collected only when at least one row exists; an empty
					// result gives a table with only the title.
					if (resultado.next()) {
						containUbicacion=false;
						
						for (int col = 1; col <=columns; col++) {
							
							if (resultado.getMetaData().getColumnLabel(col)
									.equals("LATITUDE")
									|| resultado.getMetaData().getColumnLabel(col)
									.equals("LONGITUDE")) {
								containUbicacion=true;
							}else{
								// LATITUDE and LONGITUDE are left out of the header, and the body
								// loop skips them the same way, so header and cells stay aligned.
								headColum.add(resultado.getMetaData().getColumnLabel(col));
							}
							

						}
					}
					// Rewinds past the row read for the header so the loop below starts at the
					// first row; this needs a scrollable result set.
					resultado.beforeFirst();
					table = new TableRA(main, name, description);
					// Order matters: the header span comes from the column count set here, and
					// addView needs the header text made by setupHeader.
					table.setHeadColumn(headColum);
					table.setupHeader();
					table.addView();


					TextView ucol;
					bgBody = main.getResources().getDrawable(R.drawable.cuerpo);
					while (resultado.next()) {

						final TableRow row=new TableRow(main);


						for (int col = 1; col <=columns; col++) {

			   				/*Columnas de la fila*/
							ucol=new TextView(main);
							ucol.setMinimumWidth(20);
							ucol.setBackground(bgBody);
							ucol.setTextColor(Color.BLUE);
							ucol.setGravity(Gravity.START);
							ucol.setPadding(5, 6, 10, 6);

							if (resultado.getMetaData().getColumnLabel(col)
									.equals("LATITUDE")
									|| resultado.getMetaData().getColumnLabel(col)
									.equals("LONGITUDE")) {
								//Las columnas de ubicacion no se muestran
							}else{
								if (resultado.getObject(col)!=null) {
									
									String texto =""+resultado.getObject(col).toString();
									ucol.setText(texto);
									
									if (col == 0) {
										texto.toString();
									}

								}else{
									// A blank cell still gets the background, so rows without a
									// value keep the grid look.
									ucol.setText(" ");
								}
								row.addView(ucol);
							}



						}
						
						if (containUbicacion) {
							double lat=resultado.getDouble("LATITUDE");
							double lon=resultado.getDouble("LONGITUDE");
						}
						table.getTableView().addView(row);
					}
					// The table is attached only after all rows are added; an exception leaves it
					// unattached and only prints a trace.
					tableBuilder.getLyResult().addView(table.getScroll());
				}
				conn.closeConnection();
			} catch (Exception e) {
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
