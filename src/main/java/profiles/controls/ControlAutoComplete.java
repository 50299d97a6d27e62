/*
 * Provides a form control for text entry with suggestions from ConnectionWebServiceAutocomplete,
 * chosen by loadTime and dataId, and checks whether the typed text matches one of them.
 * setParameters reads the XML options and may prepare a RasTag; when loadTime is 2 at start-up it
 * also refreshes the local autocomplete list. generate builds the text view, its watchers and
 * adapter, and copies the suggestion values into listParameter, which validate compares against
 * the text before the divider. saveData stores the encoded text and any RasTag, and getData
 * exports only while printData is true.
 */
package profiles.controls;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.fenlarel.routeassistant2.MainActivity;

import complements.encoding.RM_Encoder;

import debug.RmDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import offline.autocomplete.core.RasAutocomplete;

import online.connections.web_services.ConnectionWebServiceAutocomplete;

import org.w3c.dom.Element;

import plans.default_values.ControlFields;

import profiles.controls.RasTags.core.RasTag;
import profiles.controls.RasTags.core.RasTags;
import profiles.controls.autocomplete.AutoCompleteControlAdapter;
import profiles.controls.autocomplete.ControlItemAutoComplete;
import profiles.modules.Module;

import send.FunctionsManager.RM_Profile;

public class ControlAutoComplete extends Control {

    /**
     * Replaced on every generate call; validate, saveData and getData read whichever view was
     * built last.
     */
    private AutoCompleteTextView tvData;
    /**
     * Plain values of the suggestions loaded in generate; while it is empty, valueIsList returns
     * false.
     */
    private List<String> listParameter = new ArrayList<>();
    /**
     * Set only when the XML has saveInRasTags; saveData then stores the typed text under it.
     */
    public RasTag rasTag;
    /**
     * An empty divider means suggestions are compared whole and picked text is not cut.
     */
    private String
            divider = "",
            dataId;

    /**
     * Both stay 0 when their tags are missing or empty; allowCustom 1 accepts any text, and
     * loadTime 2 triggers the local list refresh in setParameters.
     */
    private int loadTime, allowCustom;


    /**
     * Constructor
     */
    public ControlAutoComplete (Module pModule, Element element) {
        this.main	= MainActivity.getInstance();
        this.module	= pModule;
        this.setParameters(element);	//Se establecen los parámetros básicos como label, idBd, required, entre otros
        // data may have been set from the XML data tag; the guard keeps the equals call in
        // generate from receiving a null value.
        if (this.data == null) this.data = "";
        this.tvData		= new AutoCompleteTextView(this.main);
        this.tvData.setSingleLine(false);
        // With printData false, getData returns an empty string and neither encodes the text nor
        // updates the plan.
        printData		= false;



    }

    /**
     * Genera el elemento AutoCompleteTextView en pantalla
     */
    @Override
    public AutoCompleteTextView generate() {

        //Procesa el elemento
        this.tvData = new AutoCompleteTextView(this.main);
        // Rejects any inserted chunk that contains emoji-like characters; see EmojiExcludeFilter.
        this.tvData.setFilters(new InputFilter[] {new EmojiExcludeFilter()});
        this.tvData.setHint(this.label);
        this.tvData.setSingleLine(false);



        // A value from the XML or from saveData takes priority; only an empty value falls back to
        // the plan defaults.
        if(!this.data.equals("")) {
            this.tvData.setText(this.data);
        } else {
            fillDefaultValues();
        }

        this.tvData.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Module validation runs in both onTextChanged and afterTextChanged, so each edit
                // revalidates the module twice.
                module.validateControls();

                RmDebug.Log("MINORAC", "El request a enviar es  " + s);

                // Picking a suggestion inserts the whole value, and only the part before the first
                // divider is kept. With divider " - ", "Pump A - 17" becomes "Pump A". setText
                // fires this watcher again, which then stops because the text no longer contains
                // the divider. divider is matched as written, not as a regular expression.
                if(!divider.isEmpty())
                    if(s.toString().contains(divider)){
                        tvData.setText(s.toString().split(Pattern.quote(divider), -1)[0]);
                    }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Actualiza la validación del módulo
                module.validateControls();

                // Recolors the text after each edit, using validate.
                autoValidate();
            }
        });

        this.tvData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // Only gaining focus recolors; losing focus leaves the current color.
                    autoValidateColor();
                }
            }
        });





        // Suggestions are fetched on the calling thread while the view is built, chosen by
        // loadTime and dataId.
        List<ControlItemAutoComplete> valores = ConnectionWebServiceAutocomplete.getInstance().getValores(loadTime, dataId);

        AutoCompleteControlAdapter adapter = new AutoCompleteControlAdapter(MainActivity.getInstance(), valores);

        // The plain values are kept apart so valueIsList can compare against them without the
        // adapter.
        listParameter = copyList(valores);

        tvData.setAdapter(adapter);

        // Suggestions appear after the first typed character.
        tvData.setThreshold(1);

        this.tvData.setMaxEms(2);
        this.tvData.setMaxLines(6);

        return this.tvData;
    }

    /**
     * Takes getValue from each suggestion in order, keeping duplicates.
     */
    private List<String> copyList(List<ControlItemAutoComplete> valores){

        List<String> copy = new ArrayList<>();

        for (int i = 0; i < valores.size(); i++) {

            copy.add(valores.get(i).getValue());
        }

        return copy;
    }

    /**
     * Rellena el elemento con datos por defecto (default) si existen
     */
    private void fillDefaultValues() {
        // Applies only with an active plan and active ControlFields; the stored value is looked up
        // by this control's idDb as text.
        if( RM_Profile.getInstance().isPLanActive ) {

            ControlFields ctrlFields = this.main.getCtrlData();

            if( ctrlFields != null && ctrlFields.isActive == true ) {
                String data = ctrlFields.getCtrlData( String.valueOf( this.getIdDb() ) );

                if( data != "" ) {
                    this.tvData.setText(data);
                    // The watcher is attached after this runs in generate, so setText does not
                    // trigger it and the color is set here. listParameter still holds the previous
                    // generate's values at this point, or is empty on the first call.
                    autoValidate();
                }
            }

        }
    }

    @Override
    public String getData() {
        if( this.printData == true ) {
            // The text is encoded in two steps, first to HTML entities and then by
            // avoidRiwebSeparatorsProblem, in that order, before it is joined with #EQ#.
            this.data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(this.tvData.getText().toString());
            this.data = RM_Encoder.getInstance().avoidRiwebSeparatorsProblem(this.data);

            String exportData = this.formatIdBd() + "#EQ#" + this.data;

            //Se añaden los datos del control a la clase plan
            ControlFields ctrlFields = this.main.getCtrlData();
            if( ctrlFields != null ) {
                // The plan copy is updated whenever ControlFields exists, whether or not it is
                // active.
                ctrlFields.updateCtrl( this.getIdDb() + "", this.data );
            }

            return exportData;
        } else {
            return "";
        }
    }

    @Override
    public boolean validate() {

        // allowCustom 1 passes in every case. Otherwise a non-required control passes when the
        // text is empty or matches a suggestion, and a required one only when it is non-empty and
        // matches. Example: with required 1, divider " - " and suggestion "Pump A - 17", text "
        // Pump A " passes after trimming, but "Pump" fails.
        return this.required == 0 ? this.allowCustom == 1 || this.tvData.length() == 0 || this.valueIsList() : this.allowCustom == 1 || (this.tvData.length() > 0 && this.valueIsList());

    }

    private boolean valueIsList(){

        // Linear scan of listParameter that stays false when the list is empty.
        boolean valueIsList = false;

        for (int i = 0; i < this.listParameter.size(); i++) {

            // Only the text before the divider is compared, with both sides trimmed. Scanning
            // continues after a match, so duplicates change nothing. Without a divider the whole
            // value is compared.
            String[] data = this.divider.isEmpty() ? new String[]{this.listParameter.get(i)} : this.listParameter.get(i).split(Pattern.quote(this.divider), -1);

            String dataSplited0 = data[0].trim();
            String text = tvData.getText().toString().trim();

            if(dataSplited0.equals(text)){

                valueIsList = true;
            }
        }

        return valueIsList;
    }

    @Override
    public void clearData() {
        // Only the stored value is cleared; the view keeps its text until the next generate.
        this.data = "";
    }

    @Override
    protected void setParameters(Element element) {
        // Any exception, such as a missing label or a non-numeric idBd, is logged and stops
        // parsing there, leaving the later options at their defaults.
        try{

            //Se obtiene y establece el idBd, la etiqueta y el idNextModule
            this.idDb = Integer.parseInt(element.getAttribute("idBd"));
            this.label = element.getElementsByTagName("label").item(0).getTextContent();

            //Se verifica si el campo es obligatorio o no
            if (element.getElementsByTagName("required").item(0) != null) {
                this.required = Integer.parseInt(element.getElementsByTagName("required").item(0).getTextContent());
            }

            if (element.getElementsByTagName("data").item(0) != null) {
                // A data value from the XML preloads the view in generate instead of the plan
                // defaults.
                this.data = element.getElementsByTagName("data").item(0).getTextContent();
            }

            // checa si se ocupa validaciones
            if (element.getElementsByTagName("validationType").item(0) != null) {
                this.validationType = element.getElementsByTagName("validationType").item(0).getTextContent();
            }

            if (element.getElementsByTagName("typeComparison").item(0) != null) {
                // comparisonValue, idNextModuleTrue and idNextModuleFalse are read only when
                // typeComparison is present, and those tags must then exist or parsing stops in
                // the catch.
                this.typeComparison = element.getElementsByTagName("typeComparison").item(0).getTextContent();
                this.comparisonValue = element.getElementsByTagName("comparisonValue").item(0).getTextContent();

                // Empty text leaves the inherited next-module value unchanged.
                if (!element.getElementsByTagName("idNextModuleTrue").item(0).getTextContent().equals("")) {
                    this.idNextModuleTrue = Integer.parseInt(element.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
                }

                if (!element.getElementsByTagName("idNextModuleFalse").item(0).getTextContent().equals("")) {
                    this.idNextModuleFalse = Integer.parseInt(element.getElementsByTagName("idNextModuleFalse").item(0).getTextContent());
                }

                // Plan overrides for the next module are applied only to controls that have a
                // typeComparison.
                this.setValuesForModuleNextIdInCaseOfPlanIsActive(element);
            }

            if (element.getElementsByTagName("infoMessage").item(0) != null) {
                this.infoMessage = element.getElementsByTagName("infoMessage").item(0).getTextContent();
            }

            if (element.getElementsByTagName("divider").item(0) != null) {
                this.divider = element.getElementsByTagName("divider").item(0).getTextContent();
            }

            if (element.getElementsByTagName("dataId").item(0) != null) {
                this.dataId = element.getElementsByTagName("dataId").item(0).getTextContent();
            }

            if (element.getElementsByTagName("loadTime").item(0) != null)
                if (!element.getElementsByTagName("loadTime").item(0).getTextContent().equals("")) {
                    this.loadTime = Integer.parseInt(element.getElementsByTagName("loadTime").item(0).getTextContent());
                }

            if (element.getElementsByTagName("allowCustom").item(0) != null)
                if (!element.getElementsByTagName("allowCustom").item(0).getTextContent().equals("")) {
                    this.allowCustom = Integer.parseInt(element.getElementsByTagName("allowCustom").item(0).getTextContent());
                }

        /*
            RasTags
         */
            if( element.getElementsByTagName("saveInRasTags").item(0) != null ) {

                this.rasTag = new RasTag();
                this.rasTag.tag         = element.getElementsByTagName("saveInRasTags").item(0).getTextContent();
                // Duration and type are the same for every control; only the tag name comes from
                // the XML.
                this.rasTag.duration    = "86400";
                this.rasTag.idControl   = idDb;
                this.rasTag.type        = "group";
                // Read while parsing, before any text exists, so the plain next module is kept.
                this.rasTag.idNextModule = this.idNextModuleTrue;
            }

            // Runs on each construction when loadTime is 2 and MainActivity reports start
            // functions. It creates the local store, then deletes and fetches this dataId's list
            // again, in that order.
            if (this.loadTime == 2) if(MainActivity.getInstance().isStartFunctions()){

                //Descarga autocomplete
                RasAutocomplete.getInstance().createDatabase();
                RasAutocomplete.getInstance().deleteListAutoComplete(this.dataId);
                RasAutocomplete.getInstance().getListAutoComplete(this.dataId);
            }

        } catch (Exception e){
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
    }

    @Override
    public int getIdNextModule() {
        // Case-insensitive containment on the saved data: with comparisonValue "pump", data "Pump
        // A" goes to idNextModuleTrue and "Valve" to idNextModuleFalse. data holds the encoded
        // text from saveData.
        if( this.typeComparison.equals("contained") ) {

            return data.toUpperCase().contains(this.comparisonValue.toUpperCase()) ? this.idNextModuleTrue : this.idNextModuleFalse;
        } else {
            return this.idNextModuleTrue;
        }
    }

    @Override
    public void saveData() {
        if (this.rasTag != null){

            // The RasTag receives the raw text, while data below receives the HTML-entity encoded
            // text.
            this.rasTag.value = this.tvData.getText().toString();
            RasTags.getInstance().saveRasTag(this.rasTag);
        }

        this.data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(this.tvData.getText().toString());
    }

    /**
     * Red marks text that fails validate, and white marks text that passes.
     */
    private void autoValidate() {
        if(!this.validate()) {
            this.tvData.setTextColor(Color.RED);
        } else {
            this.tvData.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same coloring rule as autoValidate, run when the view gains focus.
     */
    private void autoValidateColor() {
        if(!this.validate()) {
            this.tvData.setTextColor(Color.RED);
            if ( this.infoMessage != null && !this.infoMessage.equals("") ) {
            }
        } else {
            this.tvData.setTextColor(Color.WHITE);
        }
    }

    /**
     * Class que filtra la sintaxis para evitar problemas a la hora de utilizar emoticonos
     */
    private class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Example: pasting "ok" returns null and keeps it, while a paste containing a
            // character outside the Basic Multilingual Plane hits a SURROGATE char and drops the
            // whole paste.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                // One surrogate or OTHER_SYMBOL character
                // rejects the whole inserted chunk, because returning "" drops it, while null
                // keeps the input unchanged.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL ) {
                    // texto no válido (es un emoji)
                    return "";
                }
            }
            return null;
        }
    }
}
