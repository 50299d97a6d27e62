/*
 * Shows a non-cancelable dialog listing one CallEntry for each child element of a configuration
 * XML element, whose ip, user and pass attributes hold the SIP server and credentials. Llamar
 * hands those credentials to the shared ControladorLlamada and calls the given number, used as the
 * peer user name.
 */
package voip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DialogIpCall {
	private MainActivity main;
	private View content;
	private ArrayList<CallEntry> calls;
	private String ip, user, pass;
	
	public DialogIpCall (MainActivity mainActivity, Element e) {
		main = mainActivity;
		calls = new ArrayList<CallEntry>();
		createCalls(e);
	}
	
	private void createCalls(Element e){
		CallEntry nEntry;
		
		ip = e.getAttribute("ip");
		user = e.getAttribute("user");
		pass = e.getAttribute("pass");
		
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++){
			Node node = list.item(i);
			// Only element children become entries; text and whitespace nodes between them are
			// skipped.
			if (node.getNodeType() == Element.ELEMENT_NODE) {
				Element entry = (Element) node;
				nEntry = new CallEntry(main, this, entry);
				calls.add(nEntry);
			}
		}
		content = createContent();
	}
	
	public void showStatusDialog() {                               
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(main);
			builder.setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.voip));
			// The layout is rebuilt on every show from the current entries, replacing the one made
			// at construction.
			content = createContent();
			builder.setView(content);
			builder.setCancelable(false);
			builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.acept), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private View createContent() {
		LinearLayout root = new LinearLayout(main);
		try {
			root.setOrientation(LinearLayout.VERTICAL);
			root.setScrollContainer(true);
			for (int i = 0; i < calls.size(); i++){
				root.addView(calls.get(i).getView());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}
	ControladorLlamada controlador = null;
	protected void Llamar (View v, String number) {
		try {
			// getInstance is static, so calling it through the null field works; the ip, user and
			// pass only take effect if no controller exists yet.
			controlador = controlador.getInstance(main, ip, user, pass);
			controlador.call(number, "LAT y LONG", "PRUEBA IP RA");
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
}
