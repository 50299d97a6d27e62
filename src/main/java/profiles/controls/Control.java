package profiles.controls;

import android.view.View;

import com.fenlarel.routeassistant2.MainActivity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Clase padre para todos los controles, todos estos
 * controles necesitan implementar estos metodos.
 */
public abstract class Control {
	protected MainActivity main;
	public String data;
	protected int idDb;
	public profiles.modules.Module module;
	protected boolean printData;
	protected int idNextModuleTrue, idNextModuleFalse, typeControl;
	protected abstract void setParameters(Element element);
	public abstract void saveData();
	public abstract boolean validate();
	public abstract void clearData();
	public abstract View generate();
	public abstract int getIdNextModule();
	
	protected String typeComparison;
	protected String validationType;
	protected String comparisonValue;
	protected String label;
	protected String infoMessage;
	protected Integer maximumChar;
	protected int minimumChar;
	protected int required;
	protected int idNextModuleTruePlan;
	protected int idNextModuleFalsePlan;
	
	public abstract String getData();
	
	public int getIdDb() {
		return idDb;
	}
	
	/**
	 * Left-pads idDb with zeros to four characters: 7 gives "0007". 12345 is already longer, so
	 * the loop runs zero times and it is returned unchanged.
	 */
	protected String formatIdBd() {
		String dataId = "" + idDb;
		int staticSize = 4;
		int missingZeros = staticSize-dataId.length();
		for(int i = 0; i < missingZeros; i++) {
			dataId = "0" + dataId;
		}
		return dataId;
	}
	
	public void setPrintData(boolean printData) {
		this.printData = printData;
	}
	
	/**
	 * Metodo que se usa para cargar en las variables
	 * globales del control correspondiente los valores de los idNext
	 * para el plan de chequeo. Este metodo se encarga de identificar si 
	 * existe un idNext para el plan del chequeo y cargarlo respectivamente.
	 * @param element
	 */
	
	public void setValuesForModuleNextIdInCaseOfPlanIsActive(Element element) {
		
		// Each next id is overwritten only when its matching ...Plan tag exists; otherwise the
		// current values stay. Non-integer text throws NumberFormatException.
		NodeList idModuleNextTruePlan = element.getElementsByTagName("idNextModuleTruePlan");			
		NodeList idModuleNextFalsePlan = element.getElementsByTagName("idNextModuleFalsePlan");
		
		
		if(idModuleNextTruePlan.item(0) != null) {
			idNextModuleTruePlan = Integer.parseInt(element.getElementsByTagName("idNextModuleTruePlan").item(0).getTextContent());
			idNextModuleTrue = idNextModuleTruePlan;

		}
		
		if(idModuleNextFalsePlan.item(0) != null) {
			idNextModuleFalsePlan = Integer.parseInt(element.getElementsByTagName("idNextModuleFalsePlan").item(0).getTextContent());
			idNextModuleFalse = idNextModuleFalsePlan;
		}
	}
	
}
