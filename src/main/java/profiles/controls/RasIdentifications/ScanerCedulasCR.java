package profiles.controls.RasIdentifications;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Pantalla de escaneo de la cedula de Costa Rica: ControlQR la abre pidiendo solo PDF_417 y
 * MainActivity.onActivityResult pasa el resultado a CedulaCR.parse. Declarada en el manifiesto.
 */
public class ScanerCedulasCR extends CaptureActivity {
}
