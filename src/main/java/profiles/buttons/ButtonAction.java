/*
 * Builds the main action button from an XML element and turns a tap into the start of its event's
 * wizard. The constructor reads the label, status message, image id and event settings from the
 * element, then builds a square button with a diagonal gradient background, an icon above the text
 * and a touch listener. On release, the listener checks for a locking status button, mock
 * locations and the event's GPS rule before calling the event's initWizard, and asks the user
 * through dialogs when there is no real GPS fix. executeButton is a second entry point that checks
 * required parent fields instead and lists any missing ones in a dialog.
 */
package profiles.buttons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.ScreensAndDevices;
import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;

import profiles.event.RasEvent;

import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

import style.RasStyle;

//Esta clase define la forma y configuración del botón principal, el cual se mostrará en la actividad principal con su respectiva posición.



public class ButtonAction extends ButtonRA  {

	/**
	 * The widget that getButton returns; buildButton creates it, so it stays null if building
	 * failed.
	 */
	private Button button;
	private String label;
	/**
	 * Holds the missing-fields warning that createDialog builds.
	 */
	private AlertDialog alertdialog;
	private Context con;
	
	
	/**
	 * Rebuilt on every release event and cleared once its dialog is shown, so each tap starts from
	 * a fresh builder.
	 */
	AlertDialog.Builder builderGPSRequirement = null;
	AlertDialog dialogGPSrequirement = null;


	boolean saveAnyway = false;
	
	/**
	 * The single event this button owns; the touch listener, executeButton and getEvents all use
	 * this one instance.
	 */
	private RasEvent rasEvent;
	
	/**
	 * The order matters: rasEvent must exist before setParameters hands it the event element, and
	 * buildButton needs label and idImage to be read already. Both con and main point to the
	 * current MainActivity; main is the field inherited from ButtonRA.
	 */
	public ButtonAction(Element elem){
		con=MainActivity.getInstance();
		main=MainActivity.getInstance();
		rasEvent = new RasEvent(this);
		
		setParameters(elem);
		
		buildButton();
	
	}
	
	/**
	 * Each value is the text of the first matching child tag. If a tag is missing, item(0) yields
	 * null, the resulting exception is printed, and the fields after it are never read.
	 */
	public void setParameters(Element elem){
		
		try{
		
			label				=elem.getElementsByTagName("label").item(0).getTextContent();
			msgStatusOn			=elem.getElementsByTagName("msgStatus").item(0).getTextContent();
			idImage				=elem.getElementsByTagName("idImage").item(0).getTextContent();
			
			
			rasEvent.setParameters((Element) elem.getElementsByTagName("event").item(0));
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * With isPressed true, the gradient runs from the start color to the end color; with false it
	 * runs the other way. The button uses true at rest and after release, and false while the
	 * finger is down.
	 */
	private Drawable getBackGround(boolean isPressed){
		
		// resize receives the drawable's current size, so the gradient always spans diagonally
		// from the top-left to the bottom-right corner, reaching the second color 55% of the way
		// along.
		ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
			
			@Override
			public Shader resize(int width, int height) {
				LinearGradient lg;
				if(isPressed)
					lg= new LinearGradient(0, 0, width, height, 
							new int[] {
								Color.parseColor(RasStyle.getInstance().getStartColorButton()),
								Color.parseColor(RasStyle.getInstance().getEndColorButton())}, 
							new float[] {0,.55f}, Shader.TileMode.REPEAT);
				else
					lg= new LinearGradient(0, 0, width, height, 
							new int[] {
								Color.parseColor(RasStyle.getInstance().getEndColorButton()),
								Color.parseColor(RasStyle.getInstance().getStartColorButton())}, 
							new float[] {0,.55f}, Shader.TileMode.REPEAT);

				return lg;
			}
		};
		
		
		
		
		PaintDrawable border = new PaintDrawable();
		border.setShape(new RectShape());
		
		// Inside the LayerDrawable, the border layer's padding insets the gradient layer. The
		// resting state therefore leaves 9 px on the right and 14 px at the bottom of the border
		// uncovered, against 2 px on each side when pressed.
		if(isPressed==true){
			border.setPadding(2, 2, 9, 14);		
		}else{
			border.setPadding(2, 2, 2, 2);		
		}
		border.setCornerRadius(30);
		
		PaintDrawable backGround = new PaintDrawable();
		backGround.setShape(new RectShape());
		backGround.setShaderFactory(shaderFactory);
		backGround.setPadding(0, 0, 0, 0);
		backGround.setCornerRadius(30);
		
		// Index 0, the border, is drawn first, and the gradient is drawn on top of it.
		Drawable[] container = {border, backGround};
		
		LayerDrawable ld = new LayerDrawable(container);
		ld.setLayerInset(0,0, 0, 0, 0);
		ld.setLayerInset(0, 0, 0, 0, 0);
		
		return ld;
	}
	
	private void buildButton(){
		try{
			
			
			button = new Button(con);
			button.setAllCaps(false);
			// setBackground exists from API 16 on; older versions get a flat light gray instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				button.setBackground(getBackGround(true));
			}else{
				button.setBackgroundColor(Color.LTGRAY);
			}
			
			// Both dimensions come from the display width, so the button asks for a square shape.
			button.setWidth(ScreensAndDevices.getInstance().getWidthDisplay());
			button.setHeight(ScreensAndDevices.getInstance().getWidthDisplay());
			button.setGravity(Gravity.CENTER_HORIZONTAL);
			button.setAlpha(1.0f);
			button.setPadding(10, 30, 10, 10);
			button.setText(label);
			button.setTextColor(textButtonColor());
			
		
		  
			Drawable d;	
          
		
			// getIdentifier returns 0 when idImage is not a drawable name, and getDrawable then
			// throws, which sends the lookup to the icons folder of the assets.
			try	{
				int resource = main.getResources().getIdentifier(idImage, "drawable", main.getPackageName());
			    d = main.getResources().getDrawable(resource);
			}catch (Exception e) {
				// si no existe como recurso, se busca en los assets
				InputStream in = null; 
				try{in = MainActivity.getInstance().getResources().getAssets().open("icons/"+idImage);}catch(Exception ee){ee.printStackTrace();}

				Bitmap bitmap = BitmapFactory.decodeStream(in);
				d = new BitmapDrawable(MainActivity.getInstance().getResources(), bitmap);
			
			}


			   // The larger screen side is used, so the icon and text get the same size in
			   // portrait and landscape.
			   Display display = main.getWindowManager().getDefaultDisplay();
			   Point size = new Point();
			   display.getSize(size);
			   int width = size.x;
			   int height = size.y;
			   int maxWidthHeight;
			   
			   if(width>=height)
				   maxWidthHeight = width;
			   else
				   maxWidthHeight = height;
			   
				
		    	// The icon is a square about 10% of the larger side; for example, a 1920 px side
		    	// gives 194 px.
		    	int sizeimagen=(int)(maxWidthHeight*0.10135135f);
				
				d.setBounds(0, 0, sizeimagen, sizeimagen);
			
				button.setCompoundDrawables(null, d, null, null);
			
				// minTextSize is shared by all buttons. A 7-character label gives about 15.0,
				// which replaces the stored value only if it is smaller, so once all buttons are
				// built it holds the smallest such value.
				int elementos=button.getText().toString().length();
			
				double minimo=elementos*2.142857074737549;
			
				if(minimo<minTextSize){
					minTextSize = minimo;
				}else{
					minimo = minTextSize;
				}

				// The text size is in pixels, not scaled units; a 1920 px side gives about 48.8
				// px.
				float tam=(maxWidthHeight * 0.025442477f);

			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, tam);
				
			addListener();

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public Button getButton(){
		return button;
	}
	
	private void addListener(){
		button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				RmDebug.Log("ButtonActionsss", "EN TRANDO.......222222222222. " + event.getAction());
				// While any status button holds the lock, every touch event is consumed after a
				// toast, so neither the background nor the wizard reacts.
				if(MainActivity.getInstance().existsLocking()){
					Toast.makeText(MainActivity.getInstance(), "Hay un boton de estado activo", Toast.LENGTH_LONG).show();
					return true;
				}
				
				// Release and cancel restore the resting gradient, and pressing down shows the
				// reversed one.
				if(event.getAction()==MotionEvent.ACTION_UP)
					button.setBackground(getBackGround(true));
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					button.setBackground(getBackGround(false));
				
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					
					button.setBackground(getBackGround(true));
				}
				
			
			
				// setBackground takes on the drawable's padding, so the size and the 10/30/10/10
				// padding from buildButton are applied again after each event.
				button.setWidth(ScreensAndDevices.getInstance().getWidthDisplay());
				button.setHeight(ScreensAndDevices.getInstance().getWidthDisplay());
				button.setPadding(10, 30, 10, 10);

				if(event.getAction()==MotionEvent.ACTION_UP){
					
					RmDebug.Log("ButtonAction", "Ha logrado pasar hasta aqui......3333333333. ");
					
					builderGPSRequirement = null;
					dialogGPSrequirement = null;
					
					builderGPSRequirement = new AlertDialog.Builder(MainActivity.getInstance());
					builderGPSRequirement.setTitle("Requerimiento de GPS");
						
					
					// When mock locations are recorded, the GPS checks are skipped and the wizard
					// starts at once.
					if(RM_Profile.getInstance().getMockLocations().size() > 0) {
						rasEvent.initWizard();
						RmDebug.Log("ButtonAction", "Ha logrado pasar hasta aqui......444444444444 peligro ");
						return true;
					}
					//Caso donde el evento requiere GPS
					if(rasEvent.gpsRequired.equals("required")) {
						RmDebug.Log("ButtonAction", "Evento requiere GPS");
						
						// A "required" event with no real last fix shows a modal notice and stops
						// there, so the wizard does not start.
						if(!GPSAnalysis.getInstance().lastBestPointIsReal())
						{
							builderGPSRequirement.setMessage(R.string.gps_required);
							builderGPSRequirement.setCancelable(false)
							.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();

								}
							});
							dialogGPSrequirement = builderGPSRequirement.create();
							dialogGPSrequirement.show();
							
							
							// The fields are cleared right after show; the dialog on screen stays
							// up through its own reference.
							builderGPSRequirement = null;
							dialogGPSrequirement = null;
							
							return true;
							
						}
						
						rasEvent.initWizard();
						
					}else if(rasEvent.gpsRequired.equals("optional")){
						RmDebug.Log("ButtonAction", "Evento opcional GPS");
						
						// With "optional", a real fix starts the wizard directly. Otherwise the
						// user is asked, and only "De acuerdo" starts it.
						if(GPSAnalysis.getInstance().lastBestPointIsReal()){
							rasEvent.initWizard();
						}else{
							builderGPSRequirement.setMessage("No se cuenta con señal satelital. Desea generar el evento de todas formas?");
							builderGPSRequirement.setCancelable(false)
							.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									rasEvent.initWizard();
									dialog.dismiss();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							

							dialogGPSrequirement = builderGPSRequirement.create();
							// The dialog was only just created, so this check passes and the
							// fields are cleared after it is shown.
							if(!dialogGPSrequirement.isShowing()){
								dialogGPSrequirement.show();
								builderGPSRequirement = null;
								dialogGPSrequirement = null;
							}

						}	
					}else{
						//Caso evento no requiere GPS
						RmDebug.Log("ButtonAction", "Evento NO REQUIERE GPS");
						// Any other gpsRequired value starts the wizard and returns false, which
						// leaves the touch event unconsumed, unlike every other branch.
						rasEvent.initWizard();
						return false;
					}

				}
				return true;
			}
		});
	}
	
	
	/**
	 * Only the "on" message is shown. The other contract methods below are empty or return fixed
	 * values for this button type.
	 */
	@Override
	public void setStatusOn() {
		main.setMessageStatus(msgStatusOn);
		
	}

	@Override
	public void setStatusOff(String res) {}

	@Override
	public void startAlarmMovi() {}

	@Override
	public boolean isModalAndIsActive() {return false;}

	@Override
	public void changeStatusButton(boolean result) {
			button.setEnabled(result);
	}

	@Override
	public String getEventCode() {
		return "";
	}

	@Override
	public boolean isActive() {
		return false;
	}
	
	/**
	 * Unlike the touch path, this does no GPS check. It starts the wizard only when
	 * checkChildRequired returns false; otherwise it lists the missing fields and shows a short
	 * toast. Nothing happens while a locking status button exists.
	 */
	public void executeButton(){
		RmDebug.Log("ButtonAction", "Ha logrado pasar hasta aqui......executeButtonOK  ");
		if(!main.existsLocking()){

			if(rasEvent.checkChildRequired()==false){
				rasEvent.initWizard();
			}else{
				createDialog();
				Toast.makeText(main, RM_Decoder.getInstance().getStringFromResources(R.string.acAnEv), Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	/**
	 * The positive button has an empty handler, so pressing it only closes the dialog, and
	 * setCancelable(false) stops it being dismissed by back or by an outside tap. Exceptions while
	 * building are printed, and no dialog appears.
	 */
	public void createDialog() {
		RmDebug.Log("ButtonAction", "Ha logrado pasar hasta aqui......createDialog() en ButtonAction  ");
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(main);
			builder.setTitle(RM_Decoder.getInstance().getStringFromResources(R.string.warning));
			builder.setView(createContent());
			builder.setCancelable(false);
			builder.setPositiveButton(RM_Decoder.getInstance().getStringFromResources(R.string.acept), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			   }
			});

			alertdialog = builder.create();

			alertdialog.show();

			(alertdialog
			  .getButton(AlertDialog.BUTTON_POSITIVE))
			  .setEnabled(true);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A parent field is listed only when it is marked required and main.hMap holds no value for
	 * its control id, so filled or optional fields are left out.
	 */
	private View createContent() {
		LinearLayout linearLayout = new LinearLayout(main);
		  linearLayout.setOrientation(LinearLayout.VERTICAL); 
		  linearLayout.setScrollContainer(true);
		  
		  TextView text = new TextView(main);
		  String need = RM_Decoder.getInstance().getStringFromResources(R.string.need_to_fill_the_following_fields)+":";
		  text.setText(need);
		  text.setTypeface(null, Typeface.BOLD);
		  linearLayout.addView(text);
		  
		  for(int i=0;i<rasEvent.getParents().size();i++){	
			  if(main.hMap.getStringHashMap(rasEvent.getParents().get(i).getIdControlAttr()) == null){
				  if(rasEvent.getParents().get(i).required){
					  TextView parent = new TextView(main);
					  parent.setText(rasEvent.getParents().get(i).getNameAttr());
					  linearLayout.addView(parent);
				  }
			  }
		  }  
		return linearLayout; 
	}
	
	
	
	/**
	 * Each call returns a new list holding only this button's single event.
	 */
	public ArrayList<RasEvent> getEvents() {
		ArrayList<RasEvent> lEvent = new ArrayList<RasEvent>();
		lEvent.add(rasEvent);
		return lEvent;
	}
	
	@Override
	public void inactiveStateForCancel(boolean isCond) {	
	}
	
	@Override
	public void createPostponeDialog() {
		
	}
	@Override
	public void dismissPostponeDialog() {
		
	}

	
}
