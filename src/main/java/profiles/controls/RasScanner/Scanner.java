package profiles.controls.RasScanner;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Pantalla de escaneo de codigos (QR y de barras) que ControlQR abre con
 * IntentIntegrator.setCaptureActivity; devuelve SCAN_RESULT a MainActivity.onActivityResult con
 * el codigo 49374. Declarada en el manifiesto.
 */
public class Scanner extends CaptureActivity {
}
