package send.gps;

import org.w3c.dom.Element;

/**
 * The profile's GPSFunction element, kept by MainActivity. Its settings are read by
 * FunctionsManagerParameters.parseConfiguration, which MainActivity calls with the same element.
 */
public class GPSFunction {

    private Element gpsFunctionElement;

    public GPSFunction(Element gpsFunctionElement) {
        this.gpsFunctionElement = gpsFunctionElement;
    }
}
