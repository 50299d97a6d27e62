package send.audio;

import android.os.AsyncTask;

import complements.audio.ras_audio_recorder.RasAudioRecorder;

import debug.RmDebug;

import java.io.File;
import java.util.HashMap;

import renmeren.connections.web_services.ConnectionWebService;

import send.FunctionsManager.RM_Profile;
import send.images.RasImagesUploadThread;

/**
 * Sube cada grabacion de la carpeta de audio (RasAudioRecorder) al web service y la borra cuando
 * el servidor responde "ok"; lo que falla queda para la siguiente vez. POST form-urlencoded a
 * UPLOAD_PATH con name (nombre del archivo), imei, ricore y audio (contenido en Base64). Los hilos
 * suben uno tras otro y cada uno vuelve a listar la carpeta.
 */
public class RasAudioUploadThread extends AsyncTask<Integer, Integer, Integer> {

	public static final String UPLOAD_PATH = "RasAudio/upload_audio_base64";

	private static final Object lock = new Object();

	@Override
	protected Integer doInBackground(Integer... params) {
		int uploaded = 0;
		synchronized (lock) {
			File[] files = RasAudioRecorder.getInstance().getAudioDirectory().listFiles();
			if (files == null)
				return uploaded;
			for (File file : files) {
				if (!file.isFile())
					continue;
				try {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("name", file.getName());
					data.put("imei", RM_Profile.getInstance().getImei());
					data.put("ricore", RM_Profile.getInstance().getRicoreName());
					data.put("audio", RasImagesUploadThread.fileToBase64(file));
					String answer = ConnectionWebService.getInstance().sendPostRequest(UPLOAD_PATH, data);
					RmDebug.Log("RasAudio", "Subida de " + file.getName() + ": " + answer);
					if (answer.equals("ok") && file.delete())
						uploaded++;
				} catch (Exception e) {
					e.printStackTrace();
					RmDebug.LogE("RasAudioUploadThread", e);
				}
			}
		}
		return uploaded;
	}
}
