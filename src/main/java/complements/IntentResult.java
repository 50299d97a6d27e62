package complements;

/**
 * A scan's result: wraps zxing's IntentResult, which is final.
 */
public class IntentResult {

    private com.google.zxing.integration.android.IntentResult result;

    IntentResult(com.google.zxing.integration.android.IntentResult result) {
        this.result = result;
    }

    /** The scanned text, null when the scan was cancelled. */
    public String getContents() {
        return result.getContents();
    }
}
