/*
 * Numeric text-entry control configured from an XML profile element. The constructor reads the
 * element through setParameters. generate builds a fresh EditText that shows the stored data or,
 * when that is empty, a plan default taken from ControlFields. Every edit asks the module to
 * re-check its controls and recolours the field red or white by validate's length rules. saveData
 * and getData copy the live text into data, which getIdNextModule then compares numerically to
 * choose the next module.
 */
package profiles.controls;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenlarel.routeassistant2.MainActivity;

import org.w3c.dom.Element;

import plans.default_values.ControlFields;

import profiles.modules.Module;

import send.FunctionsManager.RM_Profile;

public class ControlNumber extends Control {

	/**
	 * Replaced on every generate call, so validate, saveData and getData read the most recently
	 * built field.
	 */
	private EditText tvData;

	public ControlNumber(Module module, Element profileSetup) {

		main = MainActivity.getInstance();
		this.module = module;
		this.setParameters(profileSetup);
		// Keeps any <data> text read there as the default shown by generate.
		if (this.data == null) this.data = "";
		tvData = new EditText(main);
		tvData.setSingleLine(false);
		// While printData stays false, getData returns an empty string.
		this.printData = false;

	}

	@Override
	public EditText generate() {

		tvData = new EditText(main);
		tvData.setInputType(InputType.TYPE_CLASS_NUMBER);
		tvData.setSingleLine(false);
		if(maximumChar != null) {
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maximumChar);
			tvData.setFilters(filterArray);
		}
		tvData.setHint(label);
		// Stored data wins over plan defaults, which are looked up only while data is empty, as
		// after clearData.
		if(!data.equals("")) 
			tvData.setText(data);
		else fillDefaultValues();

		// Each edit triggers module validation twice, from onTextChanged and afterTextChanged, and
		// afterTextChanged also recolours this field.
		tvData.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				module.validateControls();

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				module.validateControls();
				autoValidate();
			}
		});

		tvData.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) autoValidateColor();
			}
		});

		return tvData;
	}

	/**
	 * Fills a default only when the plan is active and ControlFields exists and is active, looking
	 * the value up by this control's idDb.
	 */
	private void fillDefaultValues(){
		if(RM_Profile.getInstance().isPLanActive){
			ControlFields controlFieldsLib=main.getCtrlData();
			if(controlFieldsLib!=null){
				if(controlFieldsLib.isActive){
					String value=controlFieldsLib.getCtrlData(String.valueOf(getIdDb()));
					if(value !=""){
						tvData.setText(value);
						autoValidate();
					}

				}
			}
		}
	}

	@Override
	public String getData() {
		if(printData) {
			// Copies the live text into data and records it in ControlFields under idDb before
			// returning the id and value joined by #EQ#.
			data = tvData.getText().toString();	
			String id=formatIdBd();
			ControlFields controlFieldsLib=main.getCtrlData();
			if(controlFieldsLib!=null){
				controlFieldsLib.updateCtrl(getIdDb()+"", data);
			}
			return  id+"#EQ#"+data;
		}
		else
			return "";
	}

	@Override
	public boolean validate() {
		boolean flag = true;
		// Empty text passes when required is 0; everything else goes through the length checks.
		if (!(tvData.length() == 0 && this.required == 0)) {
			// Checks count characters, not numeric value. equal, greater and less compare against
			// minimumChar, so with less and minimumChar 4, "12345" fails. An unknown type checks
			// the minimum when maximumChar is null, and otherwise only the maximum.
			if(validationType != null) {
				if(validationType.equals("equal")) {
					if(tvData.length() != minimumChar) flag = false;
				} else if(validationType.equals("greater")) {
					if(tvData.length() < minimumChar) flag = false;
				} else if(validationType.equals("less")) {
					if(tvData.length() > minimumChar) flag = false;
				} else if (this.maximumChar == null) {
					if(tvData.length() < minimumChar) flag = false;
				} else if (!(tvData.length() <= this.maximumChar.intValue())) {
					flag = false;
				}
			} else {
				// Without a validationType, maximumChar must be set and both bounds hold:
				// minimumChar 2 and maximumChar 4 accept "123" and reject "12345".
				if(!(tvData.length() >= minimumChar && maximumChar != null
						&& tvData.length() <= this.maximumChar.intValue()))
					flag = false;
			}
		}
		return flag;
	}

	@Override
	public void clearData() {
		data = "";
	}

	@Override
	protected void setParameters(Element profileSetup) {
		// label, minimumChar, typeComparison, comparisonValue and both next-module tags are read
		// without null checks, so they must exist; an empty minimumChar or next-module id leaves
		// that field unchanged.
		idDb = Integer.parseInt(profileSetup.getAttribute("idBd"));
		label = profileSetup.getElementsByTagName("label").item(0).getTextContent();
		if(profileSetup.getElementsByTagName("data").item(0)!=null)
		data = profileSetup.getElementsByTagName("data").item(0).getTextContent();
		if(!profileSetup.getElementsByTagName("minimumChar").item(0).getTextContent().equals(""))
		minimumChar = Integer.parseInt(profileSetup.getElementsByTagName("minimumChar").item(0).getTextContent());
		if (profileSetup.getElementsByTagName("maximumChar").item(0) != null) {
			if(!profileSetup.getElementsByTagName("maximumChar").item(0).getTextContent().equals(""))
				maximumChar = Integer.parseInt(profileSetup.getElementsByTagName("maximumChar").item(0).getTextContent());
		}
		if(profileSetup.getElementsByTagName("required").item(0) != null)
			required = Integer.parseInt(profileSetup.getElementsByTagName("required").item(0).getTextContent());
		typeComparison = profileSetup.getElementsByTagName("typeComparison").item(0).getTextContent();
		comparisonValue = profileSetup.getElementsByTagName("comparisonValue").item(0).getTextContent();
		if(profileSetup.getElementsByTagName("validationType").item(0) != null)
			validationType = profileSetup.getElementsByTagName("validationType").item(0).getTextContent();
		if(!profileSetup.getElementsByTagName("idNextModuleTrue").item(0).getTextContent().equals(""))
			idNextModuleTrue = Integer.parseInt(profileSetup.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
		if(!profileSetup.getElementsByTagName("idNextModuleFalse").item(0).getTextContent().equals(""))
			idNextModuleFalse = Integer.parseInt(profileSetup.getElementsByTagName("idNextModuleFalse").item(0).getTextContent());
		if (profileSetup.getElementsByTagName("infoMessage").item(0) != null)
			infoMessage = profileSetup.getElementsByTagName("infoMessage").item(0).getTextContent();
		setValuesForModuleNextIdInCaseOfPlanIsActive(profileSetup);
	}

	@Override
	public int getIdNextModule() {
		try {
			// comparisonValue is parsed as an int and data as a double, so data "7.5" with >= and
			// "7" gives idNextModuleTrue. A parse failure, or any typeComparison other than >=, <=
			// or ==, returns idNextModuleTrue.
			int comparisonVal = Integer.parseInt(comparisonValue);
			double dataVal = Double.parseDouble(data.trim());
			if (typeComparison.equals(">=")) {
				if(dataVal >= comparisonVal)
					return idNextModuleTrue;
				return idNextModuleFalse;
			} else if (typeComparison.equals("<=")) {
				if(dataVal <= comparisonVal)
					return idNextModuleTrue;
				return idNextModuleFalse;
			} else if (typeComparison.equals("==")) {
				if(dataVal == comparisonVal)
					return idNextModuleTrue;
				return idNextModuleFalse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idNextModuleTrue;
	}

	@Override
	public void saveData() {
		data = tvData.getText().toString();	 
	}

	private void autoValidate() {
		if (!validate()) 
			tvData.setTextColor(Color.RED);
		else
			tvData.setTextColor(Color.WHITE);
	}

	/**
	 * Recolours on focus gain, so the colour shows before any edit.
	 */
	private void autoValidateColor() {
		if (!validate()) {
			tvData.setTextColor(Color.RED);
			if (this.infoMessage != null) {
				if (!this.infoMessage.equals("")) {
				}
			}
		} else
			tvData.setTextColor(Color.WHITE);
	}	

}
