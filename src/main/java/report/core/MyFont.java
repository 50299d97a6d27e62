package report.core;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.FontProvider;

/**
 * Fuentes para XMLWorker en createPdf: el dispositivo no registra fuentes, asi que toda familia
 * que el HTML pida y no este registrada se dibuja con Helvetica (una de las 14 fuentes estandar
 * del PDF, que no necesita archivo) en Cp1252, que cubre las letras del espanol.
 */
public class MyFont implements FontProvider {

	@Override
	public boolean isRegistered(String fontname) {
		return FontFactory.isRegistered(fontname);
	}

	@Override
	public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
		if (fontname == null || !FontFactory.isRegistered(fontname)) {
			fontname = FontFactory.HELVETICA;
		}
		return FontFactory.getFont(fontname, encoding == null ? FontFactory.defaultEncoding : encoding, embedded, size, style, color);
	}
}
