package complements.audio.ras_audio_recorder;

import android.media.MediaRecorder;
import android.os.Environment;

import debug.RmDebug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Grabadora de audio compartida (MediaRecorder) del control de audio. Cada grabacion se guarda en
 * <ext>/Android/Data/RMDATA/audio/<yyyyMMddHHmmssSSS>.<ext> y, al detenerla, ese nombre sin
 * extension queda en lastSavedAudio, que es el valor del control. RasAudioUploadThread sube la
 * carpeta. startRecording corre en un hilo de fondo y stopRecording en el de fondo o en el de la
 * interfaz, por eso ambos son synchronized.
 */
public class RasAudioRecorder {

	private static RasAudioRecorder instance;

	/** ControlAudio lo enciende al grabar y lo apaga al detener; su hilo de fondo lo consulta. */
	public volatile boolean recording = false;

	/** Nombre (sin extension) de la ultima grabacion guardada. */
	public String lastSavedAudio = "";

	private MediaRecorder recorder;
	private File currentFile;
	private String currentName;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	// Nombres del perfil (audioSource, outputFormat, audioEncoder); el primero de cada lista es el
	// valor por defecto del control y el que se usa con un nombre desconocido.
	private static final String[] SOURCES = {"mic", "camcorder", "voice_recognition", "voice_communication"};
	private static final int[] SOURCE_VALUES = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.CAMCORDER,
			MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.VOICE_COMMUNICATION};
	private static final String[] FORMATS = {"three_app", "three_gpp", "mpeg_4", "amr_nb", "amr_wb", "aac_adts"};
	private static final int[] FORMAT_VALUES = {MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.THREE_GPP,
			MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.OutputFormat.AMR_WB,
			MediaRecorder.OutputFormat.AAC_ADTS};
	private static final String[] FORMAT_EXTENSIONS = {".3gp", ".3gp", ".mp4", ".amr", ".amr", ".aac"};
	private static final String[] ENCODERS = {"amr_nb", "amr_wb", "aac", "he_aac"};
	private static final int[] ENCODER_VALUES = {MediaRecorder.AudioEncoder.AMR_NB, MediaRecorder.AudioEncoder.AMR_WB,
			MediaRecorder.AudioEncoder.AAC, MediaRecorder.AudioEncoder.HE_AAC};

	protected RasAudioRecorder() {

	}

	public static RasAudioRecorder getInstance() {
		if (instance == null) {
			instance = new RasAudioRecorder();
		}
		return instance;
	}

	/** Carpeta de las grabaciones pendientes de subir. */
	public File getAudioDirectory() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/Data/RMDATA/audio");
	}

	/**
	 * ControlAudio enciende recording antes de lanzar el hilo que llama aqui; si ya se apago (se
	 * detuvo antes de que el hilo empezara) no se graba.
	 */
	public synchronized void startRecording(String audioSource, String outputFormat, String audioEncoder) {
		stopRecording();
		if (!recording)
			return;
		File dire = getAudioDirectory();
		dire.mkdirs();
		int format = indexOf(FORMATS, outputFormat);
		currentName = sdf.format(new Date());
		currentFile = new File(dire, currentName + FORMAT_EXTENSIONS[format]);
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(SOURCE_VALUES[indexOf(SOURCES, audioSource)]);
			recorder.setOutputFormat(FORMAT_VALUES[format]);
			recorder.setAudioEncoder(ENCODER_VALUES[indexOf(ENCODERS, audioEncoder)]);
			recorder.setOutputFile(currentFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			RmDebug.Log("RasAudioRecorder", "Grabando en " + currentFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RasAudioRecorder", e);
			recorder.release();
			recorder = null;
			currentFile.delete();
		}
	}

	/** Detiene la grabacion en curso; sin grabacion no hace nada. */
	public synchronized void stopRecording() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
			lastSavedAudio = currentName;
		} catch (RuntimeException e) {
			// stop() falla cuando no llego a grabarse nada; el archivo no sirve.
			e.printStackTrace();
			RmDebug.LogE("RasAudioRecorder", e);
			currentFile.delete();
		}
		recorder.release();
		recorder = null;
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name))
				return i;
		}
		return 0;
	}
}
