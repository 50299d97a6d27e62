/*
 * Shows a date field whose value comes only from a date picker dialog, and uses the chosen date to
 * validate the control and choose the next module. generate builds the field and the picker
 * listener, which writes the chosen day into myCalendar and the text. validate checks the picked
 * year against minimumYear. getIdNextModule compares myCalendar with the comparisonDate parsed in
 * setParameters. Plan defaults, when present, fill the same calendar and year, so validation and
 * branching behave as if the user had picked that date.
 */
package profiles.controls;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fenlarel.routeassistant2.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Element;

import plans.default_values.ControlFields;

import send.FunctionsManager.RM_Profile;

public class ControlDate extends Control{
	private int minimumYear;
	private int yearSelect;
	private EditText tvData;
	private Calendar comparisonDate;

	/**
	 * This starts at the current time. The picker sets only year, month and day, so after and
	 * before also compare the time of day and milliseconds kept from construction.
	 */
	final Calendar myCalendar = Calendar.getInstance();
	/**
	 * Built again on each generate call; both the focus and click handlers open the dialog with
	 * it.
	 */
	private DatePickerDialog.OnDateSetListener date;

	private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * Creates a control of Date type.
	 * @param module Is the module that contains this control.
	 * @param config Is the parameter that defines this control.
	 */

	public ControlDate(profiles.modules.Module module,Element config){
		super();
		this.main = MainActivity.getInstance();
		this.module = module;
		setParameters(config);
		data="";
		this.tvData=new EditText(main);
		this.printData=false;
		
	}

	@Override
	public View generate() {
		tvData=new EditText(main);
		// TYPE_NULL keeps the soft keyboard from opening, so the text changes only through the
		// picker or plan defaults.
		tvData.setInputType(InputType.TYPE_NULL);
		tvData.setHint(label);
		if(!data.equals("")){
			tvData.setText(data);
		}else{
			fillDefaultValues();
		}
		
		date = new DatePickerDialog.OnDateSetListener() {

	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	        	yearSelect = year;
	        	// MONTH is zero-based here, as DatePicker reports it, and sdf then prints it
	        	// one-based.
	        	myCalendar.set(Calendar.YEAR, year);
	        	myCalendar.set(Calendar.MONTH, monthOfYear);
	        	myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	        	tvData.setText(sdf.format(myCalendar.getTime()));
	        	// Revalidates the whole module so its state follows the new date.
	        	module.validateControls();
	        }

	    };
		
	    tvData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    DatePickerDialog dialog = new DatePickerDialog(ControlDate.this.main, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
	    
	    // The click handler is also needed because a field that already has focus gets no new
	    // focus event when tapped again.
	    tvData.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view){
	    		DatePickerDialog dialog = new DatePickerDialog(ControlDate.this.main, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
	    		dialog.setCancelable(false);
	    		dialog.show();
	    	}
	    });
	    
		return tvData;
	}
	
	
	

	
	@Override
	protected void setParameters(Element config){
		// Unlike the other controls this method has no try block, so a missing or non-numeric
		// idBd, label or minimumYear throws out of the constructor.
		idDb =Integer.parseInt(config.getAttribute("idBd"));
		this.label=config.getElementsByTagName("label").item(0).getTextContent();
		this.minimumYear =Integer.parseInt(config.getElementsByTagName("minimumYear").item(0).getTextContent());
		
		if(config.getElementsByTagName("data").item(0)!=null){
			data = config.getElementsByTagName("data").item(0).getTextContent();
		}
		
		if(config.getElementsByTagName("required").item(0)!=null)
			this.required = Integer.parseInt(config.getElementsByTagName("required").item(0).getTextContent());
		
		if(config.getElementsByTagName("typeComparison").item(0)!=null){
			this.typeComparison = config.getElementsByTagName("typeComparison").item(0).getTextContent();
			this.comparisonValue = config.getElementsByTagName("comparisonValue").item(0).getTextContent();
			
			// comparisonValue must be day-month-year joined by dashes; the month part is reduced
			// by one for Calendar. Hour, minute and milliseconds stay at the current time.
			String[] cValue = comparisonValue.split("-");
			comparisonDate = Calendar.getInstance();
			comparisonDate.set(Integer.parseInt(cValue[2]), Integer.parseInt(cValue[1]) - 1, Integer.parseInt(cValue[0]));
			
			// Inside a comparison both target tags must exist; a missing one throws.
			this.idNextModuleTrue = Integer.parseInt(config.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
			this.idNextModuleFalse = Integer.parseInt(config.getElementsByTagName("idNextModuleFalse").item(0).getTextContent());
			
			setValuesForModuleNextIdInCaseOfPlanIsActive(config);
		}
		
		// Read again outside the comparison block, so a control with no typeComparison still gets
		// a true-branch target.
		if(config.getElementsByTagName("idNextModuleTrue").item(0)!=null)
			this.idNextModuleTrue = Integer.parseInt(config.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
		
	}

	
	@Override
	public void clearData() {
		data = "";
	}

	private void fillDefaultValues() {
		if(RM_Profile.getInstance().isPLanActive) {
			ControlFields ctrlData = main.getCtrlData();
			if (ctrlData!=null) {
				if(ctrlData.isActive) {
					// Slashes become dashes so both day/month/year and day-month-year plan values
					// split into the same three parts.
					String txt = ctrlData.getCtrlData(String.valueOf(getIdDb())).replace("/","-");
					if(!txt.equals("")) {
						tvData.setText(txt);
						String[] date = txt.split("-");
						// Setting yearSelect lets validate pass the minimumYear check without the
						// user opening the picker.
						this.yearSelect = Integer.parseInt(date[2]);
						myCalendar.set(this.yearSelect, Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
						this.validate();
					}
				}
			}
		}
	}
	
	@Override
	public String getData() {
		if(printData){
			data = tvData.getText().toString();
			return formatIdBd() + "#EQ#"+data;
		}
		else
			return "";
	}
	
	@Override
	public boolean validate(){
		// An empty, optional field passes. Otherwise only the picked year counts: a minimumYear of
		// 1950 accepts any date whose year is 1950 or later.
		return tvData.length()==0&&required==0 ? true:(yearSelect>=minimumYear);
	}

	@Override
	public int getIdNextModule(){
		if(typeComparison == null)
			return idNextModuleTrue;
		else
		if(typeComparison.equals("after"))
			return myCalendar.after(comparisonDate)?idNextModuleTrue:idNextModuleFalse;
		else 
		if(typeComparison.equals("before"))
			return myCalendar.before(comparisonDate)?idNextModuleTrue:idNextModuleFalse;
		else
		if(typeComparison.equals("equals"))
			return sdf.format(myCalendar.getTime()).equals(sdf.format(comparisonDate.getTime()))?idNextModuleTrue:idNextModuleFalse;
		else return idNextModuleTrue;
	}
	
	@Override
	public void saveData(){
		data = tvData.getText().toString();
	}

}
