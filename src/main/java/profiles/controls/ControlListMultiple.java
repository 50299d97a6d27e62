/*
 * Presents a list of Parameters as checkboxes in the module's dialog builder and reports the
 * checked labels. setParameters reads the options from the <parameters> element, generate installs
 * the multi-choice items on module.builder, and each click records the checked state on the
 * matching Parameter and revalidates the module. validate and getData both count the checked
 * Parameters directly, not the boolean array.
 */
package profiles.controls;

import android.content.DialogInterface;
import android.view.View;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.parameters.Parameter;

public class ControlListMultiple extends Control {

	/*
	 * Control multi select, campo required es [0-Campo no requerido. 1-Campo
	 * requerido] campo fieldRequire es el numero minimo de peticiones para
	 * continuar, si es cero se puede marcar cualquier número incluso no
	 * marcando niguno.
	 */

	private int fieldRequire;
	/**
	 * Options in document order; only element children are kept, so text and comment nodes are
	 * skipped.
	 */
	private ArrayList<Parameter> parameters;
	private CharSequence[] items;
	private boolean[] itemsSelected;

	public ControlListMultiple(profiles.modules.Module module, Element parameter) {
		this.main=MainActivity.getInstance();
		this.module = module;
		this.parameters = new ArrayList<Parameter>();
		setParameters(parameter);
		// From Android N the selection array is one longer and indexes are shifted by one in
		// generate and in the click handler, so which 1 maps to the first Parameter.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			itemsSelected = new boolean[parameters.size() + 1];
		} else {
			itemsSelected = new boolean[parameters.size()];
		}
		this.data = "";
		this.printData = false;
		// items is filled by generate, so generate must run before the list is shown.
		this.items = new String[parameters.size()];
	}

	@Override
	public View generate() {

		// On N and later every array entry starts unchecked while each Parameter keeps its own
		// flag; below N the array copies each Parameter's checked state.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			for (int i = 0; i < parameters.size(); i++) {
				items[i] = parameters.get(i).getLabel();
				itemsSelected[i + 1] = false;
			}
		} else {
			for (int i = 0; i < parameters.size(); i++) {
				items[i] = parameters.get(i).getLabel();

				itemsSelected[i] = parameters.get(i).isChecked();
			}

		}

		module.builder.setMultiChoiceItems(items, itemsSelected, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					parameters.get(which - 1).setChecked(isChecked);
					module.validateControls();
				} else {
					parameters.get(which).setChecked(isChecked);
					module.validateControls();
				}

			}
		});
		// The list lives in module.builder, so no view is returned.
		return null;
	}

	@Override
	protected void setParameters(Element parameter) {
		idDb = Integer.parseInt(parameter.getAttribute("idBd"));
		label = parameter.getElementsByTagName("label").item(0).getTextContent();
		required = Integer.parseInt(parameter.getElementsByTagName("required").item(0).getTextContent());
		fieldRequire = Integer.parseInt(parameter.getElementsByTagName("fieldRequire").item(0).getTextContent());
		idNextModuleTrue = Integer.parseInt(parameter.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
		setValuesForModuleNextIdInCaseOfPlanIsActive(parameter);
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
		for (int i = 0; i < parameters.size(); i++) {
			// Clears the Parameter flags, which getData and validate read; itemsSelected is
			// rebuilt in generate.
			parameters.get(i).setChecked(false);
		}
	}

	@Override
	public String getData() {
		if (printData) {
			this.data = module.formatIdBd() + formatIdBd() + "#EQ#";
			int count = 0;
			for (int i = 0; i < parameters.size(); i++) {
				if (parameters.get(i).isChecked()) {
					count++;
				}
			}
			this.data += count + "#sc#";
			for (int i = 0; i < parameters.size(); i++) {
				if (parameters.get(i).isChecked()) {
					this.data += parameters.get(i).getLabel() + "#sc#";
				}
			}
		} else {
			this.data = "";
		}
		// The first four characters and the last #sc# are cut. With labels A and B checked the
		// tail reads #EQ#2#sc#A#sc#B; with none checked it ends in #EQ#0. The empty result when
		// printData is off skips the trim.
		if (this.data.length() >= 4) {
			this.data = this.data.substring(4, this.data.length());
			this.data = this.data.substring(0, this.data.length() - 4);
		}
		return this.data;
	}

	@Override
	public boolean validate() {
		boolean validated = false;
		int count = 0;
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i).isChecked()) {
				count++;
			}
		}
		// && binds before ||: nothing checked passes when not required, otherwise the count must
		// reach fieldRequire. With fieldRequire 2 and required 1, one check fails and two pass;
		// fieldRequire 0 passes any count.
		if (count == 0 && required == 0 || count >= fieldRequire) {
			validated = true;
		}
		return validated;
	}

	@Override
	public int getIdNextModule() {
		return idNextModuleTrue;
	}

	@Override
	public void saveData() {
	}

}
