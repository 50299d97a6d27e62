/*
 * Bundles a dialog, an async task and a button state in public fields.
 */
package alarm;

import android.app.AlertDialog;
import android.os.AsyncTask;

import profiles.buttons.ButtonState;

public class RuntimeAlarmObject {

	public AlertDialog dialog;
	public AsyncTask<Object, Object, Object> task;
	public ButtonState button;
	

}
