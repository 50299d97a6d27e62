package complements;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a barcode scan with zxing-android-embedded; the result comes back to the activity with
 * request code 49374 (IntentIntegrator.REQUEST_CODE there).
 */
public class IntentIntegrator {

    private Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void initiateScan() {
        new com.google.zxing.integration.android.IntentIntegrator(activity).initiateScan();
    }

    /** Null unless requestCode is the scan's. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        com.google.zxing.integration.android.IntentResult result =
                com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        return result == null ? null : new IntentResult(result);
    }
}
