/*
 * Shows a text field for an e-mail address, checks it against Android's e-mail pattern, and
 * exports it encoded for sending. Each text change revalidates the whole module and turns the text
 * red when invalid or white when valid. When the plan is active, an empty field is prefilled from
 * the plan's stored values. On export the encoded value is also written back to those stored
 * values.
 */
package profiles.controls;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.fenlarel.routeassistant2.MainActivity;

import complements.encoding.RM_Encoder;

import debug.RmDebug;

import org.w3c.dom.Element;

import plans.default_values.ControlFields;

import send.FunctionsManager.RM_Profile;

public class ControlEmail extends Control {

	private EditText tvData;

	public ControlEmail(profiles.modules.Module module, Element config) {
		super();
		this.main = MainActivity.getInstance();
		this.module = module;
		setParameters(config);
		// setParameters assigns data only when a data tag exists, so it is defaulted to empty here
		// before generate calls equals on it.
		if (data == null) data = "";
		this.tvData = new EditText(main);
		tvData.setSingleLine(false);
		// Unlike ControlDate, this control exports its value by default.
		printData = true;
	}

	@Override
	public EditText generate() {
		tvData = new EditText(main);
		tvData.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		tvData.setHint(label);
		tvData.setSingleLine(false);

		if (!data.equals(""))
			tvData.setText(data);
		else {
			fillDefaultValues();
		}
		// Every edit revalidates the module; afterTextChanged also recolors the text through
		// autoValidate.
		tvData.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				module.validateControls();
				autoValidate();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				module.validateControls();
			}
		});
		tvData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					autoValidateColor();
				}
			}
		});
		return tvData;
	}
	
	private void fillDefaultValues() {
		if(RM_Profile.getInstance().isPLanActive) {
			ControlFields ctrlData = main.getCtrlData();
			if (ctrlData!=null) {
				if(ctrlData.isActive) {
					String txt = ctrlData.getCtrlData(String.valueOf(getIdDb()));
					if(txt!="") {
						tvData.setText(txt);
						autoValidate();
					}
				}
			}
		}
	}

	@Override
	public String getData() {
		if (printData) {
			// The text is first encoded to HTML entities and then stripped of separator problems,
			// so the value placed after "#EQ#" cannot break the exported format.
			data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(tvData.getText().toString());
			data = RM_Encoder.getInstance().avoidRiwebSeparatorsProblem(data);
			
			String datatoreturn = formatIdBd() + "#EQ#" + data;
			ControlFields ctrlData = main.getCtrlData();
			// Keeps the plan's stored value for this id in step with what was last exported, so
			// later prefills show it.
			if(ctrlData!=null)
				ctrlData.updateCtrl(""+getIdDb(),data);
			return datatoreturn;
		}
		else
			return "";
	}

	@Override
	public boolean validate() {
		return tvData.length()==0&&required==0 ? true:isEmailValid(tvData.getText());
	}

	private boolean isEmailValid(CharSequence target) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public void clearData() {
		data = "";
	}

	@Override
	protected void setParameters(Element config) {
		try {
			idDb = Integer.parseInt(config.getAttribute("idBd"));
			this.label = config.getElementsByTagName("label").item(0)
					.getTextContent();
			if (config.getElementsByTagName("minimumChar").item(0) != null)
				this.minimumChar = Integer.parseInt(config
						.getElementsByTagName("minimumChar").item(0)
						.getTextContent());
			if (config.getElementsByTagName("required").item(0) != null)
				this.required = Integer.parseInt(config
						.getElementsByTagName("required").item(0)
						.getTextContent());
			if (config.getElementsByTagName("data").item(0) != null)
				data = config.getElementsByTagName("data").item(0)
						.getTextContent();
			// Both next-module tags are parsed without null checks; if either is missing, the
			// catch below logs the error and the remaining settings, including infoMessage and the
			// plan targets, are skipped.
			this.idNextModuleTrue = Integer.parseInt(config
					.getElementsByTagName("idNextModuleTrue").item(0)
					.getTextContent());
			this.idNextModuleFalse = Integer.parseInt(config
					.getElementsByTagName("idNextModuleFalse").item(0)
					.getTextContent());
			if (config.getElementsByTagName("infoMessage").item(0) != null)
				this.infoMessage = config.getElementsByTagName("infoMessage")
						.item(0).getTextContent();

			RmDebug.Log("ControlEmail", "Label:  " + label
					+ ", y requerido es: " + required);

			setValuesForModuleNextIdInCaseOfPlanIsActive(config);
		} catch (Exception ex) {
			RmDebug.Log("Debug", "---------------->>>>>   Error en" + label);
			ex.printStackTrace();
			 RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), ex);
		} // fin de catch
	}

	@Override
	public int getIdNextModule() {
		// Email controls do no comparison and always go to the true-branch module.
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

	private void autoValidateColor() {
		if (!validate()) {
			tvData.setTextColor(Color.RED);
			if(infoMessage != null && !infoMessage.equals(""))
			;
		}
			
		else
			tvData.setTextColor(Color.WHITE);
	}

}
