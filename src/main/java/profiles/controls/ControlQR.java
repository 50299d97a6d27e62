package profiles.controls;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.fenlarel.routeassistant2.MainActivity;

import complements.IntentIntegrator;
import complements.encoding.RM_Encoder;

import debug.RmDebug;

import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Element;

import profiles.controls.RasIdentifications.ScanerCedulasCR;
import profiles.controls.RasScanner.Scanner;
import profiles.controls.RasTags.core.RasTag;
import profiles.controls.RasTags.core.RasTags;

/**
 * A control that captures a scanned code. The scanned value is kept as the hint of tvData, not its
 * text, and getData, saveData and validate all read the hint.
 */
public class ControlQR extends Control {

    private ImageView image;
    private EditText tvData;

    private IntentIntegrator scanIntegrator;
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    public RasTag rasTag;
    //Type scanner Code
    private String typeScannerCode = "standard";
    /**
     * Passed as the only accepted format in "cedula_cr" mode.
     */
    Collection<String> TYPES = Arrays.asList("PDF_417");

    public ControlQR(profiles.modules.Module module, Element nodo) {
        this.main = MainActivity.getInstance();
        this.module = module;
        this.setParameters(nodo);
        this.data = "";
        this.tvData = new EditText(main);
        this.printData = false;

        this.scanIntegrator = new IntentIntegrator(main);
    }

    @Override
    public View generate() {
        RmDebug.Log("MINOR34", "GENERANDO el contro QR con este resultado= " + this.label);
        LinearLayout llControl = new LinearLayout(main);
        image = new ImageView(main);
        image.setMinimumHeight(100);

        int iconId = this.main.getResources().getIdentifier("icon_qr", "drawable", this.main.getPackageName());
        image.setImageResource(iconId);

        tvData = new EditText(main);
        // TYPE_NULL keeps the keyboard from appearing, so the field is filled only by scanning.
        tvData.setInputType(InputType.TYPE_NULL);
        tvData.setEnabled(true);
        tvData.setHint(this.label);
        // A saved value replaces the label as the hint, so it reappears when the view is rebuilt.
        if (!(this.data.equals(""))) {
            tvData.setHint(this.data);
        }

        tvData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main.setCtrlQr(ControlQR.this);
                scanIntegrator.initiateScan();
            }
        });
        // The image opens the zxing scanner; "cedula_cr" restricts it to PDF417 identity cards
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (typeScannerCode.equals("cedula_cr")) {
                    MainActivity.getInstance().escaneandoCedula = true;
                    main.setCtrlQr(ControlQR.this);
                    new com.google.zxing.integration.android.IntentIntegrator(MainActivity.getInstance()).setOrientationLocked(true).setCaptureActivity(ScanerCedulasCR.class).setDesiredBarcodeFormats(TYPES).initiateScan();

                } else {
                    MainActivity.getInstance().escaneandoCedula = false;
                    MainActivity.getInstance().costarricenseEscaneado = "";

                    main.setCtrlQr(ControlQR.this);
                    new com.google.zxing.integration.android.IntentIntegrator(MainActivity.getInstance()).setOrientationLocked(true).setCaptureActivity(Scanner.class).initiateScan();
                }
            }
        });

        llControl.setOrientation(LinearLayout.VERTICAL);
        llControl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llControl.setGravity(Gravity.CENTER);
        llControl.setPadding(5, 10, 5, 10);
        llControl.addView(this.image);
        llControl.addView(tvData);
        // This runs only for a required control with no saved data whose hint already validates,
        // and only once Module.generate has created btNext. validate() also swaps the icon as a
        // side effect.
        if (this.required == 1 && this.data.equals("") && this.validate() && this.module.btNext != null) {
            this.module.validateControls();
        }
        return llControl;
    }

    @Override
    protected void setParameters(Element nodo) {
        this.idDb = Integer.parseInt(nodo.getAttribute("idBd"));
        this.label = nodo.getElementsByTagName("label").item(0).getTextContent();
        this.minimumChar = Integer.parseInt(nodo.getElementsByTagName("minimumChar").item(0).getTextContent());
        this.idNextModuleTrue = Integer.parseInt(nodo.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());

        // required, typeScannerCode and saveInRasTags are optional. The idBd attribute and the
        // label, minimumChar and idNextModuleTrue elements must be present and numeric where
        // parsed, otherwise this throws.
        if (nodo.getElementsByTagName("required").item(0) != null) this.required = Integer.parseInt(nodo.getElementsByTagName("required").item(0).getTextContent());

        if (nodo.getElementsByTagName("typeScannerCode").item(0) != null)
            this.typeScannerCode = nodo.getElementsByTagName("typeScannerCode").item(0).getTextContent();

        if (nodo.getElementsByTagName("saveInRasTags").item(0) != null) {
            rasTag = new RasTag();
            rasTag.tag = nodo.getElementsByTagName("saveInRasTags").item(0).getTextContent();
            rasTag.duration = "86400";
            rasTag.idControl = this.idDb;
            rasTag.type = "group";
            // This is read before setValuesForModuleNextIdInCaseOfPlanIsActive runs, so the tag
            // stores idNextModuleTrue exactly as parsed from the node.
            rasTag.idNextModule = this.getIdNextModule();
        }

        //SEt Values for PLans if plan is Active
        setValuesForModuleNextIdInCaseOfPlanIsActive(nodo);
    }

    @Override
    public void clearData() {
        this.data = "";
    }

    @Override
    public String getData() {
        if (MainActivity.getInstance().escaneandoCedula) { //cedula de cr
            this.data = MainActivity.getInstance().costarricenseEscaneado;
        }
        String ans = "";
        // The result is empty unless printData is set. In that case the value is rebuilt from the
        // hint, which replaces any card value copied above, and is returned as formatIdBd() +
        // "#EQ#" + value. A hint still equal to the label means nothing was scanned: empty value.
        if (this.printData) {
            this.data = RM_Encoder.getInstance().encodeControlElementsTextToHTMLEntities(this.tvData.getHint().equals(this.label) ? "" : this.tvData.getHint().toString());
            this.data = RM_Encoder.getInstance().avoidRiwebSeparatorsProblem(this.data);
            ans = this.formatIdBd() + "#EQ#" + this.data;

        }
        return ans;
    }

    @Override
    public boolean validate() {
        //Verificar que no esta vacio cuando es nortmal
        if (tvData.getHint().equals(this.label) && this.required == 0) {
            return true;
        }

        boolean ans = false;
        // Otherwise the hint must differ from the label and have at least minimumChar characters.
        // With minimumChar 6, "ABC123" passes and "ABC" fails.
        if (this.tvData.getHint().length() >= minimumChar && !(tvData.getHint().equals(this.label))) {
            ans = true;
        }

        // With minimumChar 0 every hint passes, including the bare label on a required control.
        if (this.minimumChar == 0) ans = true;
        //Solo determinamos si es necesario o no el cambio de la imagen
        if (ans) {
            int iconId = this.main.getResources().getIdentifier("icon_qrfw", "drawable", this.main.getPackageName());
            image.setImageResource(iconId);
        }
        return ans;
    }

    @Override
    public int getIdNextModule() {
        return this.idNextModuleTrue;
    }

    @Override
    public void saveData() {
        if (MainActivity.getInstance().escaneandoCedula) { //cedula de cr
            this.data = MainActivity.getInstance().costarricenseEscaneado;
        } else {
            this.data = this.tvData.getHint().equals(this.label) ? "" : this.tvData.getHint().toString();
        }
        RmDebug.Log("MINORTEST", "Valor salvado del ControlQR: " + this.data);

        if (this.rasTag != null) {
            this.rasTag.value = this.data;
            RasTags.getInstance().saveRasTag(this.rasTag);
        }

    }

    public void setValueQR(String texto) {
        this.tvData.setHint(texto);
        // The hint is set before revalidating, so validate sees the new value before the jump
        // check.
        this.module.validateControls();
        testValueForAutomaticNextModule();
    }

    // A value of the form ";RMR;<id>;RMS;<text>;RMR;" jumps directly to module <id>
    private void testValueForAutomaticNextModule() {
        int old_id = this.idNextModuleTrue;
        try {
            // subSequence throws for a hint shorter than 5 characters, so such values go to the
            // catch and never trigger a jump.
            CharSequence start = this.tvData.getHint().subSequence(0, 5);
            CharSequence end = this.tvData.getHint().subSequence(this.tvData.getHint().length() - 5, this.tvData.getHint().length());
            if (start.equals(";RMR;") && end.equals(";RMR;")) {
                this.tvData.setHint(this.tvData.getHint().toString().replaceAll(";RMR;", ""));
                String resultArray[] = this.tvData.getHint().toString().split(";RMS;");
                // The previous target is kept so that the catch can put it back if the id does not
                // parse or there is no text after ";RMS;", or the value is too short to hold a jump.
                old_id = this.idNextModuleTrue;
                this.idNextModuleTrue = Integer.parseInt(resultArray[0]);
                this.tvData.setHint(resultArray[1]);
                this.module.nextModule();
                this.module.getAlertdialog().dismiss();
            }

        } catch (Exception e) {
            this.idNextModuleTrue = old_id;
            e.printStackTrace();
            RmDebug.LogE("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
        }
    }
}
