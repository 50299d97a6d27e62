/*
 * Holds one selectable option, built either from a parameter XML element or from a RasTag. It
 * keeps a label, the id of the next module to jump to, an autocomplete value, a nit and a type. A
 * caller can set and read a checked flag on it. toString joins these fields with pieces of the
 * autocomplete value to make a longer text for the option.
 */
package profiles.parameters;

import org.w3c.dom.Element;

import profiles.controls.RasTags.core.RasTag;

public class Parameter {
	
	/**
	 * These defaults stay in place for any tag missing from the XML, and the RasTag constructor
	 * never sets nit, so it stays empty there.
	 */
	private String label = "", valueAutocomplete = "", nit = "", type = "standard";
	
	private boolean isChecked;
	/**
	 * Id del modulo al que debe saltar según el plan; si existe reemplaza a idNextModule.
	 * */
	private int idNextModuleTruePlan;
	
	/**
	 * Id del modulo al que debe saltar.
	 * */
	private int idNextModule;
	
	public Parameter(Element parameterXML) {
		setParameters(parameterXML);
	}
	
	public Parameter(RasTag tag) {
		this.label= tag.value;
		this.idNextModule = tag.idNextModule;
		this.valueAutocomplete = tag.value;
	}
	
	private void setParameters(Element parameterXML) {
		/**
		 * Asignación de parametros**/
		label = parameterXML.getElementsByTagName("label").item(0).getTextContent();
		
		if (parameterXML.getElementsByTagName("idNextModule").item(0) != null) {
			idNextModule = Integer.parseInt(parameterXML.getElementsByTagName("idNextModule").item(0).getTextContent());
		} 
		
		// Whenever idNextModuleTruePlan is present it overwrites idNextModule, whatever order the
		// two tags have. If neither tag is present, both ids keep the int default of 0.
		if (parameterXML.getElementsByTagName("idNextModuleTruePlan").item(0) != null) {
			idNextModuleTruePlan = Integer.parseInt(parameterXML.getElementsByTagName("idNextModuleTruePlan").item(0).getTextContent());
			idNextModule = idNextModuleTruePlan;
		}
		
		if (parameterXML.getElementsByTagName("valueAutocomplete").item(0) != null) {
			valueAutocomplete = parameterXML.getElementsByTagName("valueAutocomplete").item(0).getTextContent();
		}
		
		if (parameterXML.getElementsByTagName("nit").item(0) != null) {
			nit = parameterXML.getElementsByTagName("nit").item(0).getTextContent();
		}
	}
	
	public int getIdNextModule() {
		return idNextModule;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public boolean isChecked() {
		return this.isChecked;
	}
	
	@Override
	public String toString() {
		// Any valueAutocomplete shorter than 9 characters makes substring throw, and the catch
		// then returns only the label. For "ABC123456" the pieces are n1 "1234", n2 "2345", n3
		// "3456" and sp3 "123456".
		try{
			String nit = getNit();
			String sp3 = getValueAutocomplete().substring(3, 9);
			String n1 = getValueAutocomplete().substring(3, 7);
			String n2 = getValueAutocomplete().substring(4, 8);
			String n3 = getValueAutocomplete().substring(5, 9);
			return getLabel() + " " + getValueAutocomplete() + " " + nit + " " + n1 + " " + n2 + " " + n3 + " " + sp3;
		} catch (Exception ex) {
			return getLabel();			
		}
	}

	public String getValueAutocomplete() {
		return valueAutocomplete;
	}

	public String getNit() {
		return nit;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
