/*
 * Adds no behaviour of its own. Its constructor passes the XML element to ButtonSystem unchanged.
 */
package profiles.buttons.alarms;

import org.w3c.dom.Element;

import profiles.buttons.ButtonSystem;

public class ButtonSystemFunction extends ButtonSystem {

	public ButtonSystemFunction(Element element) {
		super(element);
	}

}
