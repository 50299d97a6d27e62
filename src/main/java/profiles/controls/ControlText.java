/*
 * Builds and runs a free-text form field whose settings come from an XML control element. The
 * constructor reads that element through setParameters. generate() then creates the
 * AutoCompleteTextView, fills it from the parsed data or from plan defaults, and attaches
 * listeners that re-check the module and this field on every edit. Suggestions come from XML
 * parameters or, when a load tag is set, from stored RasTags; with suggestions present, validate()
 * accepts only a value that matches one of them. getData and saveData store the encoded text in
 * data, which getIdNextModule compares with the configured value to choose the next module.
 */
package profiles.controls;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.fenlarel.routeassistant2.MainActivity;

import complements.encoding.RM_Encoder;

import debug.RmDebug;

import gui.list_adapters.ParametersAdapter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import plans.default_values.ControlFields;

import profiles.controls.RasTags.core.RasTag;
import profiles.controls.RasTags.core.RasTags;
import profiles.parameters.Parameter;

import send.FunctionsManager.RM_Profile;

public class ControlText extends Control {

    private AutoCompleteTextView tvData;
    /**
     * Suggestion list; while null there is no autocomplete and validate() checks length only.
     */
    private ArrayList<Parameter> parameters;
    private String parametersType;
    /**
     * Set only when the XML has a saveInRasTags element; saveData() then stores the raw text under
     * this tag.
     */
    public RasTag rasTag;
    public ArrayList<RasTag> rasTagsLoaded;
    /**
     * Name of the stored tag group to offer as suggestions; generate() reads it again on every
     * call.
     */
    public String tagToLoad;

    public ControlText(profiles.modules.Module m, Element control_xml){
        this.main = MainActivity.getInstance();
        module = m;
        setParameters(control_xml);
        // A <data> value read from the XML is kept and shown by generate(); without one,
        // generate() falls back to fillDefaultValues().
        if (data == null) data = "";
        // A widget exists before generate() runs, so validate() and getData() have something to
        // read; generate() replaces it.
        tvData = new AutoCompleteTextView(main);
        tvData.setSingleLine(false);
        // While printData is false, getData() returns an empty string and touches neither data nor
        // plan fields.
        printData = false;
    }
    /*
     *generates the information shown in the app for the user to interact
     */
    @Override
    public AutoCompleteTextView generate() {
        // Each call builds a new widget, and the tvData field then points to it, so only the
        // newest widget drives validate(), getData() and saveData().
        tvData = new AutoCompleteTextView(main);
        RmDebug.Log("MINORACC", "Creando un textView indicado: "+label);
        // The single filter replaces any emoji filter that came with the widget.
        tvData.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        tvData.setHint(label);
        tvData.setSingleLine(false);
        // A non-empty stored value wins, so the plan default in fillDefaultValues() is shown only
        // for an empty field.
        if(!data.equals("")){
            tvData.setText(data);
        }
        else{
            fillDefaultValues();
        }
        // Every edit calls module.validateControls() twice, once in each callback; only
        // afterTextChanged recolours the text through autoValidate().
        tvData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                module.validateControls();
                validate();
            }

            @Override
            public void afterTextChanged(Editable s) {
                module.validateControls();
                autoValidate();
            }
        });
        // Gaining focus recolours the text, so a field filled before its listeners existed still
        // shows its state.
        tvData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoValidateColor();
                }
            }
        });
        //si hay variables de rasTags las cargo
        if(tagToLoad != null){
            // Stored tags replace any XML suggestions: the list is cleared and refilled with one
            // Parameter of type "tag" per RasTag, as stored at the moment generate() runs.
            if(parameters != null){
                parameters.clear();
            }
            rasTagsLoaded = RasTags.getInstance().getRasTags(tagToLoad);
            for(int i = 0; i < rasTagsLoaded.size(); i++) {
                    // The list is created only when at least one tag exists; with no XML
                    // parameters and no stored tags it stays null, and the field has no
                    // autocomplete.
                    if (parameters == null) {
                        parameters = new ArrayList<>();
                    }
                    RasTag rasTag = rasTagsLoaded.get(i);
                    Parameter param = new Parameter(rasTag);
                    param.setType("tag");
                    parameters.add(param);
            }
        }
        if (parameters != null) {
            
            ParametersAdapter adapter = new ParametersAdapter(MainActivity.getInstance(), parameters);

            tvData.setAdapter(adapter); // Usamos el adapter creado para el autoselect
            // Suggestions appear once one character has been typed.
            tvData.setThreshold(1);
            tvData.setMaxEms(30);
            tvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking a suggestion writes its autocomplete value, the exact string
                    // validate() compares against; setText fires the watcher, which re-checks and
                    // recolours.
                    Parameter item = (Parameter) tvData.getAdapter().getItem(i);
                    tvData.setText(item.getValueAutocomplete());
                }
            });
        }

        return tvData;
    }

    /**
     * Applies a default only when the profile plan is active and the plan's ControlFields exist
     * and are active. The lookup key is idDb as a string; a value found is shown and coloured at
     * once.
     */
    private void fillDefaultValues(){
        if (RM_Profile.getInstance().isPLanActive) {
            ControlFields control = main.getCtrlData();
            if (control != null) {
                if (control.isActive) {
                    String val = control.getCtrlData(String.valueOf(getIdDb()));
                    if (val != "") {
                        tvData.setText(val);
                        autoValidate();
                    }
                }
            }
        }
    }
    /*
     *return the information printed in the app
     */
    @Override
    public String getData() {
        // Result shape is formatIdBd() followed by "#EQ#" and the text, encoded to HTML entities
        // and passed through the separator guard. The same encoded text is kept in data and
        // written into the plan fields under idDb.
        String dataString="";
        if(printData){
            data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(tvData.getText().toString());
            data = RM_Encoder.getInstance().avoidRiwebSeparatorsProblem(data);
            dataString=formatIdBd()+"#EQ#"+data;
            ControlFields control=main.getCtrlData();
            if(control!=null){
                control.updateCtrl(""+getIdDb(), data);
            }
        }
        return dataString;
    }
    /*
     *returns the boolean value which indicated if the control text has been correctly filled
     */
    @Override
    public boolean validate() {
        // An empty optional field (required 0) passes at once. Otherwise the length is checked
        // against minimumChar: "equal" needs exactly it, "less" at most it, and "greater", any
        // other value or none need at least it. Example: minimumChar 3 with "less" passes "ab" and
        // fails "abcd".
        boolean answer;
        if(tvData.length() == 0 && required == 0){
            answer=true;

        }
        else if(validationType != null){
            if(validationType.equals("equal")){
                answer = tvData.length() == minimumChar;

            }
            else if(validationType.equals("greater")){
                answer = tvData.length() >= minimumChar;

            }
            else if(validationType.equals("less")){
                answer = tvData.length() <= minimumChar;

            }
            else{
                answer =  tvData.length() >= minimumChar;
            }
        }
        else{
            answer = tvData.length() >= minimumChar;
        }
        //si hay valores de autocompletar tengo que compraro si exiten
        if (parameters != null && !(tvData.length() == 0 && required == 0)) {
            boolean autoCompleteOk = false;
            for (int i = 0; i < parameters.size(); i++) {
                Parameter param = parameters.get(i);
                if(tvData.getText().toString().equals(param.getValueAutocomplete())){
                    autoCompleteOk = true;
                }
            }
            answer = autoCompleteOk;
        }
        return answer;
    }
    /*
     * clears the data properties
     */
    @Override
    public void clearData() {
        // Only the stored value is reset, and the widget text stays; the next generate() then
        // falls back to plan defaults.
        data = "";
    }
    /*
     *get and save in the control the parameters for the correct performance of the control
     */
    @Override
    protected void setParameters(Element control_xml) {
        // idBd, label and minimumChar are read first and have no null checks, so if one is missing
        // the exception skips every later setting, which keeps its prior value.
        try {
            idDb = Integer.parseInt(control_xml.getAttribute("idBd"));
            label = control_xml.getElementsByTagName("label").item(0).getTextContent();
            minimumChar = Integer.parseInt(control_xml.getElementsByTagName("minimumChar").item(0).getTextContent());
            if(control_xml.getElementsByTagName("required").item(0) != null){
                required = Integer.parseInt(control_xml.getElementsByTagName("required").item(0).getTextContent());
            }
            if(control_xml.getElementsByTagName("data").item(0) != null){
                data = control_xml.getElementsByTagName("data").item(0).getTextContent();
            }
            if(control_xml.getElementsByTagName("validationType").item(0) != null){
                validationType = control_xml.getElementsByTagName("validationType").item(0).getTextContent();
            }
            // Once typeComparison is present, comparisonValue, idNextModuleTrue and
            // idNextModuleFalse must also exist; an empty module id leaves that target unchanged.
            if(control_xml.getElementsByTagName("typeComparison").item(0) != null){
                typeComparison = control_xml.getElementsByTagName("typeComparison").item(0).getTextContent();
                comparisonValue = control_xml.getElementsByTagName("comparisonValue").item(0).getTextContent();
                if(!control_xml.getElementsByTagName("idNextModuleTrue").item(0).getTextContent().equals("")){
                    idNextModuleTrue = Integer.parseInt(control_xml.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
                }
                if(!control_xml.getElementsByTagName("idNextModuleFalse").item(0).getTextContent().equals("")){
                    idNextModuleFalse = Integer.parseInt(control_xml.getElementsByTagName("idNextModuleFalse").item(0).getTextContent());
                }
                setValuesForModuleNextIdInCaseOfPlanIsActive(control_xml);
            }
            //esto es para mensaje de ayuda en el autovalidate
            if(control_xml.getElementsByTagName("infoMessage").item(0)!=null){
                infoMessage=control_xml.getElementsByTagName("infoMessage").item(0).getTextContent();
            }
            /* rasTag to save */
            if (control_xml.getElementsByTagName("saveInRasTags").item(0) != null) {
                // Tags saved from this control use fixed duration and type values and record this
                // control's idDb.
                rasTag = new RasTag();
                rasTag.tag = control_xml.getElementsByTagName("saveInRasTags").item(0).getTextContent();
                rasTag.duration = "86400";
                rasTag.idControl = idDb;
                rasTag.type = "group";
                // Read while parsing, before any text exists, so the plain next module is kept.
                rasTag.idNextModule = idNextModuleTrue;
            }
            /*Saved rasTags*/
            if (control_xml.getElementsByTagName("loadFromRasTags").item(0) != null) {
                // The group is fetched here too, but generate() fetches it again and builds the
                // suggestions from that second read.
                tagToLoad = control_xml.getElementsByTagName("loadFromRasTags").item(0).getTextContent();
                rasTagsLoaded = RasTags.getInstance().getRasTags(tagToLoad);
            }
            /*AutoComplete*/
            if (control_xml.getElementsByTagName("parameters").item(0) != null) {
                if (parameters == null) {
                    parameters = new ArrayList<>();
                }
                // Only element children become Parameters; whitespace text nodes between them are
                // skipped.
                NodeList params = control_xml.getElementsByTagName("parameters").item(0).getChildNodes();
                for(int i = 0; i < params.getLength(); i++){
                    Node node = params.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) node;
                        Parameter param = new Parameter(eElement);
                        parameters.add(param);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // Frame 2 of the current stack trace names the method and line recorded in the error
            // log.
            RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+ Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+ Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
    }
    /*
     *return the following screen id after an event on the control according the instructions
     * from the profile
     */
    @Override
    public int getIdNextModule() {
        // The comparison ignores case: comparisonValue "yes" against data "Yes please" picks
        // idNextModuleTrue. It uses data as last stored by saveData or getData, so it sees the
        // encoded text, not the live widget.
        int nextId;
        if(typeComparison.equals("contained")){
            if(data.toUpperCase().contains(comparisonValue.toUpperCase())){
                nextId = idNextModuleTrue;

            }
            else{
                nextId = idNextModuleFalse;
            }
        }
        else{
            nextId = idNextModuleTrue;
        }
        return nextId;
    }

    @Override
    public void saveData() {
        // The tag gets the raw text, while data gets the HTML-entity form.
        if (rasTag != null) {
            rasTag.value = tvData.getText().toString();
            RasTags.getInstance().saveRasTag(rasTag);
        }
        data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(tvData.getText().toString());
    }
    //cambia el color de letras en tiempo de ejecución de la aplicacion
    private void autoValidate(){
        // Red marks a value that fails validate(); white marks one that passes.
        if(!validate()){
            tvData.setTextColor(Color.RED);
        }
        else{
            tvData.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same colouring as autoValidate(), run when the field gains focus.
     */
    private void autoValidateColor(){
        if(!validate()){
            tvData.setTextColor(Color.RED);
            if(infoMessage != null){
                if(!infoMessage.equals("")){
                }
            }
        }
        else{
            tvData.setTextColor(Color.WHITE);
        }
    }
    /**
     * Returns the first parameter whose label, autocomplete value or nit equals data exactly, or
     * null if none does; parameters must not be null.
     */
    public Parameter getParameter(String data) {
        Parameter param = null;
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            boolean autoCompleteLabel = data.equals(parameter.getLabel());
            boolean autoCompleteValue = data.equals(parameter.getValueAutocomplete());
            boolean autoCompleteNit = data.equals(parameter.getNit());
            if (autoCompleteLabel || autoCompleteValue || autoCompleteNit) {
                param = parameter;
                break;
            }
        }
        return param;
    }




    /**
     * Rejects the whole inserted span if any char is a surrogate (half of a supplementary code
     * point, as most emoji are) or an OTHER_SYMBOL. Returning "" drops the insert; returning null
     * keeps it unchanged, so pasting "hi" plus an emoji inserts nothing.
     */
    private class EmojiExcludeFilter implements InputFilter {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }

    }
}
