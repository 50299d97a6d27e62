/*
 * Builds a module from its wizard and XML element, setting the shared activity before
 * setParameters runs. Every lifecycle method is empty and getData returns null, so this module
 * adds no data when Wizard.terminateWizard joins the results.
 */
package profiles.modules;

import com.fenlarel.routeassistant2.MainActivity;

import org.w3c.dom.Element;

import profiles.wizards.Wizard;

public class ModuleResult extends Module {

	public ModuleResult(Wizard wizard, Element moduleXML) {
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
