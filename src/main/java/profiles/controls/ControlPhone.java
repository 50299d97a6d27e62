/*
 * Phone-number entry control built from an XML profile element. generate makes a fresh numeric
 * EditText capped at minimumChar characters and fills it from stored data or from plan defaults.
 * Each edit revalidates the module, applies maskPhone, then recolours the field. getData returns
 * the id and text joined by #EQ#. getIdNextModule branches on whether the saved text contains
 * comparisonValue.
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

public class ControlPhone extends Control {

	/**
	 * Replaced on every generate call; validation and masking act on the latest field.
	 */
	private EditText tvData;

	public ControlPhone(Module module, Element profileSetup) {

		main = MainActivity.getInstance();
		this.module = module;
		this.setParameters(profileSetup);
		if (this.data == null) this.data = "";
		tvData = new EditText(main);
		tvData.setSingleLine(false);
		// printData true makes getData emit the id#EQ#value pair.
		this.printData = true;

	}

	@Override
	public EditText generate() {

		tvData = new EditText(main);
		InputFilter[] filterArray = new InputFilter[1];
		// The cap is minimumChar, the same number validate uses as the minimum, so without a
		// validationType the only valid non-empty entry fills the field exactly.
		filterArray[0] = new InputFilter.LengthFilter(minimumChar);
		tvData.setFilters(filterArray);
		tvData.setInputType(InputType.TYPE_CLASS_NUMBER);

		tvData.setHint(label);
		
		tvData.setSingleLine(false);
		if(!data.equals("")) 
			tvData.setText(data);
		else 
			fillDefaultValues();

		tvData.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				module.validateControls();

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				module.validateControls();
				// maskPhone runs before autoValidate, so the colour reflects the masked text.
				maskPhone();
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
			data = tvData.getText().toString();	
			return  formatIdBd()+"#EQ#"+data;
		}
		else
			return "";
	}

	@Override
	public boolean validate() {
		boolean flag = true;
		// Empty text passes when required is 0. equal, greater and less compare length with
		// minimumChar; any other type, or none, needs at least minimumChar characters, the dash
		// included.
		if (!(tvData.length() == 0 && this.required == 0)) {
			if(validationType != null) {
				if(validationType.equals("equal")) {
					if(tvData.length() != minimumChar) flag = false;
				} else if(validationType.equals("greater")) {
					if(tvData.length() < minimumChar) flag = false;
				} else if(validationType.equals("less")) {
					if(tvData.length() > minimumChar) flag = false;
				} else if(tvData.length() < minimumChar) flag = false;
			} else {
				if(tvData.length() < minimumChar)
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
		// A missing tag or a bad number stops parsing at that point and leaves the later fields
		// unset; the constructor then only guards data against null.
		try {
			idDb = Integer.parseInt(profileSetup.getAttribute("idBd"));
			label = profileSetup.getElementsByTagName("label").item(0).getTextContent();
			if(profileSetup.getElementsByTagName("data").item(0)!=null)
			data = profileSetup.getElementsByTagName("data").item(0).getTextContent();
			if(!profileSetup.getElementsByTagName("minimumChar").item(0).getTextContent().equals(""))
			minimumChar = Integer.parseInt(profileSetup.getElementsByTagName("minimumChar").item(0).getTextContent());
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
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getIdNextModule() {
		// Case-insensitive substring test on the saved data: data "555-1234" with comparisonValue
		// "555" goes to idNextModuleTrue. Any other typeComparison also returns idNextModuleTrue.
		if (typeComparison.equals("contained")) { 
			if (data.toUpperCase().contains(comparisonValue.toUpperCase())) 
				return idNextModuleTrue; 
			else
				return idNextModuleFalse;
		} 
		return idNextModuleTrue;
	}

	@Override
	public void saveData() {
		data = tvData.getText().toString();
	}

	// Inserts a dash after the fourth digit, or drops it again when deleting back
	private void maskPhone() {
		// Each setText here fires the watcher again, but the new length is 4 or 6, so neither
		// branch repeats. Typing "12345" becomes "1234-5"; deleting the last digit of "1234-5"
		// leaves "1234-", which is cut to "1234".
		if (tvData.length() == 5 && tvData.getText().toString().contains("-")) {
			String str = tvData.getText().toString().substring(0, 4);
			tvData.setText(str);
			// Keeps the cursor after the last character so typing continues at the end.
			tvData.setSelection(tvData.length());
		} else if (tvData.length() == 5) {
			char c = tvData.getText().toString().charAt(4);	
			String str = tvData.getText().toString().substring(0, 4).toString().concat("-" + c);	
			tvData.setText(str);
			tvData.setSelection(tvData.length());
		}
	}

	private void autoValidate() {
		if (!validate()) 
			tvData.setTextColor(Color.RED);
		else
			tvData.setTextColor(Color.WHITE);
	}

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
