/*
 * Builds a data-capture step of the wizard from an XML element. It reads idBd, the label and the
 * key control id, then creates one control for each recognized "type" child of the first
 * "controls" element. getData joins the non-empty control values, each prefixed with the
 * zero-padded idBd and separated by "#SC#", records each in main.hMap and then clears the
 * controls. validateControls enables Next only when every control validates, while showing the
 * dialog and moving between steps come from Module.
 */
package profiles.modules;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.controls.ControlAudio;
import profiles.controls.ControlAutoComplete;
import profiles.controls.ControlCanvas;
import profiles.controls.ControlDate;
import profiles.controls.ControlEmail;
import profiles.controls.ControlGallery;
import profiles.controls.ControlListMultiple;
import profiles.controls.ControlListUnique;
import profiles.controls.ControlNumber;
import profiles.controls.ControlPhone;
import profiles.controls.ControlPhoto;
import profiles.controls.ControlQR;
import profiles.controls.ControlQueryShowPlotResult;
import profiles.controls.ControlQueryShowSimpleResult;
import profiles.controls.ControlReport;
import profiles.controls.ControlShowText;
import profiles.controls.ControlText;
import profiles.controls.ControlWebpage;
import profiles.wizards.Wizard;

/**
 * Esta clase representa un módulo del Wizard que captura datos y genera controles en pantalla.
 * Hereda de la clase Module, conteniendo lógica de negocios.
 */
public class ModuleCaptureData extends Module {

    // Constructor capture module
    public ModuleCaptureData(Wizard wizard, Element e){
        // The list must exist before setParameters adds controls to it.
        controls = new ArrayList<>();
        main = MainActivity.getInstance();
        this.wizard = wizard;
        setParameters(e);
    }

    @Override
    protected void setParameters(Element e) {
        // Getting all attributes in moduleCaptureData tag
        idBd = Integer.parseInt(e.getAttribute("idBd"));
        NodeList listParameters;
        // getElementsByTagName searches all descendants, so item(0) is the first "label" anywhere
        // under e in document order; if there is none, item(0) is null.
        listParameters = e.getElementsByTagName("label");
        label = listParameters.item(0).getTextContent();
        listParameters = e.getElementsByTagName("idCtrlKey");
        // idctrlKey is the idDb of the control whose getIdNextModule picks the next step in
        // Module.nextModule.
        idctrlKey = Integer.parseInt(listParameters.item(0).getTextContent());

        // Getting all control nodes list into moduleCaptureData tag
        listParameters = e.getElementsByTagName("controls");
        // Only the children of the first "controls" element are read.
        NodeList listControls = listParameters.item(0).getChildNodes();
        for (int pos = 0; pos < listControls.getLength(); pos++) {
            Node n = listControls.item(pos);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;
                // "qr" and "qr_intel" share ControlQR, "locaQuer" and "calls" are skipped on
                // purpose, and any unrecognized type adds nothing.
                if (elem.getAttribute("type").equals("showText"))
                    controls.add(new ControlShowText(this, elem));
                else if (elem.getAttribute("type").equals("alphaNumeric"))
                    controls.add(new ControlText(this, elem));
                else if (elem.getAttribute("type").equals("numeric"))
                    controls.add(new ControlNumber(this, elem));
                else if (elem.getAttribute("type").equals("date"))
                    controls.add(new ControlDate(this, elem));
                else if (elem.getAttribute("type").equals("listUnique"))
                    controls.add(new ControlListUnique(this, elem));
                else if (elem.getAttribute("type").equals("listMultiple"))
                    controls.add(new ControlListMultiple(this, elem));
                else if (elem.getAttribute("type").equals("qr") || elem.getAttribute("type").equals("qr_intel"))
                    controls.add(new ControlQR(this, elem));
                else if (elem.getAttribute("type").equals("photo"))
                    controls.add(new ControlPhoto(this, elem));
                else if (elem.getAttribute("type").equals("email"))
                    controls.add(new ControlEmail(this, elem));
                else if (elem.getAttribute("type").equals("phone"))
                    controls.add(new ControlPhone(this, elem));
                else if (elem.getAttribute("type").equals("showQuery"))
                    controls.add(new ControlQueryShowSimpleResult(this, elem));
                else if (elem.getAttribute("type").equals("locaQuer"))
                    // Sin control para este tipo
                    continue;
                else if (elem.getAttribute("type").equals("audio"))
                    controls.add(new ControlAudio(this, elem));
                else if (elem.getAttribute("type").equals("showPlot"))
                    controls.add(new ControlQueryShowPlotResult(this,elem));
                else if (elem.getAttribute("type").equals("calls"))
                    // Sin control para este tipo
                    continue;
                else if (elem.getAttribute("type").equals("webpage"))
                    controls.add(new ControlWebpage(this, elem));
                else if (elem.getAttribute("type").equals("canvas"))
                    controls.add(new ControlCanvas(this, elem));
                else if (elem.getAttribute("type").equals("report"))
                    controls.add(new ControlReport(this, elem));
                else if (elem.getAttribute("type").equals("gallery"))
                    controls.add(new ControlGallery(this, elem));
                else if (elem.getAttribute("type").equals("auto_complete"))
                    controls.add(new ControlAutoComplete(this, elem));
            }
        }
    }

    @Override
    public String getData() {
        // Example: idBd 7 with control data "A", "" and "B" builds "0007A#SC#0007B#SC#", and the
        // trim below gives "0007A#SC#0007B".
        String data = "";
        String dataAux = "";
        for(int i = 0; i < controls.size(); i++){

            dataAux = controls.get(i).getData();
            //Actualiza el hashmap
            if (!dataAux.equals("")) {
                // Stores the control's data field under its idDb, and only when getData returned
                // something non-empty.
                main.hMap.fillHashMap(controls.get(i).getIdDb(), controls.get(i).data);

            }

            if(!dataAux.equals(""))
                data += formatIdBd() + dataAux + "#SC#";
        }

        // Removes the trailing four-character "#SC#"; an empty result stays empty.
        data = data.length() >= 4 ? data.substring(0, data.length() - 4) : data;

        // Clears the data in the controls
        clearData();
        return data;
    }


    @Override
    public void validateControls() {
        // With no controls this stays true, so Next is enabled.
        boolean isValidate = true;
        for (int i =0; i<controls.size(); i++){
            if(!controls.get(i).validate())
                isValidate = false;
        }
        // btNext is set only in Module.generate after the dialog is shown, so this must not run
        // before that; generate calls it at the end.
        btNext.setEnabled(isValidate);
    }



}
