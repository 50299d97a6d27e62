/*
 * Final confirmation step of the wizard. It has no controls, sets idBd to 0 and titles its dialog
 * with the confirmTerminateWizard string. The dialog offers Confirm, Back and Cancel. Confirm
 * passes idPreviousModule and -1 to wizard.nextModule without saving any control data, Back uses
 * Module.backModule, and Cancel uses Module.cancelWizard.
 */
package profiles.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import java.util.ArrayList;

import org.w3c.dom.Element;

import profiles.controls.Control;
import profiles.wizards.Wizard;

/**
 * Esta clase representa un módulo del Wizard para finalizar el wizard (confirmar terminado)
 * Hereda de la clase Module, conteniendo lógica de negocios.
 */
public class ModuleFinish extends Module{

    // Constructor finish module
    public ModuleFinish(Wizard wizard){
        controls = new ArrayList<Control>();
        main = MainActivity.getInstance();
        this.wizard = wizard;
        // -1 is passed to the wizard as the next module id when Confirm is pressed.
        idNextModule = -1;
        idBd = 0;
        label = RM_Decoder.getInstance().getStringFromResources(R.string.confirmTerminateWizard);
    }

    @Override
    protected void setParameters(Element e) {

    }

    @Override
    public void generate(int idPreviousModule) {
        // Stored as given; Module.generate keeps only values greater than 0.
        this.idPreviousModule = idPreviousModule;
        try {
            builder = new AlertDialog.Builder(main);
            builder.setTitle(label);
            builder.setCancelable(false);
            // The list is empty after construction, so this loop has nothing to build unless
            // controls are added later.
            for(int i = 0; i< controls.size(); i++){
                controls.get(i).generate();
            }
            builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Calls the override below, not Module.nextModule.
                    nextModule();
                }
            });
            builder.setNegativeButton(RM_Decoder.getInstance().getStringFromResources(R.string.back), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Module.backModule saves the controls and returns to idPreviousModule.
                    backModule();
                }
            });
            builder.setNeutralButton(RM_Decoder.getInstance().getStringFromResources(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    cancelWizard();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The button lookups come after show(), once the dialog's buttons exist.
            btNext = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btBack = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btCancel = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void nextModule(){
        // Passes idPreviousModule where Module.nextModule passes its own idBd.
        wizard.nextModule(idPreviousModule, idNextModule);
    }

    @Override
    public String getData() {
        return "";
    }
    public void validateControls() {

    }


}
