/*
 * Opening step of the wizard. It reads idBd, the label and idCtrlKey from the init element and
 * keeps only its showText controls, then shows them in a dialog with Next, Cancel and a Back
 * button that starts disabled. Next uses Module.nextModule, which saves the controls and asks the
 * key control for the next module id. So idCtrlKey must match the idDb of one of the showText
 * controls kept here, or getControlByIdDb returns null. Cancel goes through Module.cancelWizard.
 */
package profiles.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.controls.Control;
import profiles.controls.ControlShowText;
import profiles.wizards.Wizard;

/**
 * Esta clase representa un módulo del Wizard del tipo moduleInit, el cual es empleado antes de abrir el wizard
 * Hereda de la clase Module, conteniendo lógica de negocios.
 */
public class ModuleInit extends Module {

    // Initial module constructor
    public ModuleInit(Wizard wizard, Element e){
        // The list is created before setParameters fills it.
        controls = new ArrayList<Control>();
        main = MainActivity.getInstance();
        this.wizard = wizard;
        setParameters(e);
    }

    @Override
    public void setParameters(Element e) {
        // Getting all attributes in init tag
        idBd = Integer.parseInt(e.getAttribute("idBd"));
        NodeList listParameters;
        listParameters = e.getElementsByTagName("label");
        // getElementsByTagName matches at any depth, so this takes the first "label" under e.
        label = listParameters.item(0).getTextContent();
        listParameters = e.getElementsByTagName("idCtrlKey");
        idctrlKey = Integer.parseInt(listParameters.item(0).getTextContent());

        // Getting all control nodes list into init tag
        listParameters = e.getElementsByTagName("controls");
        NodeList listControls = listParameters.item(0).getChildNodes();

        for (int pos = 0; pos < listControls.getLength(); pos++) {
            Node n = listControls.item(pos);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) n;
                // Only showText children become controls; every other type is dropped.
                if (elem.getAttribute("type").equals("showText"))
                    controls.add(new ControlShowText(this, elem));
            }
        }

    }

    @Override
    public void generate(int idPreviousModule) {
        // Stored as given, with no check that the value is greater than 0.
        this.idPreviousModule = idPreviousModule;
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(main);
            builder.setTitle(label);
            builder.setCancelable(false);
            LinearLayout rl = new LinearLayout(main);
            rl.setOrientation(LinearLayout.VERTICAL);
            for(int pos = 0; pos< controls.size(); pos++){
                // Each control's view is added as generate returns it.
                rl.addView(controls.get(pos).generate());
            }
            builder.setView(rl);
            builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.next), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    nextModule();
                }
            });
            builder.setNegativeButton(RM_Decoder.getInstance().getStringFromResources(R.string.back), new DialogInterface.OnClickListener() {
                // This handler is empty, and the Back button is disabled once the dialog is shown.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNeutralButton(RM_Decoder.getInstance().getStringFromResources(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    cancelWizard();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The buttons are looked up after show(), once the dialog has created them.
            btNext = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btBack = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btBack.setEnabled(false);
            btCancel = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getData() {
        // This step contributes no data.
        return "";
    }

	/**
	 * Nothing is checked here, and this generate never disables btNext, so Next stays enabled.
	 */
	public void validateControls() {

    }

}
