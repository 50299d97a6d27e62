/*
 * Offers a single-choice list of Parameters in the module dialog and moves on as soon as a valid
 * choice is made. generate places the labels on module.builder; a click stores the index in
 * itemSelected, revalidates, and if the module's next button is enabled advances and dismisses the
 * dialog. itemSelected is -1 for no choice, and getData, validate and getIdNextModule all branch
 * on it; the chosen Parameter also decides the next module.
 */
package profiles.controls;

import android.content.DialogInterface;
import android.view.View;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.parameters.Parameter;

public class ControlListUnique extends Control {

	/**
	 * This class's own required value, parsed from <required>, is what validate reads.
	 */
	private int required;
	private ArrayList<Parameter> parameters;
	/**
	 * Index into parameters, or -1 for no choice.
	 */
	private int itemSelected;

	public ControlListUnique(profiles.modules.Module module, Element parameter) {
		this.main= MainActivity.getInstance();
		this.module = module;
		this.parameters = new ArrayList<Parameter>();
		setParameters(parameter);
		this.data = "";
		this.printData = false;
		this.itemSelected = -1;
	}

	@Override
	public View generate() {
	/*	I declare variables for the show the items in mobile like labels. */
		RmDebug.Log("MODULEMINOR","Se inicia en ControlListunique el Modulo en este punto.");
		String labels[] = new String[parameters.size()];
	/*	get each label for Control */
		for (int i = 0; i < parameters.size(); i++) {
			labels[i] = parameters.get(i).getLabel();
		}
		// On N and later the list always opens with nothing checked, and click indexes are shifted
		// down by one: which 1 is parameters index 0.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			 itemSelected= - 1;
		}
		module.builder.setSingleChoiceItems(labels, itemSelected,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
							itemSelected = which - 1;
						} else {
							itemSelected = which;
						}
						module.validateControls();
						// Advances only when validation left the next button enabled, so a single
						// tap both picks and proceeds.
						if(module.btNext.isEnabled()){
							module.nextModule();
							dialog.dismiss();
						}
					}

				}
		);
		RmDebug.Log("MODULEMINOR","Se termina en ControlListunique el Modulo en este punto.");
		return null;
	}

	@Override
	protected void setParameters(Element parameter) {
		idDb = Integer.parseInt(parameter.getAttribute("idBd"));
		label = parameter.getElementsByTagName("label").item(0).getTextContent();
		required = Integer.parseInt(parameter.getElementsByTagName("required").item(0).getTextContent());
		// <idNextModuleTrue> is optional; when absent the field keeps its prior value, used only
		// when nothing is selected.
		if (parameter.getElementsByTagName("idNextModuleTrue").item(0) != null)
			idNextModuleTrue = Integer.parseInt(parameter.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
		NodeList parameterList = parameter.getElementsByTagName("parameters").item(0).getChildNodes();

		for (int i = 0; i < parameterList.getLength(); i++) {
			Node node = parameterList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				parameters.add(new Parameter(elem));
			}
		}

	}

	@Override
	public void clearData() {
		data = "";
		// Back to no choice, so validate fails again for a required list.
		itemSelected = -1;
	}

	@Override
	public String getData() {
		String s;
		if (printData) {
			// With nothing selected (itemSelected -1, allowed when not required) the value is empty.
			data = this.itemSelected == -1 ? "" : this.parameters.get(this.itemSelected).getLabel();
			s = this.formatIdBd() + "#EQ#" + this.data;
		} else {
			s = "";
		}
		return s;
	}

	@Override
	public boolean validate() {
		// Fails only when required is 1 and nothing is chosen; any other required value passes.
		return !(this.required == 1 && this.itemSelected == -1);
	}

	@Override
	public int getIdNextModule() {
		// The next module comes from the chosen Parameter; with nothing selected it is the
		// optional <idNextModuleTrue> of the list.
		return this.itemSelected == -1 ? this.idNextModuleTrue : this.parameters.get(this.itemSelected).getIdNextModule();
	}

	@Override
	public void saveData() {
	}

}
