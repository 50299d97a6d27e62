/*
 * Builds a toggle button for one call entry element: its label comes from the element's first
 * "name" child and its number from the first "number" child. Checking the toggle makes the dialog
 * call that number, and unchecking hangs up through the dialog's controlador.
 */
package voip;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fenlarel.routeassistant2.MainActivity;

import complements.ScreensAndDevices;

import org.w3c.dom.Element;

public class CallEntry {
	private MainActivity main;
	private Element element;
	private DialogIpCall dialogIpCall;
	private String number;
	
	public CallEntry(MainActivity mainActivity, DialogIpCall d, Element entry) {
		main = mainActivity;
		dialogIpCall = d;
		element = entry;
		
	}
	
	/**
	 * Each call builds a new toggle; the entry keeps no reference to it.
	 */
	public View getView(){
		return buildToggle();
	}
	
	private ToggleButton buildToggle() {
		ToggleButton toggle = new ToggleButton(main.getApplicationContext());
		toggle.setGravity(Gravity.CENTER);
		toggle.setAlpha(1.0f);
		toggle.setText(element.getElementsByTagName("name").item(0).getTextContent());
		toggle.setTextOn(element.getElementsByTagName("name").item(0).getTextContent());
		toggle.setTextOff(element.getElementsByTagName("name").item(0).getTextContent());
		// The listener reads this field later, so it is set before addListener runs.
		number = element.getElementsByTagName("number").item(0).getTextContent();
		toggle.setTextSize(ScreensAndDevices.getInstance().getFontSize());
		toggle.setTypeface(null, Typeface.BOLD);
		addListener(toggle);
		return toggle;
	}
	
	private void addListener(final ToggleButton toggle){
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					boolean isChecked) {
				toggle.setEnabled(false);
				if (isChecked){
					dialogIpCall.Llamar(null, number);
				}
				else{
					// With no controlador yet, unchecking does nothing.
					if (dialogIpCall.controlador != null)
						dialogIpCall.controlador.hangup();
				}
				toggle.setEnabled(true);	
			}
		});
	}
}
