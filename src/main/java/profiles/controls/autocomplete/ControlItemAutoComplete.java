/*
 * Holds one immutable suggestion string shown and matched by the adapter.
 */
package profiles.controls.autocomplete;

public class ControlItemAutoComplete {
    private String value;

    public ControlItemAutoComplete(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
