/*
 * Wraps an Android Button built later from the stored context and label; crearBoton must run
 * first, or getBoton returns null and ocultarBoton fails.
 */
package plans;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class BotonAR {
	private Context contexto;
	private Button _btn;
	private String nombre;
	private String _id;
    		
	public BotonAR(Context context_, String nombre_, String id_){
		contexto = context_;
		nombre = nombre_;
		_id=id_;
	}
	
	public void crearBoton(){
		_btn = new Button(contexto);
		_btn.setText(nombre);
	}
	public Button getBoton(){
		return _btn;
	}
	void ocultarBoton(){
	    // GONE also removes the button from layout space.
	    _btn.setVisibility(View.GONE);
	}
}
