package send.images;

import android.os.Environment;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Ajustes de la subida de imagenes. Las fotos, imagenes de galeria y firmas que guardan los
 * controles quedan en <ext>/Android/Data/RMDATA/image hasta que RasImagesUploadThread las sube.
 * El perfil puede traer {@code <bufferPhoto><path>Ruta/del/servicio</path></bufferPhoto>} con la
 * ruta del web service que recibe cada imagen; sin el elemento queda la ruta por defecto.
 */
public class RasImages {

	private static RasImages instance;

	/** Ruta del web service (despues de rootUrl) que recibe cada imagen. */
	public String uploadPath = "RasImages/upload_image_base64";

	protected RasImages() {

	}

	public static RasImages getInstance() {
		if (instance == null) {
			instance = new RasImages();
		}
		return instance;
	}

	/**
	 * @param bufferPhoto elemento {@code <bufferPhoto>} del perfil, puede ser null
	 */
	public void setParameters(Element bufferPhoto) {
		if (bufferPhoto != null && bufferPhoto.getElementsByTagName("path").item(0) != null) {
			String path = bufferPhoto.getElementsByTagName("path").item(0).getTextContent().trim();
			if (!path.equals(""))
				uploadPath = path;
		}
	}

	/** Carpeta donde los controles guardan las imagenes pendientes de subir. */
	public File getImageDirectory() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/Data/RMDATA/image");
	}
}
