/*
 * Builds and drives the on-screen card for one plan entry: a table row holding a title with name
 * and date, a description with go, start-attention and complete buttons, an expandable content
 * area and a hidden reason panel. The constructor parses the date and assembles the views. Click
 * listeners then change visibility and heights, launch navigation, and report status events
 * through plans.sendDataPlan as slash-separated paths. Once a plan is closed as completed or not
 * done, the row is emptied and passed to plans.listUpdate. All listeners share the layout fields
 * and the id.
 */
package plans;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.ManageAppsUtilities;
import complements.ScreensAndDevices;
import complements.decoding.RM_Decoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import plans.default_values.ControlFields;

import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

/**
 * One instance per plan row. It owns its views and calls back into Plans for the main activity,
 * the list of all items and sending events.
 */
public class ItemPlan {
	private LinearLayout lyContenido;
	private LinearLayout lyMotivo;
	private LinearLayout lyVista;
	private LinearLayout lydescripcion;
	private Button btnPospuesto;
	private Button btnVoy;
	private Button btnStartAttention;
	private Button btnFinalizar;
	private EditText motiveText;
	private String name;
	private String sDate="";
	private String sDescription;
	/**
	 * Set to true when the start-attention button is pressed.
	 */
	boolean isAttending = false;
	private TableRow row;
	/**
	 * Taken from MainActivity's singleton while fields are initialised, so that activity must
	 * exist before any item is created. Every view here is built with this application context.
	 */
	private Context context =  MainActivity.getInstance().getApplicationContext();
	private int idPlanDetailed;
	private double longitude;
	private double latitude;
	private Date date;
	/**
	 * BotonAR entries collected by agregarBoton and placed into lyContenido by agregarBotones.
	 */
	private ArrayList<BotonAR> listBtn = new ArrayList<BotonAR>();
	/**
	 * Holds the dialog builder last made by showDialogConfirm. Each call replaces it, and callers
	 * show it right after building it.
	 */
	private android.app.AlertDialog.Builder dysplayDialogo;
	private Plans plans;
	ControlFields controlField;

	public LinearLayout getLyVista() {
		return lyVista;
	}

	public TableRow getRow() {
		return row;
	}

	public LinearLayout getLyContenido() {
		return lyContenido;
	}

	public LinearLayout getLydescripcion() {
		return lydescripcion;
	}

	public LinearLayout getLyMotivo() {
		return lyMotivo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getfecha(){
		return this.date;
	}
	public void setfecha(Date fecha){
		this.date=fecha;
	}
	/**
	 * Id of the detailed plan. Each status event puts it after the timestamp, before any reason
	 * text.
	 */
	public int getId(){
		return this.idPlanDetailed;
	}
	public void setid(int id){
		this.idPlanDetailed=id;
	}
	public double getlatitud(){
		return this.latitude;
	}
	public void setlatitud(double latitud){
		this.latitude=latitud;
	}
	public double getlongitud(){
		return this.longitude;
	}
	public void setlongitud(double longitud){
		this.longitude=longitud;
	}
	public String getdescripcion(){
		return this.sDescription;
	}
	public void setdescripcion(String descipcion){
		this.sDescription=descipcion;
	}

	public Context getContext() {
		return context;
	}



	/**
	 * Of the two text arguments, description becomes the hint of the reason field and descripcion
	 * becomes the visible description text.
	 */
	public ItemPlan(Plans plans,int idPlanDetailed,int position, String name,
			String date, String description, String descripcion,double longitud,double latitud) {
		this.idPlanDetailed=idPlanDetailed;
		// plans has to be set before createItemPlan runs, because getTitle and getActionsView read
		// the screen size through plans.getMain().
		this.plans=plans;
		this.longitude=longitud;
		this.latitude=latitud;
		setName(name);
		// The row must exist before createItemPlan runs, because that method adds the assembled
		// card to it.
		row=new TableRow(context);
		createItemPlan(idPlanDetailed, name, date, description, descripcion);
	}

	/**
	 * Assembles the card from top to bottom: title and date, then the description with its action
	 * buttons, then the content area, then the reason panel. The description is built before the
	 * reason panel, so btnVoy and btnFinalizar already exist when that panel's listeners can reach
	 * them.
	 */
	private void createItemPlan(int idPlanDetailed,String name, String date,
			String description, String descripcion) {
		this.idPlanDetailed=idPlanDetailed;
		this.sDate=date;
		// If the date string does not match the pattern, date holds the moment of parsing instead
		// (see ParsearFecha).
		this.date=ParsearFecha(this.sDate);
		lyContenido = new LinearLayout(context);
		lydescripcion=getDescription(descripcion);
		lyMotivo=getMotive(description);
		lyContenido = getLyContenido();
		lyVista=getTitle(name,date);
		if (lyContenido != null) {
			lyVista.addView(lydescripcion);
			lyVista.addView(lyContenido);
			lyVista.addView(lyMotivo);
		}
		// Converts 14 dp to pixels using the display density. At density 3.0 that gives 42 px of
		// side padding.
		int pixels = (int) (14*context.getResources().getDisplayMetrics().density);
		lyVista.setPadding(pixels,0, pixels, 0);
		row.addView(lyVista);
	}
	/**
	 * Builds the reason panel: a text field with the given hint, plus accept and cancel buttons.
	 * It starts invisible with a height of 0, so it takes no space until actionPospose enlarges
	 * it.
	 */
	private LinearLayout getMotive(String sMotivo) {
		LinearLayout lyContenidoMotivo = new LinearLayout(context);
		LinearLayout lyMotivoBtnCancelPos = new LinearLayout(context);
		lyContenidoMotivo.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,0);
		lyContenidoMotivo.setVisibility(View.INVISIBLE);
		lyContenidoMotivo.setLayoutParams(layoutParams);
		motiveText = new EditText(context);
		motiveText.setHint(sMotivo);
		motiveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		Button btnAceptar = new Button(context);
		Button btnCancelar = new Button(context);
		btnAceptar.setText(RM_Decoder.getInstance().getStringFromResources(R.string.acept));
		btnAceptar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		btnAceptar.setOnClickListener(actionAccept());
		btnCancelar.setText(RM_Decoder.getInstance().getStringFromResources(R.string.cancel));
		btnCancelar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		btnCancelar.setOnClickListener(actionCancel());
		lyMotivoBtnCancelPos.addView(btnAceptar);
		lyMotivoBtnCancelPos.addView(btnCancelar);
		lyContenidoMotivo.addView(motiveText);
		lyContenidoMotivo.addView(lyMotivoBtnCancelPos);
		
		return lyContenidoMotivo;
		}
	/**
	 * Builds the header from the wrap-text layout resource, with a bold, shadowed name above an
	 * underlined date.
	 */
	public LinearLayout getTitle(String sName,String sFecha) {
		LinearLayout layTitle;
		Point size=ScreensAndDevices.getInstance().getScreenSize(plans.getMain());
		float nAnchoBtn=size.x;
		float nAlturaBtn= size.y;
		// Width of the title is based on the larger screen side
		if(nAnchoBtn < nAlturaBtn)
			nAnchoBtn=nAlturaBtn;
		// The title width is about half of the larger screen side. On a 1080 by 1920 screen, 1920
		// times 0.4978 gives roughly 955 px.
		float nTamTxt=nAnchoBtn*0.49778762f;
		layTitle = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_wrap_text, null);
		layTitle.setOrientation(LinearLayout.VERTICAL);
			TextView title=new TextView(context);
			title.setTypeface(null, Typeface.BOLD);
			title.setText(sName);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			title.setTextColor(Color.WHITE);
			title.setShadowLayer(10, 0, 0, Color.BLACK);
			title.setLayoutParams(new TableRow.LayoutParams((int)nTamTxt, LayoutParams.WRAP_CONTENT, 1f));
			layTitle.addView(title);
		
		TextView txtDate = new TextView(context);
		txtDate.setTextColor(Color.WHITE);
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		txtDate.setText(sFecha);
		txtDate.setPaintFlags(txtDate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		layTitle.addView(txtDate);
		
		return layTitle;
	}
	/**
	 * Creates the description block: the text, with the row of action buttons from getActionsView
	 * below it.
	 */
	private LinearLayout getDescription(String descripcion) {
		LinearLayout lydescripcion;
		lydescripcion = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lydescripcion.setOrientation(LinearLayout.VERTICAL);
		lydescripcion.setLayoutParams(layoutParams);
		TextView txtDescription=new TextView(context);
		txtDescription.setTextColor(Color.WHITE);
		txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		txtDescription.setText(descripcion);
		lydescripcion.addView(txtDescription);
		lydescripcion.addView(getActionsView());
		return lydescripcion;
	}

	/**
	 * Sizes the three action buttons from the screen. Width comes from the larger side, height
	 * from the smaller side, and text size in pixels from the larger side.
	 */
	private LinearLayout getActionsView() {
		float nAlturaBtn;
		float nAnchoBtn;
		float nAnchoBtnAccion;
		float nAltoBtn;
		float textSize;
		Point size=ScreensAndDevices.getInstance().getScreenSize(plans.getMain());
		nAlturaBtn=size.x;
		nAnchoBtn=size.y;
		// Swaps the two values without a temporary variable when the screen is landscape. For 1920
		// and 1080 the steps produce 3000, then 1080, then 1920.
		if(nAlturaBtn > nAnchoBtn) {
			nAnchoBtn = nAnchoBtn + nAlturaBtn;
			nAlturaBtn = nAnchoBtn - nAlturaBtn;   // Swap
			nAnchoBtn = nAnchoBtn - nAlturaBtn;
		}
		// nAlturaBtn is now the smaller screen side, nAnchoBtn the larger one
		nAnchoBtnAccion=nAnchoBtn*0.14380531f;
		// On a 1080 by 1920 screen this gives buttons about 276 px wide and about 130 px high,
		// with text near 27.6 px.
		nAltoBtn=nAlturaBtn*0.12037037f;
		textSize = (nAlturaBtn > nAnchoBtn ? nAlturaBtn : nAnchoBtn)*0.014380531f;

		LinearLayout layoutBtnAction = new LinearLayout (context);

		LinearLayout boton =new LinearLayout(context);
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutBtnAction.setVisibility(View.VISIBLE);
		layoutBtnAction.setLayoutParams(lparams);
		// Each button sits in its own wrapper layout at a fixed pixel size. The button fields are
		// kept because actionPospose and actionCancel enable and disable them later.
		btnVoy = new Button(context);
		boton =new LinearLayout(context);
		btnVoy.setText(R.string.go);
		btnVoy.setOnClickListener(actionGo());
		btnVoy.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		btnVoy.setTextColor(Color.WHITE);
		boton.addView(btnVoy, (int)nAnchoBtnAccion, (int)nAltoBtn);
		layoutBtnAction.addView(boton);
		btnVoy.setBackground(context.getResources().getDrawable(R.drawable.button_in_plan));

		boton =new LinearLayout(context);
		btnStartAttention = new Button(context);
		btnStartAttention.setText(R.string.starAtte);
		btnStartAttention.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		btnStartAttention.setTextColor(Color.WHITE);
		btnStartAttention.setOnClickListener(startAttention());
		boton.addView(btnStartAttention, (int)nAnchoBtnAccion, (int)nAltoBtn);
		layoutBtnAction.addView(boton);
		btnStartAttention.setBackground(context.getResources().getDrawable(R.drawable.button_in_plan));

		boton =new LinearLayout(context);
		btnFinalizar = new Button(context);
		btnFinalizar.setText(R.string.completed);
		btnFinalizar.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		btnFinalizar.setTextColor(Color.WHITE);
		btnFinalizar.setOnClickListener(actionEnd());
		boton.addView(btnFinalizar, (int)nAnchoBtnAccion, (int)nAltoBtn);
		layoutBtnAction.addView(boton);
		btnFinalizar.setBackground(context.getResources().getDrawable(R.drawable.button_in_plan));

		return layoutBtnAction;
	}
	//Toma el string de la fecha de un plan y lo devuelve como un tipo date
	public Date ParsearFecha(String fecha){
		// The pattern expects day-month-year with a 12-hour h field and no AM/PM marker.
		SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy h:mm:ss");
		// Starts as the current time, so a parse failure still returns a non-null Date.
		Date fechaDate = new Date();
		try {
			fechaDate = formato.parse(fecha);
		}catch (ParseException ex){
			ex.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return fechaDate;


	}
	//devuelve una fecha en formato yyyy-MM-dd HH:mm:ss
	public String getDateWithFormat(Date fecha){
		// Uses a 24-hour clock; this is the timestamp form placed in every status event path. A
		// null date throws when getTime is called.
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formato.format(fecha.getTime());
	}
	/**
	 * Opens the same completion confirmation as actionEnd.
	 */
	public OnClickListener actionRemoveView() {
		OnClickListener Auxlistener = new OnClickListener() {

			public void onClick(View v) {
				showDialogConfirm(context);
				dysplayDialogo.show();

			}
		};
		return Auxlistener;
	}
	public OnClickListener actionHide() {
		OnClickListener Auxlistener = new OnClickListener() {

			public void onClick(View v) {
				// Works like an accordion: opening this card collapses any other open card, and
				// closing it collapses every card still open. Heights are set to 0 as well as
				// marked invisible, because INVISIBLE alone keeps a view's space.
				if (lyContenido.getVisibility() == View.VISIBLE) {// Si
																	// la lista
																	// es
																	// visible
					lyContenido.setVisibility(View.INVISIBLE);

					// This card's content was already made invisible above, so the loop only
					// reaches other cards left open.
					int cantPlanes=plans.getPlans().cantidad();
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,0);
					for(int j=0;j<cantPlanes;j++){
						if(plans.getPlans().devolverPlan(j).getLyContenido().getVisibility()==View.VISIBLE){
							plans.getPlans().devolverPlan(j).getLyContenido().setVisibility(View.INVISIBLE);
							plans.getPlans().devolverPlan(j).getLyContenido().setLayoutParams(layoutParams);
							plans.getPlans().devolverPlan(j).getLydescripcion().setLayoutParams(layoutParams);							
							if(j%2==0){
								
							}
							else{
								
							}
						}
					}

					lyContenido.setLayoutParams(layoutParams);
					lydescripcion.setLayoutParams(layoutParams);	
					if(lyMotivo.getVisibility() == View.VISIBLE){
						lyMotivo.setLayoutParams(layoutParams);
					}
				} else {// Si la lista es invisible
					// The identity check in the loop below stops it from collapsing the card being
					// opened.
					lyContenido.setVisibility(View.VISIBLE);
					int cantPlanes=plans.getPlans().cantidad();
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,0);
					for(int j=0;j<cantPlanes;j++){
						if(plans.getPlans().devolverPlan(j).getLyContenido().getVisibility()==View.VISIBLE
								&& plans.getPlans().devolverPlan(j).getLyContenido()!=lyContenido){
							plans.getPlans().devolverPlan(j).getLyContenido().setVisibility(View.INVISIBLE);
							plans.getPlans().devolverPlan(j).getLyContenido().setLayoutParams(layoutParams);
							plans.getPlans().devolverPlan(j).getLydescripcion().setLayoutParams(layoutParams);							
							if(plans.getPlans().devolverPlan(j).getLyMotivo().getVisibility() == View.VISIBLE){
								plans.getPlans().devolverPlan(j).getLyMotivo().setLayoutParams(layoutParams);
							}
							if(j%2==0){
								
							}
							else{
								
							}
						}
					}
					// The opened card then gets full height for its content, its description and,
					// if showing, its reason panel.
					layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							lyContenido.setLayoutParams(layoutParams);
							lydescripcion.setLayoutParams(layoutParams);
							if(lyMotivo.getVisibility() == View.VISIBLE){
								lyMotivo.setLayoutParams(layoutParams);
							}
				}
			}
		};
		return Auxlistener;
	}
	/**
	 * Asks for confirmation before reporting the plan as completed.
	 */
	public OnClickListener actionEnd() {
		OnClickListener Auxlistener = new OnClickListener() {
			
			public void onClick(View v) {
				showDialogConfirm(plans.getMain().getApplicationContext());
				dysplayDialogo.show();
			}
		};
		return Auxlistener;
	}
	public OnClickListener startAttention() {
		OnClickListener Auxlistener = new OnClickListener() {
			
			public void onClick(View v) {
				attending();
			}
		};
		return Auxlistener;
	}
	/**
	 * Marks this plan as being attended and asks the main screen to show the plan.
	 */
	private void attending() {
		isAttending = true;
		plans.getMain().showPlan();

	}

	/**
	 * Toggles the reason panel. Opening it disables the go and complete buttons, so the reason has
	 * to be accepted or cancelled first. actionCancel is what re-enables them.
	 */
	public OnClickListener actionPospose() {
		OnClickListener Auxlistener = new OnClickListener() {

			public void onClick(View v) {
				if(lyMotivo.getVisibility() == View.VISIBLE){
					lyMotivo.setVisibility(View.INVISIBLE);
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,0);
					lyMotivo.setLayoutParams(layoutParams);
				}
				else{
					lyMotivo.setVisibility(View.VISIBLE);
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					lyMotivo.setLayoutParams(layoutParams);
					btnFinalizar.setEnabled(false);
					if(btnPospuesto != null) btnPospuesto.setEnabled(false);
					btnVoy.setEnabled(false);
				}
			}
		};
		return Auxlistener;
	}
	/**
	 * Undoes actionPospose: re-enables the buttons, collapses the panel to a height of 0 and
	 * clears the typed reason.
	 */
	public OnClickListener actionCancel() {
		OnClickListener Auxlistener = new OnClickListener() {
			
			public void onClick(View v) {
				
					btnFinalizar.setEnabled(true);
					if(btnPospuesto != null) btnPospuesto.setEnabled(true);
					btnVoy.setEnabled(true);
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,0);
					lyMotivo.setVisibility(View.INVISIBLE);
					lyMotivo.setLayoutParams(layoutParams);
					motiveText.setText("");
			}
		};
		return Auxlistener;
	}

	/**
	 * Starts navigation to the plan's coordinates through a navigation-app URI, but only when
	 * GPSAnalysis has a best point. Otherwise a toast says the location is unavailable.
	 */
	private OnClickListener actionGo() {
		OnClickListener Auxlistener = new OnClickListener() {

			public void onClick(View v) {
				if (GPSAnalysis.getInstance().lastBestPoint != null) {
					try {
						String uri;
						// For latitude 10.5 and longitude -66.9 the URI carries ll=10.5,-66.9 and
						// navigate=yes.
						uri = "waze://?ll="+latitude+","+longitude+"&navigate=yes";
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						plans.getMain().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						ManageAppsUtilities.getInstance().installApp("com.waze","Waze");

					}catch (Exception e) {
						e.printStackTrace();


					}

					plans.getMain().lastItemPlan = plans.getMain().getString(R.string.onMyWay);
					plans.getMain().statusInfo.updateLastPlan();
				} else {
					Toast toast1 = Toast.makeText(plans.getMain().getApplicationContext(),
							RM_Decoder.getInstance().getStringFromResources(R.string.unable_to_get_your_location), Toast.LENGTH_SHORT);
					toast1.show();
				}

				// The go event is sent whether or not a location was found. It uses code 2, as
				// Plans/update_plan/2/profile name/now/id; closing events elsewhere use code 1.
				String newEvent =  "Plans/update_plan/2/" + RM_Profile.getInstance().getRicoreName() + "/" +
						getDateWithFormat(new Date()) + "/" + idPlanDetailed;
			plans.sendDataPlan(newEvent);

			}

		};
		return Auxlistener;
	}
	/**
	 * Submits the typed reason as a not-done closure. It sends code 1 with the unrealized label
	 * and reason, shows the reason in the status line, empties the row and passes it to
	 * plans.listUpdate.
	 */
	public OnClickListener actionAccept() {
		OnClickListener Auxlistener = new OnClickListener() {
			
			public void onClick(View v) {
				String newEvent =  "Plans/update_plan/1/" + RM_Profile.getInstance().getRicoreName() + "/" +
						getDateWithFormat(new Date()) + "/" + idPlanDetailed + "/" +
					plans.getMain().getString(R.string.unrealized) + ": "  +
							motiveText.getEditableText().toString();
				plans.sendDataPlan(newEvent);
				plans.getMain().lastItemPlan = plans.getMain().getString(R.string.onMyWay) + ": "  +
						motiveText.getEditableText().toString();
				plans.getMain().statusInfo.updateLastPlan();
				// The row is emptied before listUpdate receives it, so none of this card's views
				// remain in it.
				row.removeAllViews();
				plans.listUpdate(idPlanDetailed, getFila());
			}
		};
		return Auxlistener;
	}

	/**
	 * Classifies the plan date by calendar day against now: 0 for an earlier day, 1 for the same
	 * day at any hour, 2 for a later day. A plan at 23:59 yesterday returns 0 even at 00:01 today.
	 */
	public int currentDate(){
		int operacion=0; 
			//0: plan vencido
			//1: plan actual
			//2: plan pendiente
		Calendar planFecha = new GregorianCalendar();
		planFecha.set(Calendar.SECOND, 0);
		planFecha.set(Calendar.MILLISECOND, 0);
		planFecha.setTime(date);
		GregorianCalendar currentDate = new GregorianCalendar();
		boolean compare=dayIsSame(planFecha,currentDate);
		if(!compare){
			// Because the days differ, exactly one of before and after is true here.
			if(planFecha.before(currentDate))
				operacion = 0;
			else if(planFecha.after(currentDate))
				operacion = 2;
		}
		else operacion = 1;
		
		
		return operacion;
	}

public boolean dayIsSame(
        Calendar d1,
        Calendar d2
        ) {
    // Two calendars match when both their year and their day of year agree, each read in that
    // calendar's own time zone.
    return year(d1) == year(d2) && dayOfYear(d1) == dayOfYear(d2);
}

private static int year(Calendar calendar) {
    return calendar.get(Calendar.YEAR);
}

private static int dayOfYear(Calendar calendar) {
	return calendar.get(Calendar.DAY_OF_YEAR);
}

public LinearLayout getVista() {

	return lyVista;
}

	/**
	 * Builds the completion dialog into dysplayDialogo without showing it; callers must call show
	 * afterwards. The dialog cannot be cancelled with back. Yes reports the plan completed, and No
	 * opens a second dialog asking why it was not done.
	 */
	public void showDialogConfirm(Context ctx) {
		dysplayDialogo = new android.app.AlertDialog.Builder(plans.getMain());
		dysplayDialogo.setTitle(plans.getMain().getString(R.string.warning));
		dysplayDialogo.setMessage(plans.getMain().getString(R.string.finalizePoint));
		dysplayDialogo.setCancelable(false);
		dysplayDialogo.setPositiveButton(plans.getMain().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {


				// Completion event: code 1 followed by the completed label, as
				// Plans/update_plan/1/profile name/now/id/completed text.
				String newEvent = "Plans/update_plan/1/" + RM_Profile.getInstance().getRicoreName() + "/" +
						getDateWithFormat(new Date()) + "/" + idPlanDetailed + "/" +
						plans.getMain().getString(R.string.completed);
				plans.sendDataPlan(newEvent);
				row.removeAllViews();
				plans.listUpdate(getId(), getFila());


			}
		});
		dysplayDialogo.setNegativeButton(plans.getMain().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				// The reason dialog sends the same unrealized-prefixed event as actionAccept. Its
				// cancel button does nothing, so the plan stays open.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(plans.getMain());
				builder.setTitle(plans.getMain().getString(R.string.warning));

				// Set up the input
				final EditText whyNotDescription = new EditText(builder.getContext());

				whyNotDescription.setHint(R.string.whyPlan);
				whyNotDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				builder.setView(whyNotDescription);

				// Set up the buttons
				builder.setPositiveButton(plans.getMain().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String newEvent = "Plans/update_plan/1/" + RM_Profile.getInstance().getRicoreName() + "/" +
								getDateWithFormat(new Date()) + "/" + idPlanDetailed + "/" +
								plans.getMain().getString(R.string.unrealized) + ": " +
								whyNotDescription.getEditableText().toString();
						plans.sendDataPlan(newEvent);
						plans.getMain().lastItemPlan = plans.getMain().getString(R.string.onMyWay) + ": "  +
								whyNotDescription.getEditableText().toString();
						plans.getMain().statusInfo.updateLastPlan();
						row.removeAllViews();
						plans.listUpdate(idPlanDetailed, getFila());
						Toast toast1 = Toast.makeText(plans.getMain().getApplicationContext(),
								RM_Decoder.getInstance().getStringFromResources(R.string.planNotDone), Toast.LENGTH_SHORT);
						toast1.show();

					}
				});
				builder.setNegativeButton(plans.getMain().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.show();

			}
		});}

	/**
	 * Returns the same row as getRow. Callers pass it to listUpdate after it has been emptied.
	 */
	public TableRow getFila() {
	
		return row;
	}

	/**
	 * Only queues the button; it appears on screen once agregarBotones runs.
	 */
	public void agregarBoton(BotonAR agregado) {
		listBtn.add(agregado);
	}

	public String getNombre() {
		return name;
	}

	public void setNombre(String nombre) {
		name = nombre;
	}

	/**
	 * Removes by index. An index outside the list throws IndexOutOfBoundsException.
	 */
	public void eliminarLista(int posicion) {
		listBtn.remove(posicion);
	}
	
	/**
	 * Adds every queued button view to lyContenido in list order. Calling it twice would re-add
	 * views that already have a parent, which Android rejects with an IllegalStateException.
	 */
	public void agregarBotones(){
		int e;
		BotonAR boton;
		if(listBtn!=null){
		e=listBtn.size();
		for(int i=0;i<e;i++){
			boton=listBtn.get(i);
			lyContenido.addView(boton.getBoton());
		}
	}
	}

	/**
	 * Stores the control fields for this plan; other code reads them back through getControlField.
	 */
	public void setControlFields(ControlFields controlFields) {
		this.controlField = controlFields;

	}
	public ControlFields getControlField(){
			return this.controlField;
	}
}
