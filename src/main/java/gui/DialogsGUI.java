/*
 * Builds the app's modal alert dialogs on top of the MainActivity singleton: a restart warning, a
 * prompt for a value that starts or stops the work functions, and a confirmation before work
 * begins. All three dialogs are non-cancelable, so the user must press a button, and each button
 * handler changes MainActivity state directly. The first two methods keep the dialog they show in
 * the public alertdialog field of the shared instance, and a newer dialog replaces the older
 * reference there.
 */
package gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import send.FunctionsManager.RM_Profile;

public class DialogsGUI {

    private static DialogsGUI instance = null;
    public AlertDialog alertdialog;
    /**
     * The instance is created on the first call and reused afterwards. The constructor is
     * protected, so outside this package only subclasses can create another one.
     */
    public static DialogsGUI getInstance() {
        if(instance == null) {
            instance = new DialogsGUI();
        }
        return instance;
    }
    protected DialogsGUI() {}
    @SuppressWarnings("deprecation")
    public void createDialogError(final MainActivity mainActivity) {
        try{

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle("Advertencia");
            builder.setView(createContentError(mainActivity));
            builder.setCancelable(false);

            builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.acept), new DialogInterface.OnClickListener() {
                @Override
                   public void onClick(DialogInterface dialog, int which) {
                    // Teardown runs in this order on accept: stop the functions with an empty
                    // value, clear the buffered profile and the cached status, terminate, and only
                    // then mark the session as logged out.
                    mainActivity.stopFunctions("");
                    mainActivity.striBuffProf.delete();
                    mainActivity.bufferStatus.deleteStatusCache();
                    mainActivity.terminated();
                    mainActivity.isLogin=false;
                }


             });
            alertdialog = builder.create();
            alertdialog.show();

            // Buttons exist only after show() has run, so the button can be reached only at this
            // point.
            alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    private View createContentError(final MainActivity mainActivity) {

        LinearLayout mainLayout = new LinearLayout(mainActivity);

        TextView textView = new TextView(mainActivity);
        textView.setText(RM_Decoder.getInstance().getStringFromResources(R.string.mustReboot));

        mainLayout.setScrollContainer(true);
        mainLayout.addView(textView);

        return mainLayout;

    }
    @SuppressWarnings({ "static-access", "deprecation" })
    public void createDialogFunctionValue(final String pid, final int type){
        try{

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
            builder.setTitle(R.string.mileage);
            builder.setView(MainActivity.getInstance().createContent());
            builder.setCancelable(false);

            builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.acept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   MainActivity.getInstance().functionValue.getText();

                   // Type 1 records the value and then starts work; any other type tries to stop
                   // work with the value.
                   if(type == 1) {
                      // The value joins the pid and the typed text with #EQ#, e.g. pid "7" and
                      // text "15230" give "7#EQ#15230". The other branch passes the same string to
                      // stopFunctions.
                      RM_Profile.getInstance().systemEvent.getEventStartJob().saveEvent(
                              pid + "#EQ#" + MainActivity.getInstance().functionValue.getText().toString());
                      MainActivity.getInstance().bufferStatus.saveSystemStatus();
                      MainActivity.getInstance().startFunctions();
                   } else {
                      // Stopping is refused, with a short toast, while a state button is still
                      // active.
                      if (!MainActivity.getInstance().existButtonStateActive()) {
                         MainActivity.getInstance().stopFunctions(pid + "#EQ#" + MainActivity.getInstance().functionValue.getText().toString());
                      } else {
                         Toast.makeText(MainActivity.getInstance().getApplicationContext(), R.string.hasActiveState, Toast.LENGTH_SHORT).show();
                      }
                   }
                   // The shared input field is cleared so the next dialog that uses it starts
                   // empty.
                   MainActivity.getInstance().functionValue.setText("");
                }

             });
            DialogsGUI.getInstance().alertdialog = builder.create();
            DialogsGUI.getInstance().alertdialog.show();

            // The accept button starts disabled. It can be enabled later through the public
            // alertdialog field; getButton works only after show().
            DialogsGUI.getInstance().alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showModalStartFunctions(){
        try
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.getInstance());
            alert.setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.startWork));
            alert.setCancelable(false);
            AlertDialog alertDialog;
            alert.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.confirm),new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Confirming does not start work here; it only opens MainActivity's
                    // waiting-for-GPS progress dialog.
                    MainActivity.getInstance().showWaitingForGPSProgressDialog();
                    RmDebug.Log("MainActivity", "StartFunctions entrypoint 5");
                }
            }).setNegativeButton(RM_Decoder.getInstance().getStringFromResources(R.string.cancel), new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    // Cancelling resets the status image data to 0 instead.
                    MainActivity.getInstance().statusInfo.setchangeImageData(0);
                }
            });

            alertDialog = alert.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
