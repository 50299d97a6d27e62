package profiles.modules;

import com.fenlarel.routeassistant2.MainActivity;

import org.w3c.dom.Element;

import profiles.wizards.Wizard;

/**
 * Esta clase representa un módulo del Wizard que captura datos no los muestra en la interfaz.
 * Hereda de la clase Module, conteniendo lógica de negocios.
 */
public class ModuleParameter extends Module {

    // Parameters module constructor
    public ModuleParameter(Wizard wizard, Element e){
        // controls is never created here; every override below leaves it untouched.
        main = MainActivity.getInstance();
        this.wizard = wizard;
        setParameters(e);
    }

    @Override
    protected void setParameters(Element e) {

    }

    @Override
    public void generate(int idPreviousModule) {

    }

    @Override
    public void nextModule(){

    }
    @Override
    public void cancelWizard() {

    }
    @Override
    public void backModule() {

    }

    @Override
    public String getData() {
        // Returns null, not "", so callers concatenating or comparing the result must handle null.
        return null;
    }

    @Override
    public void clearData() {

    }

	@Override
	public void validateControls() {
	}
}
