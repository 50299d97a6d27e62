/*
 * Provides a form control that records audio through the shared RasAudioRecorder singleton and
 * uses the recorder's last saved audio as its value. Tapping the image button flips the recorder's
 * shared recording flag. Starting runs a background task that records and polls once per second
 * until the flag is cleared or the time limit passes. Stopping runs a task that waits two seconds,
 * stops the recorder and then copies the last saved audio into data. While printData is set,
 * getData exports that value and queues an upload when the control validates.
 */
package profiles.controls;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.audio.AudioIntegrator;
import complements.audio.ras_audio_recorder.RasAudioRecorder;
import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import profiles.modules.Module;

import send.audio.RasAudioUploadThread;

import threads.RasThreadsManager;

public class ControlAudio extends Control {

    /**
     * Created by generate and then changed by both background tasks to switch between the
     * recording and not_recording icons, so generate must run before any tap or task.
     */
    private ImageView recordingButton;

    //Opciones de grabación
    private String	audioSource				= "mic",
                    outputFormat			= "three_app",
                    audioEncoder			= "amr_nb",
                    recordingLifeInSeconds	= "1800";

    private EditText		tvData;
    /**
     * Top padding in pixels, reapplied on every icon swap so the icon keeps the same offset in
     * both states.
     */
    private int				padding_top		= 20;
    private AudioIntegrator	audioIntegrator;

    /**
     * Set in the recording task's onPreExecute and reset to null by generate; getAgeInSeconds
     * reads it, so it must be set before that method is called.
     */
    private Date	recordingStartDate;

    private File dire;

    /**
     * Constructor
     *
     */
    public ControlAudio (Module pModule, Element element) {
        this.main	= MainActivity.getInstance();
        this.module	= pModule;
        this.setParameters(element);	//Se establecen los parámetros básicos como label, idBd, required, entre otros
        // The value starts empty and is filled only by saveData after a recording has been
        // stopped.
        this.data		= "";
        this.tvData		= new EditText(this.main);
        // With printData true, getData exports this control's value and queues its upload.
        printData		= true;
    }

    @Override
    public View generate() {
        // Each call builds a new button in the idle state and resets data and recordingStartDate,
        // so a regenerated control has no value until saveData runs again.
        recordingButton = new ImageView(this.main);

        recordingButton.setMinimumHeight(100);
        // The icon is looked up by resource name at runtime rather than through a generated R
        // field.
        int iconId = this.main.getResources().getIdentifier("not_recording", "drawable", this.main.getPackageName());

        recordingButton.setImageResource(iconId);

        // Only the top padding is changed; the other three sides keep the values the view already
        // had.
        recordingButton.setPadding( recordingButton.getPaddingLeft(), this.padding_top, recordingButton.getPaddingRight(), recordingButton.getPaddingBottom() );

        // Must come after the view exists, because the listener is attached to recordingButton.
        this.configureRecordingButton();

        this.data = "";
        recordingStartDate = null;

        return recordingButton;
    }

    /**
     * Establece los parametros y valores del control de audio dentro del formulario
     */
    @Override
    protected void setParameters(Element element) {

        //Se obtiene y establece el idBd, la etiqueta y el idNextModule
        this.idDb				= Integer.parseInt(element.getAttribute("idBd"));
        // idBd, label and idNextModuleTrue are mandatory: a missing label or idNextModuleTrue node
        // makes item(0) return null and throws, and non-numeric text makes parseInt throw.
        this.label				= element.getElementsByTagName("label").item(0).getTextContent();
        this.idNextModuleTrue	= Integer.parseInt(element.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());

        //Se establecen las opciones de la grabación

        if( element.getElementsByTagName("audioSource").item(0) != null ) {
            // Each recording option keeps its field default unless its tag is present; the text is
            // passed unchanged to RasAudioRecorder.startRecording.
            this.audioSource = element.getElementsByTagName("audioSource").item(0).getTextContent();
        }

        if( element.getElementsByTagName("outputFormat").item(0) != null ) {
            this.outputFormat = element.getElementsByTagName("outputFormat").item(0).getTextContent();
        }

        if( element.getElementsByTagName("audioEncoder").item(0) != null ) {
            this.audioEncoder = element.getElementsByTagName("audioEncoder").item(0).getTextContent();
        }

        if( element.getElementsByTagName("recordingLifeInSeconds").item(0) != null ) {
            // Kept as text and parsed with Integer.valueOf on every poll and again in
            // onPostExecute, so a non-numeric value throws inside the background task.
            this.recordingLifeInSeconds = element.getElementsByTagName("recordingLifeInSeconds").item(0).getTextContent();
        }

        //Se verifica si el campo es obligatorio o no
        if( element.getElementsByTagName("required").item(0) != null ) {
            // Without the tag, required keeps its inherited value; 0 lets the control validate
            // with no recording.
            this.required = Integer.parseInt( element.getElementsByTagName("required").item(0).getTextContent() );
        }

        this.setValuesForModuleNextIdInCaseOfPlanIsActive(element);	//Se establecen los valores para el nuevo idNextModule en caso de que exista una coincidencia con el plan
    }

    @Override
    public String getData() {
        if( this.printData == true ) {
            // The export is the formatted id, the #EQ# separator and the saved audio reference.
            // The upload is queued as a side effect of each call, so calling getData twice queues
            // two uploads.
            String exportData = this.formatIdBd() + "#EQ#" + this.data;

            //Encola el envío del audio
            this.saveAudio();
            return exportData;
        } else {
            return "";
        }

    }

    @Override
    public void clearData() {
    }

    @Override
    public boolean validate() {
        // A non-required control passes in every case; a required one passes only once saveData
        // has stored a recording reference.
        return this.required == 0 || (this.data != null && this.data != "");
    }

    @Override
    public int getIdNextModule() {
        // No comparison is made; the next module is whatever setParameters left in
        // idNextModuleTrue.
        return this.idNextModuleTrue;
    }

    @Override
    public void saveData() {
        // Copies whatever the recorder last saved, so it must run after stopRecording; both stop
        // paths call it only after stopping.
        this.data = RasAudioRecorder.getInstance().lastSavedAudio;
    }

    /**
     * Configura el botón de grabar
     */
    public void configureRecordingButton() {
        // The recorder's shared recording flag, not a field of this control, decides whether a tap
        // starts or stops.
        recordingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!RasAudioRecorder.getInstance().recording) {
                    Toast.makeText( main, RM_Decoder.getInstance().getStringFromResources(R.string.recording), Toast.LENGTH_SHORT).show();
                    // The flag is raised before the task starts, so the polling loop reads true on
                    // its first pass.
                    RasAudioRecorder.getInstance().recording = true;
                    startRecordingInBackground();

                } else {
                    Toast.makeText( main, RM_Decoder.getInstance().getStringFromResources(R.string.the_recording_has_stopped), Toast.LENGTH_SHORT).show();
                    // Clearing the flag is what makes the recording task's polling loop exit,
                    // within about a second.
                    RasAudioRecorder.getInstance().recording = false;
                    stopRecordingInBackground();
                }
            }
        });
    }

    /**
     * Detiene el proceso de grabación en segundo plano
     */
    public void stopRecordingInBackground() {

        // Runs the stop on a pool thread behind a non-cancelable dialog. On the UI thread it then
        // stores the recording and revalidates the module; on API 16 and above it also restores
        // the idle icon and disables the button.
        new AsyncTask<Integer, Integer, Boolean>(){
            private ProgressDialog progress;

            @Override
            protected void onPreExecute() {

                progress = new ProgressDialog(MainActivity.getInstance());
                progress.setTitle( RM_Decoder.getInstance().getStringFromResources(R.string.saving_the_recording) );
                progress.setMessage( RM_Decoder.getInstance().getStringFromResources(R.string.wait_while_saving_the_recording) );
                progress.setCancelable(false);

                progress.show();
            }

            @Override
            protected Boolean doInBackground(Integer... params) {

                try {
                    // Waits two seconds before stopping the recorder while the dialog stays
                    // visible.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                }

                RasAudioRecorder.getInstance().stopRecording();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valor) {

                if(progress != null) {
                    progress.dismiss();
                }

                // Below API 16 the icon is not changed and the button stays enabled.
                if(Build.VERSION.SDK_INT>15){
                    recordingButton.setMinimumHeight(100);
                    int iconId = ControlAudio.this.main.getResources().getIdentifier("not_recording", "drawable", ControlAudio.this.main.getPackageName());
                    recordingButton.setImageResource(iconId);
                    recordingButton.setPadding( recordingButton.getPaddingLeft(), padding_top, recordingButton.getPaddingRight(), recordingButton.getPaddingBottom());
                    recordingButton.setEnabled(false);
                }

                //Actualiza data
                saveData();

                //Actualiza la validación del módulo
                module.validateControls();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Obtiene la duración de la grabación en segundos
     */
    public int getAgeInSeconds(){
        // Whole seconds since the start, truncated: 1999 ms gives 1 and 2000 ms gives 2.
        Date date = new Date();
        return (int) ((date.getTime() - recordingStartDate.getTime()) / 1000);
    }

    /**
     * Inicia el proceso
     */
    public void startRecordingInBackground() {

        // onPreExecute switches to the recording icon, stamps the start time and shows a dialog
        // whose button stops the recording directly. doInBackground starts the recorder and polls,
        // and onPostExecute hands over to stopRecordingInBackground only when the time limit was
        // reached.
        new AsyncTask<Integer, Integer, Boolean>(){
            // Loop flag local to this task; each pass copies the shared recorder flag into it, so
            // a stop from the button or the dialog ends the loop.
            boolean backgroundRecording = false;

            @Override
            protected void onPreExecute() {

                if(Build.VERSION.SDK_INT>15){
                    recordingButton.setMinimumHeight(100);
                    int iconId = ControlAudio.this.main.getResources().getIdentifier("recording", "drawable", ControlAudio.this.main.getPackageName());
                    recordingButton.setImageResource(iconId);
                    recordingButton.setPadding( recordingButton.getPaddingLeft(), padding_top, recordingButton.getPaddingRight(), recordingButton.getPaddingBottom());
                }

                backgroundRecording		= true;
                // Stamped on the UI thread before doInBackground runs, so the time-limit check has
                // a start date from its first pass.
                recordingStartDate		= new Date();
                ProgressDialog progressDialog = new ProgressDialog(MainActivity.getInstance());

                progressDialog.setTitle( RM_Decoder.getInstance().getStringFromResources(R.string.recording_audio) );
                progressDialog.setMessage( RM_Decoder.getInstance().getStringFromResources(R.string.move_closer_to_the_device_and_speak_loud_and_clear) );
                // With the dialog non-cancelable, the stop button is the only way to close it from
                // the dialog itself.
                progressDialog.setCancelable(false);

                // Set a cancel button on the dialog message, to cancel the dialog
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, RM_Decoder.getInstance().getStringFromResources(R.string.stop_recording), new DialogInterface.OnClickListener() {
                    // Set the processes that will happen if the user clicks on the cancel button
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleDateFormat	sdf					= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                        // This button stops the recorder directly on the UI thread. It skips the
                        // delay and the disabled button of stopRecordingInBackground.
                        RasAudioRecorder.getInstance().stopRecording();
                        // Clearing the flag lets the polling loop exit on its next pass;
                        // onPostExecute then does nothing more unless the time limit was also
                        // reached.
                        RasAudioRecorder.getInstance().recording = false;
                        saveData();
                        module.validateControls();

                        if(Build.VERSION.SDK_INT>15){
                            recordingButton.setMinimumHeight(100);
                            int iconId = ControlAudio.this.main.getResources().getIdentifier("not_recording", "drawable", ControlAudio.this.main.getPackageName());
                            recordingButton.setImageResource(iconId);
                            recordingButton.setPadding( recordingButton.getPaddingLeft(), padding_top, recordingButton.getPaddingRight(), recordingButton.getPaddingBottom());
                        }
                    }
                });
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Integer... params) {

                // The recorder is started on the pool thread with the option strings read from the
                // XML, and this thread then stays in the loop for the whole recording.
                RasAudioRecorder.getInstance().startRecording(audioSource, outputFormat, audioEncoder);

                //Mientras esté grabando
                while(this.backgroundRecording ) {

                    //Si ha llegado al tiempo máximo de grabación
                    if( getAgeInSeconds() >= Integer.valueOf(recordingLifeInSeconds) ) {

                        // Time limit reached: only the loop ends, while the shared flag is still
                        // true, so the recorder keeps running until onPostExecute calls
                        // stopRecordingInBackground. With the default 1800 this happens on the
                        // first check at or after 30 minutes.
                        this.backgroundRecording = false;
                    } else {
                        //Actualiza si ya se acabó la grabación
                        this.backgroundRecording = RasAudioRecorder.getInstance().recording;

                        try {
                            // One-second poll interval, so a stop request or the time limit is
                            // noticed up to a second late.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
                        }
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean valor) {

                // Separates a timeout from a user stop: after a user stop the age is below the
                // limit and nothing happens here, because that stop path has already stored the
                // data.
                if( getAgeInSeconds() >= Integer.valueOf(recordingLifeInSeconds) ) {
                    ControlAudio.this.stopRecordingInBackground();
                    // Cleared after the stop task is scheduled, so the next tap starts a new
                    // recording instead of stopping.
                    RasAudioRecorder.getInstance().recording = false;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Encola un hilo de tarea para enviar el audio
     */
    private void saveAudio() {

        //Envía el audio solo si el control es válido
        if( this.validate() ) {
            // Queues only when validate passes, so a required control without a recording queues
            // nothing; each call hands a new upload task to the shared threads manager.
            RasAudioUploadThread task = new RasAudioUploadThread();
            RasThreadsManager.getInstance().executeRasThread(task);
        }

    }

}
