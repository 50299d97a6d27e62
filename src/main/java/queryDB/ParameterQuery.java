/*
 * Represents one input of a stored query, identified by a code string. A code either builds an
 * input view in the owning query's parameter layout (PTEXT and PNUMB make an EditText, PSPINN
 * makes a spinner) or draws its value from elsewhere: the device IMEI, the last best GPS point, or
 * the query's SETS text. QueryDB asks getValue for each parameter when it runs and puts that value
 * into the SQL text wherever the code appears.
 */
package queryDB;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

public class ParameterQuery {
	
	//Atributos generales
	private MainActivity main;
	private LinearLayout layout;
	/**
	 * result starts as "", and getValue returns its previous value whenever the current code
	 * yields nothing new.
	 */
	private String code,hint,options[],result="";
	private QueryDB queryDb;

	//Componentes de ejecucion
	private Spinner spinner;
	private ArrayList<String> spinnerArray;
	private ArrayAdapter<String> adapter;
	private EditText etRequerido;
	/**
	 * 
	 * @param main
	 * @param layout
	 * @param code
	 * @param hint
	 * @param options
	 */
	public ParameterQuery(
			MainActivity main, 
			LinearLayout layout, String code, String hint,String options
			) {
		this.main = main;
		this.layout = layout;
		this.code = code;
		this.hint = hint;
		// Example: "A,B,C" gives three spinner options A, B and C.
		this.options = options.split(",");
		createView();
	}
	
	/**
	 * Used by QueryDB: the view goes into the query's parameter layout, the query description
	 * becomes the hint, and the option list is empty, so a PSPINN spinner made this way has no
	 * items.
	 */
	public ParameterQuery(QueryDB queryDb,MainActivity main, String code) {
		super();
		this.main = main;
		this.code = code;
		this.queryDb = queryDb;
		this.layout = queryDb.getLyParams();
		this.hint = queryDb.getDescription();
		this.options = new String[0];
		createView();
	}
	
	
	
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Only PTEXT, PNUMB and PSPINN create a view; every other code adds nothing to the layout.
	 */
	private void createView(){

		if (code.equals("PTEXT")) {
			createText();
		}else if (code.equals("PNUMB")) {
			createNumber();
		}else if (code.equals("PSPINN")) {
			createSpinner();
		}
	}
	
	
	/**
	 * Obtener el valor del parametro segun su codigo
	 * @return
	 */
	public String getValue(){
		
		// Codes are compared exactly; an unknown code, or PSPINN, returns result unchanged, which
		// for PSPINN is the item last chosen in its spinner.
		if (code.equals("PIMEI")) {
			result=RM_Profile.getInstance().getImei();
		}else if (code.equals("PLATITUDE")) {
			// Without a GPS fix the previous result is returned, "" the first time.
			if (GPSAnalysis.getInstance().lastBestPoint!=null) {
				result=""+GPSAnalysis.getInstance().lastBestPoint.getLatitude();
			}
		}else if (code.equals("PLONGITUDE")) {
			if (GPSAnalysis.getInstance().lastBestPoint!=null) {
				result=""+GPSAnalysis.getInstance().lastBestPoint.getLongitude();
			}
		}else if (code.equals("PSETS")) {
			result=queryDb.getSets();
		}else if (code.equals("PTEXT") || code.equals("PNUMB")) {
			// etRequerido exists only for these two codes, created in createView.
			result=etRequerido.getText().toString();
		}
		return result;
	}
	
	/**
	 * Añadir una vista al layout
	 * @param view View
	 */
	private void setViewInLayout(View view){
		layout.addView(view);
	}
	
	/**
	 * Crear Edittext de tipo texto
	 */
	private void createText(){
		etRequerido=new EditText(main);
		etRequerido.setHint(hint);
		etRequerido.setInputType(InputType.TYPE_CLASS_TEXT);
		setViewInLayout(etRequerido);
	}
	/**
	 * Crear Edittext de tipo numero
	 */
	private void createNumber(){
		etRequerido=new EditText(main);
		etRequerido.setHint(hint);
		// Number input type only limits the keyboard; the value is still read back as plain text.
		etRequerido.setInputType(InputType.TYPE_CLASS_NUMBER);
		setViewInLayout(etRequerido);
	}
	/**
	 * Crear un Spinner de Opciones
	 */
	private void createSpinner(){
		createOptionsSpinner();
		setViewInLayout(spinner);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(
            		AdapterView<?> parent,
            		View view, int arg2, long arg3) 
            {
           	 // Updates the stored value on each selection, so getValue returns the selected option
           	 // text.
           	 result=parent.getItemAtPosition(arg2).toString();
            }
         
         public void onNothingSelected(AdapterView<?> arg0) 
         {
         }
        });
	}
	/**
	 * Agregar opciones al spinner
	 */
	private void createOptionsSpinner(){
		spinnerArray =  new ArrayList<String>();
		for (int i = 0; i < options.length; i++) {
			spinnerArray.add(options[i]);
		}
		adapter = new ArrayAdapter<String>(
				main,android.R.layout.simple_spinner_item,spinnerArray
				);
		spinner = new Spinner(main);
		spinner.setAdapter(adapter);
	}
	
	
}
