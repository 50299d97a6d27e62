package profiles.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.util.ArrayList;

import org.w3c.dom.Element;

import profiles.controls.Control;
import profiles.wizards.Wizard;

/**
 * Clase que contiene la lógica de negocio para cada módulo del wizard
 */
public abstract class Module {

    /**
     * Subclasses must set controls, main, wizard and idBd; the base methods loop over controls
     * without null checks.
     */
    protected Wizard wizard;
    protected MainActivity main;
    protected ArrayList<Control> controls;
    protected int idPreviousModule;
    protected int idNextModule;
    protected String label;
    protected int idBd;
    public AlertDialog.Builder builder;
    protected int idctrlKey;
    public Button btNext;
    public Button btBack;
    public Button btCancel;
    protected  boolean cancelActivate = false;
    private AlertDialog alertdialog;
    protected LinearLayout rl;
    private ScrollView scroll;

    /**
     * Devuelve idBd rellenado con ceros a la izquierda hasta 4 dígitos
     */
    public String formatIdBd(){
        // For example, 7 becomes "0007" and 123 becomes "0123". Values with four or more digits
        // are returned unchanged.
        String idBd = this.idBd + "";
        int diff = 4 - idBd.length();

        for(int pos = 0; pos<diff; pos++)
        {
            idBd = "0" + idBd;
        }
        return idBd;
    }

    public int getIdBd() {
        return idBd;
    }

    // Returns the control with the given idDb, or null if there is none
    protected Control getControlByIdDb(int idDb){
        // Returns the first control with a matching id.
        for (int i=0; i<controls.size(); i++){
            if(controls.get(i).getIdDb() == idDb)
                return controls.get(i);
        }
        return null;
    }

    // Saves the data of every control
    protected void saveDataControls(){
        for (int i=0; i<controls.size(); i++){
            controls.get(i).saveData();
        }
    }

    protected void setPrintDataControls(boolean print){
        for (int i=0; i<controls.size(); i++){
            controls.get(i).setPrintData(print);
        }
    }

    /*************************** Funciones Abstractas ***********************************/
    //Coloca la lógica para poner los parametros del tag XML en el modulo
    protected abstract void setParameters(Element e);
    //Obtiene los datos de los controles en el momento de pasar al siguiente módulo
    public abstract String getData();

    /**
     * Order matters: data is saved and printing is enabled before the wizard moves on. idctrlKey
     * must match a control's idDb, because the result is dereferenced.
     */
    public void nextModule(){
        // Saves the data of every control
        saveDataControls();
        // Data saving enabled
        setPrintDataControls(true);
        // Obtiene el próximo módulo del control clave.
        idNextModule = getControlByIdDb(idctrlKey).getIdNextModule();
        // Se transfiere al próximo módulo, pasando el idBd actual
        wizard.nextModule(idBd, idNextModule);
    }

    /**
     * Printing is disabled so this module's data is not output when going back. The id passed is
     * the one kept by generate.
     */
    public void backModule(){

        // Saves the data of every control
        saveDataControls();
        // Data saving disabled
        setPrintDataControls(false);
        // Se transfiere al módulo anterior
        wizard.backModule(idPreviousModule);
    }

    /**
     * Saves the control data, then clears the controls and ends the wizard.
     */
    public void cancelWizard() {
        saveDataControls();

        // Se hace true cuando se presiona el boton de cancelar
        cancelActivate = true;

        // Limpia los datos y termina el wizard
        if (cancelActivate == true){
            clearData();
            wizard.forcedTerminateWizard();
        }
        else{
            //si se desactiva lo hago esperar u par de segunsos para poner true cancelActivate y puede cancelar.
            CancelTimer cTimer = new CancelTimer();
            cTimer.start();
            Toast.makeText(main.getApplicationContext(), RM_Decoder.getInstance().getStringFromResources(R.string.pressAgainToCancel),
                    Toast.LENGTH_SHORT).show();
            generate(-1);
        }
    }



    /**
     * Keeps cancelActivate true for about 2.2 seconds, then sets it back to false.
     */
    class CancelTimer extends Thread {

        public void run() {

            cancelActivate = true;

            try {
                // Tiempo durante el cual la cancelación queda activa
                Thread.sleep(2200);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Una vez excedido el tiempo se desactiva
            cancelActivate = false;

            super.run();
        }
    }
    //Clears the data when the wizard is clicked cancel

    public void clearData(){
        // Printing is also turned off, so cleared controls output nothing later.
        for(int i = 0; i<controls.size(); i++){
            controls.get(i).clearData();
            controls.get(i).setPrintData(false);
        }
    }



    public void hideButtonBack(){}
    public void hideButtonCancel(){}

    public void generate(int idPreviousModule){
        RmDebug.Log("MODULEMINOR", "Se genera el Modulo en este punto. 111111");

        // Zero or negative values, such as the -1 used to redisplay, keep the stored previous
        // module.
        if (idPreviousModule > 0) {
            this.idPreviousModule = idPreviousModule;
        }
        try {
            // Set when any control's generate returns null instead of a view.
            Boolean generalEmpty = false;

            builder = new AlertDialog.Builder(main);
            builder.setTitle(label);
            builder.setCancelable(false);

            rl = new LinearLayout(main);
            rl.setOrientation(LinearLayout.VERTICAL);

            scroll= new android.widget.ScrollView(builder.getContext());


            for(int pos = 0; pos< controls.size(); pos++){
               View auxiliar = controls.get(pos).generate();
                if (auxiliar != null){
                    rl.addView(auxiliar);
                }else generalEmpty =true;
            }

            scroll.addView(rl);

            // On API 24 and above, the scroll view is set here only when every control produced a
            // view. Otherwise it is added as a list header after show().
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //android 7.0 y superiores
                if (!generalEmpty)builder.setView(scroll);


            }else{
                //anteriores al android 7.0
                builder.setView(scroll);
            }

            builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.next), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    nextModule();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(RM_Decoder.getInstance().getStringFromResources(R.string.back), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    backModule();
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(RM_Decoder.getInstance().getStringFromResources(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    cancelWizard();

                    dialog.dismiss();

                }
            });

            alertdialog = builder.create();
            alertdialog.show();

          if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //android 7.0 y superiores
                if (generalEmpty){
                    alertdialog.getListView().addHeaderView(scroll);
                    // Clearing these flags lets views in the dialog take focus and bring up the
                    // soft keyboard.
                    alertdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }

            // Dialog buttons exist only after show(). Next starts disabled, and validateControls
            // below decides whether to enable it.
            btNext = alertdialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btNext.setEnabled(false);

            RmDebug.Log("MINOR54","el numero del boton del ID es "+btNext.getId());

            btBack = alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Back is disabled on the wizard's initial module.
            if(wizard.initialModule == idBd)
                btBack.setEnabled(false);
            btCancel = alertdialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            validateControls();

            RmDebug.Log("MODULEMINOR", "Se termina en el Modulo de generar en este punto.22222222");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /* Valida el estado de los controles, hace que el boton de siguiente se disable o enable según sea el caso */
    public abstract void validateControls();

    /**
     * Both need generate to have run; alertdialog is null before that.
     */
    public void closeDialog() {
            alertdialog.dismiss();
    }

    public void showDialog() {

            alertdialog.show();
    }

    public Wizard getWizard() {
        return wizard;
    }

    public AlertDialog getDialog() {
        return alertdialog;
    }

    public AlertDialog getAlertdialog() {
        return alertdialog;
    }
}
