package send.audio;

import complements.audio.ras_audio_recorder.RasAudioRecorder;

import java.io.File;
import java.util.HashMap;

import online.connections.web_services.ConnectionWebService;

import send.images.RasImagesUploadThread;

/**
 * Sube cada grabacion de la carpeta de audio (RasAudioRecorder) al web service y la borra cuando
 * el servidor responde "ok", como RasImagesUploadThread con las imagenes: POST form-urlencoded a
 * UPLOAD_PATH con name (nombre del archivo), imei, ricore y audio (contenido en Base64).
 */
public class RasAudioUploadThread extends RasImagesUploadThread {

	public static final String UPLOAD_PATH = "RasAudio/upload_audio_base64";

	@Override
	protected File directory() {
		return RasAudioRecorder.getInstance().getAudioDirectory();
	}

	@Override
	protected String field() {
		return "audio";
	}

	@Override
	protected String send(HashMap<String, String> data, String name) {
		return ConnectionWebService.getInstance().sendPostRequest(UPLOAD_PATH, data);
	}
}
