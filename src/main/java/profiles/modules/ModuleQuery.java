/*
 * Builds a module from its wizard and XML element, setting up an empty controls list and the
 * shared activity first. setParameters and every lifecycle method have empty bodies, and getData
 * returns null, so Wizard.terminateWizard adds nothing from this module to the finished string.
 */
package profiles.modules;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import org.w3c.dom.Element;

import profiles.wizards.Wizard;

public class ModuleQuery extends Module {

	private String query;
	
	public ModuleQuery(Wizard wizard, Element moduleXML) {
		this.controls = new ArrayList<>();
		this.main = MainActivity.getInstance();
		this.wizard = wizard;
		setParameters(moduleXML);
	}

	@Override
	public void clearData() {
	}
	
	@Override
	protected void setParameters(Element moduleXML) {
	}

	@Override
	public void generate(int idPreviousModule) {
	}

	@Override
	public void cancelWizard() {
	}

	@Override
	public void backModule() {
	}

	@Override
	public void nextModule() {
	}

	@Override
	public String getData() {
		return null;
	}

	@Override
	public void validateControls() {
	}
}
