/*
 * Defines a form control that reads the same XML control element as the text control, minus
 * required, tags and suggestions, but whose generate() returns a WebView that loads a fixed page
 * with JavaScript enabled. generate() still builds an EditText with the same defaults, emoji
 * filter and validation listeners. validate, getData and saveData all read that EditText, so the
 * length rules and the encoded output depend on it rather than on the page. getIdNextModule picks
 * the next module from the stored data with the same case-insensitive containment test as the text
 * control.
 */
package profiles.controls;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenlarel.routeassistant2.MainActivity;

import complements.encoding.RM_Encoder;

import org.w3c.dom.Element;

import plans.default_values.ControlFields;

import send.FunctionsManager.RM_Profile;

public class ControlWebpage extends Control {

    /**
     * The text widget that validation, getData() and saveData() read.
     */
    private EditText tvData;

    /**
     * A <data> value from the XML is kept and shown by generate(); without one, generate() uses
     * plan defaults.
     */
    public ControlWebpage(profiles.modules.Module m, Element control_xml){
        this.main = MainActivity.getInstance();
        module = m;
        setParameters(control_xml);
        if (data == null) data = "";
        // Gives validate() and getData() a widget to read before generate() has run.
        tvData = new EditText(main);
        tvData.setSingleLine(false);
        printData = false;
    }
    /*
     *generates the information shown in the app for the user to interact
     */
    @Override
    public WebView generate(){
        // Each call builds a new EditText and points tvData at it. The visible-password variation
        // shows the text in clear while the keyboard treats the field as a password entry.
        tvData = new EditText(main);
        tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        tvData.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        tvData.setHint(label);
        tvData.setSingleLine(false);
        // A stored non-empty value is shown; otherwise plan defaults are tried.
        if(!data.equals("")){
            tvData.setText(data);
        }
        else{
            fillDefaultValues();
        }
        // Each edit re-runs module.validateControls() in both callbacks, and afterTextChanged also
        // recolours this field.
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
        tvData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoValidateColor();
                }
            }
        });
        // The returned view is this WebView, with automatic image loading and JavaScript on; the
        // EditText configured above is the object the other methods read.
        WebView myWebView = new WebView(MainActivity.getInstance());
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);

        String url = "http://www.   .org/samples/latest/charts/area/line-datasets.html\t";

        myWebView.loadUrl(url);
        return myWebView;
    }

    /**
     * Plan defaults apply only when the profile plan and its ControlFields are both active; the
     * value is looked up by idDb and coloured right away.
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
        // Output is formatIdBd() + "#EQ#" + the entity-encoded, separator-guarded text. It is
        // empty while printData is false, and the encoded value also goes to data and to the plan
        // fields.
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
        // Only length counts, with no required flag: "equal" needs exactly minimumChar, "less" at
        // most, and anything else at least. With minimumChar 2, an empty field fails; with
        // minimumChar 0, it passes unless the rule is "equal" and minimumChar is nonzero.
        boolean answer;
        if(validationType != null){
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
        return answer;
    }
    /*
     * clears the data properties
     */
    @Override
    public void clearData() {
        // Resets only the stored value; the widget keeps its text.
        data = "";
    }
    /*
     *get and save in the control the parameters for the correct performance of the control
     */
    @Override
    protected void setParameters(Element control_xml) {
        // idBd, label and minimumChar have no null checks, and an exception there skips the later
        // settings; errors are only printed.
        try {
            idDb = Integer.parseInt(control_xml.getAttribute("idBd"));
            label = control_xml.getElementsByTagName("label").item(0).getTextContent();
            minimumChar = Integer.parseInt(control_xml.getElementsByTagName("minimumChar").item(0).getTextContent());

            if(control_xml.getElementsByTagName("data").item(0) != null){
                data = control_xml.getElementsByTagName("data").item(0).getTextContent();
            }
            if(control_xml.getElementsByTagName("validationType").item(0) != null){
                validationType = control_xml.getElementsByTagName("validationType").item(0).getTextContent();
            }
            // Once typeComparison is present, comparisonValue and both next-module elements must
            // exist; an empty id keeps the previous target.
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
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /*
     *return the following screen id after an event on the control according the instructions
     * from the profile
     */
    @Override
    public int getIdNextModule() {
        // The containment test ignores case and runs on data as last stored, the encoded text, not
        // the live widget.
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
        // Stores the entity-encoded text so getIdNextModule() and a later generate() can use it.
        data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(tvData.getText().toString());
    }
    //cambia el color de letras en tiempo de ejecución de la aplicacion
    private void autoValidate(){
        // Red for text that fails validate(), white for text that passes.
        if(!validate()){
            tvData.setTextColor(Color.RED);
        }
        else{
            tvData.setTextColor(Color.WHITE);
        }
    }

    /**
     * The same colouring, applied when the field gains focus.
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
     * Drops the whole inserted span if any char is a surrogate or an OTHER_SYMBOL; returning null
     * accepts the input as typed.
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
