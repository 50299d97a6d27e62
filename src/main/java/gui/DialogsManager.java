/*
 * Shows the settings dialogs. One is a three-column icon grid built from RM_Profile's settings
 * items. The other two set how often GPSEngine captures a point: one with a 1 to 60 second slider,
 * one with a fixed list of intervals from 1 second to 1 hour. Picking a grid item cancels the grid
 * and, by its role string, opens one of the two GPS dialogs. Both GPS dialogs appear only while
 * FunctionsManager reports that functions are started. On OK they store the interval, set
 * GPSAnalysis.timepack, stop GPS capture and start the listener again on the RMService instance.
 */
package gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.util.ArrayList;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

import services.new_system.RMService;

/**
 * Esta clase se encarga de crear las
 * ventanas de diálogos
 */
public class DialogsManager {

    /**
     * This field is public and set lazily by getInstance, so all callers share one manager and its
     * dialog fields.
     */
    public static DialogsManager instance = null;
    AlertDialog.Builder alert;
    AlertDialog settingsDialog = null;
    AlertDialog gpsConfigurationModuleDialog = null;
    /**
     * This list is read by closeAllDialogs, which cancels and removes each non-null entry.
     */
    public ArrayList<AlertDialog> dialogs = new ArrayList<AlertDialog>();

    public static DialogsManager getInstance() {
        if (instance == null) {
            instance = new DialogsManager();
        }
        return instance;
    }

    protected DialogsManager() {
    }

    /**
     * The loop walks the list by index while removing entries. Null entries are skipped and stay
     * in the list. An entry whose cancel throws is also left in place while the loop moves on.
     */
    public void closeAllDialogs() {
        if (dialogs != null) {
            for (int i = 0; i < dialogs.size(); i++) {
                AlertDialog dialog = dialogs.get(i);
                if (dialog != null) {
                    try {
                        dialog.cancel();
                        dialogs.remove(dialog );
                        // the next dialog has moved into this index
                        i--;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Muestra el diálogo de las configuraciones de la
     * aplicación
     */
    public void showAlertDialog() {

        /**
         * Me creo el Grid View
         */
        GridView gv = new GridView(MainActivity.getInstance());
        // Each row holds three icons. SettingsGridAdapter draws each cell as an image only, with
        // no label.
        gv.setNumColumns(3);

        /**
         * Me creo e inicializo el adaptador del grid view
         */
        SettingsGridAdapter adapter = new SettingsGridAdapter(MainActivity
                .getInstance(), android.R.layout.simple_list_item_1,
                RM_Profile.getInstance().settingsGridItems);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position maps back into the same list the adapter was built from.
                SettingsGridItem item = RM_Profile.getInstance().settingsGridItems
                        .get(position);
                // The two role checks are independent ifs, and an item with any other role only
                // closes the grid.
                if (item.getRole().equals("gps_manual_configuration")) {
                    createGPSManualSettingsDialog();
                }
                if (item.getRole().equals("gps_manual_configuration_extended")) {
                    createGPSManualExtendedSettingsDialog();
                }
                // settingsDialog is assigned by builder.show() below before any click can arrive,
                // so it is set here.
                settingsDialog.cancel();
            }
        });
        /**
         * Muestro el diálogo
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity
                .getInstance());
        builder.setView(gv);
        builder.setTitle("Configuraciones");
        // show() creates the dialog, displays it and returns it, which keeps a handle for the
        // click listener above.
        settingsDialog = builder.show();
    }

    /**
     * Creates the GPS configuration dialog
     */
    public void createGPSManualSettingsDialog() {
        // The builder is stored even when functions are not started; in that case nothing is
        // shown.
        alert = new AlertDialog.Builder(MainActivity.getInstance());
        if (FunctionsManager.getInstance().isStartFunctions) {

            alert.setTitle("Configuracion del Modulo de GPS");
            alert.setMessage("Seleccione la frecuencia en segundos de "
                    + "actualizacion del modulo de GPS");

            LinearLayout ll = new LinearLayout(MainActivity.getInstance());
            ll.setOrientation(LinearLayout.VERTICAL);

            final TextView text = new TextView(MainActivity.getInstance());
            text.setText("asdasdasdsa");
            text.setPadding(10, 10, 10, 10);

            final SeekBar seek = new SeekBar(MainActivity.getInstance());
            // The current interval is set while the bar still has its default maximum of 100.
            // setMax(60) below then caps it, so a stored value above 60 shows as 60.
            seek.setProgress(GPSEngine.getInstance().getCaptureGPSPointEvery());
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                    // A slider at 0 is pushed back to 1, so the interval ranges from 1 to 60
                    // seconds. The setProgress call fires this listener again with 1.
                    if (seek.getProgress() < 1) {
                        seek.setProgress(1);
                    }
                    try {
                        // The label shows the value with an s suffix, e.g. 45 becomes "45s".
                        text.setText(seek.getProgress() + "s");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seek.setMax(60);
            ll.addView(seek);
            ll.addView(text);

            alert.setView(ll);

            alert.setPositiveButton("Ok",new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int whichButton)
                    {
                    // This field holds the dialog that this button belongs to, so that dialog is
                    // cancelled before the GPS settings change.
                    if (gpsConfigurationModuleDialog != null) {
                        gpsConfigurationModuleDialog.cancel();
                    }

                    // The slider value is passed as seconds. In this dialog timepack is fixed at
                    // 15 whatever the slider shows.
                    GPSEngine.getInstance().setCaptureGPSPointEvery(seek.getProgress());
                    GPSAnalysis.getInstance().timepack = 15;
                    // Capture is stopped and the listener is started again on RMService only after
                    // the new interval has been stored.
                    GPSEngine.getInstance().stopGPSCapture();
                    GPSEngine.getInstance().startGPSListener(RMService.getInstance());
                    Toast.makeText(MainActivity.getInstance().getApplicationContext(), "OK Pressed", Toast.LENGTH_LONG).show();
                }
            });


            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                            Toast.makeText(MainActivity.getInstance().getApplicationContext(), "Cancel Pressed", Toast.LENGTH_LONG).show();
                        }
                    });
            try {
                // A failure in show() is printed and leaves the field as it was.
                gpsConfigurationModuleDialog = alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createGPSManualExtendedSettingsDialog() {
        alert = new AlertDialog.Builder(MainActivity.getInstance());
        if (FunctionsManager.getInstance().isStartFunctions) {

            final Spinner spin = new Spinner(MainActivity.getInstance());
            // The OK handler below matches these labels by exact text, so editing one here also
            // needs the matching branch changed there.
            String[] values = {"1 segundo",
                    "15 segundos",
                    "30 segundos",
                    "60 segundos",
                    "2 minutos",
                    "5 minutos",
                    "15 minutos",
                    "1 hora"};

            spin.setAdapter(new ArrayAdapter<String>(MainActivity.getInstance(),
                    android.R.layout.simple_spinner_item,
                    values));

            alert.setTitle("Configuracion del Modulo de GPS");
            alert.setMessage("Seleccione la frecuencia en segundos de "
                    + "actualizacion del modulo de GPS");

            LinearLayout ll = new LinearLayout(MainActivity.getInstance());
            ll.setOrientation(LinearLayout.VERTICAL);

            final TextView text = new TextView(MainActivity.getInstance());
            text.setText("asdasdasdsa");
            text.setPadding(10, 10, 10, 10);

            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Echoes the selected label in the text view under the spinner.
                    text.setText("Frecuencia establecida en: " + spin.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ll.addView(spin);

            ll.addView(text);
            // Preselects the entry whose millisecond value equals the current interval, e.g.
            // 120000 ms selects index 4, "2 minutos". An interval not in the list leaves the
            // spinner on its first entry.
            if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 1000) {
                spin.setSelection(0);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 15000) {
                spin.setSelection(1);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 30000) {
                spin.setSelection(2);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 60000) {
                spin.setSelection(3);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 120000) {
                spin.setSelection(4);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 300000) {
                spin.setSelection(5);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 900000) {
                spin.setSelection(6);
            } else if (GPSEngine.getInstance().captureGPSPointEveryMillis() == 3600000) {
                spin.setSelection(7);
            }
            alert.setView(ll);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // The interval stays at 1 second if no label matches.
                    int seconds = 1;
                    if (gpsConfigurationModuleDialog != null) {
                        gpsConfigurationModuleDialog.cancel();
                    }
                    // Converts the selected label back to seconds, e.g. "5 minutos" gives 300.
                    if (spin.getSelectedItem().toString().equals("1 segundo")) {
                        seconds = 1;
                    } else if (spin.getSelectedItem().toString().equals("15 segundos")) {
                        seconds = 15;
                    } else if (spin.getSelectedItem().toString().equals("30 segundos")) {
                        seconds = 30;
                    } else if (spin.getSelectedItem().toString().equals("60 segundos")) {
                        seconds = 60;
                    } else if (spin.getSelectedItem().toString().equals("2 minutos")) {
                        seconds = 120;
                    } else if (spin.getSelectedItem().toString().equals("5 minutos")) {
                        seconds = 300;
                    } else if (spin.getSelectedItem().toString().equals("15 minutos")) {
                        seconds = 900;
                    } else if (spin.getSelectedItem().toString().equals("1 hora")) {
                        seconds = 3600;
                    }

                    GPSEngine.getInstance().setCaptureGPSPointEvery(seconds);
                    // timepack follows the interval in seconds, except that a 1 second interval
                    // sets it to 15, the value the slider dialog always uses.
                    GPSAnalysis.getInstance().timepack = seconds;
                    if (seconds == 1) {
                        GPSAnalysis.getInstance().timepack = 15;
                    }
                    // As in the slider dialog, capture is stopped and the listener started again
                    // only after the new interval has been stored.
                    GPSEngine.getInstance().stopGPSCapture();
                    RmDebug.Log("MINOR845 GPSEngine", "Intentando iniciar una instancia del listener......3333333");
                    GPSEngine.getInstance().startGPSListener(RMService.getInstance());
                    Toast.makeText(MainActivity.getInstance().getApplicationContext(), "OK Pressed", Toast.LENGTH_LONG).show();
                }
            });


            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                            Toast.makeText(MainActivity.getInstance().getApplicationContext(), "Cancel Pressed", Toast.LENGTH_LONG).show();
                        }
                    });

            try {
                // The dialog is stored so the OK handler can cancel it.
                gpsConfigurationModuleDialog = alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
