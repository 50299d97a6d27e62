/*
 * Builds and refreshes the on-screen status information: a modal dialog that lists device,
 * account, session, GPS, transmission and buffer details, and a status bar whose icons are tinted
 * by state. showStatusDialog calls createContent, which creates new TextViews and stores the ones
 * that change later in fields. The update methods rewrite those same views, and each one does
 * nothing while its view is still null. createStatusBar separately inflates the bar and fills the
 * public image and text fields used by setchangeImageGPS and setchangeImageData. Values are read
 * from the MainActivity, RM_Profile and GPSAnalysis singletons at the moment each method runs.
 */
package gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import debug.RmDebug;

import java.text.SimpleDateFormat;

import send.FunctionsManager.FunctionsManager;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;

/**
 * Clase que realiza la administracion de GUI para los avisos
 */
public class StatusInfoGUI {

	/**
	 * One shared pattern formats every date shown, both when the dialog is built and when
	 * updateGPSDate refreshes the GPS row: day, abbreviated month name, four-digit year and
	 * 24-hour time with seconds.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	public ImageView imgGPS;
	/**
	 * These are assigned only inside createContent. The three plan fields are set only when a plan
	 * is active at build time, and the null checks in the update methods depend on that.
	 */
	private TextView tvLastPackedSent, tvImei, tvGPS, tvBuffer, tvPlan,
			tvPlanBuffer, tvPlanLastSent;
	/**
	 * This field is public, like the image fields and bottomInfoText below, so other classes can
	 * reach the views directly. The images and bottomInfoText are filled in only by
	 * createStatusBar.
	 */
	public TextView tvMovementStatus;
	public ImageView imgData;
	public ImageView imgBuffer;
	public TextView bottomInfoText;

	public StatusInfoGUI() {

	}
	/**
	 * Funcion que desplega la ventana para ver el estado del sistema 
	 */
	public void showStatusDialog() {
		// Any exception while building the content or showing the dialog is printed and swallowed,
		// so in that case no dialog appears.
		try {

			AlertDialog.Builder dialog = new AlertDialog.Builder(
					MainActivity.getInstance());
			dialog.setTitle(RM_Decoder.getInstance().getStringFromResources(
					R.string.status_system));
			dialog.setView(createContent());
			// The dialog is not cancelable, so back and outside taps do not close it. The positive
			// button is the way out: its listener is empty, and AlertDialog dismisses itself after
			// a button click.
			dialog.setCancelable(false);
			dialog.setTitle(RM_Decoder.getInstance().getStringFromResources(
					R.string.status_system));
			dialog.setPositiveButton(RM_Decoder.getInstance()
					.getStringFromResources(R.string.acept),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialogo = dialog.create();
			dialogo.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Crea cada uno de los campos para el contenido del dialogo
	 */
	private View createContent() {

		// The layout is vertical with 10 px padding on each side. Each row below is a TextView,
		// and the order of the addView calls is the order on screen.
		LinearLayout myll = new LinearLayout(MainActivity.getInstance());
		myll.setOrientation(LinearLayout.VERTICAL);
		myll.setPadding(10, 10, 10, 10);

		TextView tvVersion = new TextView(MainActivity.getInstance());
		String version = MainActivity.getInstance().appName + " "
				+ MainActivity.getInstance().versionName;
		tvVersion.setText(version);
		tvVersion.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		tvVersion.setTextColor(Color.WHITE);
		myll.addView(tvVersion);

		try {
			// This runs before tvLastPackedSent is reassigned below. It therefore refreshes the
			// view kept from an earlier dialog, or does nothing on the first call, when the field
			// is still null.
			updateLastPackedSent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Imei
		tvImei = new TextView(MainActivity.getInstance());
		String imei = "<b>IMEI:</b> " + RM_Profile.getInstance().getImei();
		// Html.fromHtml renders the b tags, so the label shows bold and the value plain. The rows
		// below build their text the same way.
		tvImei.setText(Html.fromHtml(imei), BufferType.SPANNABLE);
		myll.addView(tvImei);

		// usuario
		TextView tvAccount = new TextView(MainActivity.getInstance());
		String str;
		str = "<b>"
				+ RM_Decoder.getInstance().getStringFromResources(
						R.string.acountName) + "</b> "
				+ RM_Profile.getInstance().getAcountName();
		tvAccount.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		myll.addView(tvAccount);

		// loginDate
		TextView tvDates = new TextView(MainActivity.getInstance());
		str = "<b>"
				+ RM_Decoder.getInstance().getStringFromResources(
						R.string.loginDate)
				+ "</b> "
				+ format.format(MainActivity.getInstance().loginDate.getTime());
		tvDates.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		myll.addView(tvDates);

		// startFunctionDate
		TextView tvFuncion = new TextView(MainActivity.getInstance());
		// When no start time is recorded, only the bold label is shown, with nothing after it. The
		// stop and GPS rows below handle null the same way.
		if (MainActivity.getInstance().startFunctionDate != null) {
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.startFunctionDate)
					+ "</b> "
					+ format.format(MainActivity.getInstance().startFunctionDate
							.getTime());
			tvFuncion.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		} else {
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.startFunctionDate) + "</b> ";
			tvFuncion.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		}
		myll.addView(tvFuncion);

		// stopFunctionDate
		TextView tvFuncionStop = new TextView(MainActivity.getInstance());
		if (MainActivity.getInstance().stopFunctionDate != null) {
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.stopFunctionDate)
					+ "</b> "
					+ format.format(MainActivity.getInstance().stopFunctionDate
							.getTime());
			tvFuncionStop.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		} else {
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.stopFunctionDate) + "</b> ";
			tvFuncionStop.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		}
		myll.addView(tvFuncionStop);

		// lastPointCapt
		tvGPS = new TextView(MainActivity.getInstance());
		if (MainActivity.getInstance().lastPointCapt != null) {
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.gps)
					+ "</b> "
					+ format.format(MainActivity.getInstance().lastPointCapt
							.getTime());
			tvGPS.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		} else {
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.gps) + "</b> ";
			tvGPS.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		}

		myll.addView(tvGPS);

		// lastTrans
		tvLastPackedSent = new TextView(MainActivity.getInstance());
		str = "<b>"
				+ RM_Decoder.getInstance().getStringFromResources(
						R.string.last_packet_sent) + "</b> "
				+ RM_Profile.getInstance().lastTrans;
		tvLastPackedSent.setText(Html.fromHtml(str));
		myll.addView(tvLastPackedSent);

		// msgStatus
		TextView tvEvent = new TextView(MainActivity.getInstance());
		str = "<b>"
				+ RM_Decoder.getInstance().getStringFromResources(
						R.string.lastEvent) + "</b> "
				+ MainActivity.getInstance().msgStatus;
		tvEvent.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		myll.addView(tvEvent);

		// countBuffer
		tvBuffer = new TextView(MainActivity.getInstance());
		str = "<b>"
				+ RM_Decoder.getInstance().getStringFromResources(
						R.string.bufferSize) + "</b>"
				+ "Obteniendo informacion";
		// This placeholder stays until updateBuffer replaces it with the route and event counts.
		tvBuffer.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		myll.addView(tvBuffer);

		// estatus de inercia del mobil
		tvMovementStatus = new TextView(MainActivity.getInstance());
		// The row always starts as not moving; updateInertia switches it once the current speed is
		// checked.
		str = "<b>Inercia</b>: " + " Sin movimiento";
		tvMovementStatus.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		myll.addView(tvMovementStatus);

		// This call comes only after tvBuffer and tvMovementStatus hold the new views. Any refresh
		// it triggers through this object's update methods therefore writes to this dialog's rows
		// rather than an older one's.
		MainActivity.getInstance().changeInfoBuffer();

		// lastItemPlan
		if (RM_Profile.getInstance().isPLanActive == true) {
			// The three plan rows are built only when isPLanActive is true at build time.
			// Otherwise these fields are not reassigned and keep whatever an earlier call left in
			// them.
			tvPlan = new TextView(MainActivity.getInstance());
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.lastUpdatedItinerary) + "</b> "
					+ MainActivity.getInstance().lastItemPlan;
			tvPlan.setText(Html.fromHtml(str), BufferType.SPANNABLE);
			myll.addView(tvPlan);

			// lastTransPlan
			tvPlanBuffer = new TextView(MainActivity.getInstance());
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.lastSentPlan) + "</b> "
					+ MainActivity.getInstance().lastTransPlan;
			tvPlanBuffer.setText(Html.fromHtml(str), BufferType.SPANNABLE);
			myll.addView(tvPlanBuffer);

			// countBufferPlan
			tvPlanLastSent = new TextView(MainActivity.getInstance());
			str = "<b>"
					+ RM_Decoder.getInstance().getStringFromResources(
							R.string.bufferPlan) + "</b> "
					+ MainActivity.getInstance().countBufferPlan;
			tvPlanLastSent.setText(Html.fromHtml(str), BufferType.SPANNABLE);
			myll.addView(tvPlanLastSent);
		}
		return myll;
	}

	public void updateLastPlan() {
		if (tvPlan != null) {
			// This writes plain text, the label and value joined by one space, instead of HTML, so
			// after a refresh the label is no longer bold.
			tvPlan.setText(RM_Decoder.getInstance().getStringFromResources(
					R.string.lastUpdatedItinerary)
					+ " "
					+ MainActivity.getInstance().lastItemPlan);
		}
	}

	public void updateLastPackedSent() {
		if (tvLastPackedSent != null) {
			// The last-packet row gets the same plain-text refresh, with lastTrans read from
			// RM_Profile at call time.
			tvLastPackedSent.setText(RM_Decoder.getInstance()
					.getStringFromResources(R.string.last_packet_sent)
					+ " "
					+ RM_Profile.getInstance().lastTrans);
		}
	}

	public void updateLastPackedPlanSent() {
		if (tvPlanBuffer != null) {
			tvPlanBuffer.setText(RM_Decoder.getInstance()
					.getStringFromResources(R.string.lastSentPlan)
					+ " "
					+ MainActivity.getInstance().lastTransPlan);
		}
	}

	/**
	 * The GPS row is refreshed from GPSAnalysis.lastBestPoint, whereas createContent used
	 * MainActivity.lastPointCapt. With no best point yet, the row keeps its previous text.
	 */
	public void updateGPSDate() {
		if (tvGPS != null){
			if(GPSAnalysis.getInstance().lastBestPoint!=null){
				String str = "<b>" + RM_Decoder.getInstance().getStringFromResources(R.string.gps) + "</b> "
						+format.format(GPSAnalysis.getInstance().lastBestPoint.getTime());
				tvGPS.setText(Html.fromHtml(str), BufferType.SPANNABLE);
			}
		}
	}

	public void updateInertia() {
		if (tvMovementStatus != null) 
			if(GPSAnalysis.getInstance().currentSpeed > 20){
				tvMovementStatus.setText(Html.fromHtml("<b>Inercia</b>: En movimiento"), BufferType.SPANNABLE);
			} else {
				tvMovementStatus.setText(Html.fromHtml("<b>Inercia</b>: Sin movimiento"), BufferType.SPANNABLE);
			}
	}

	/**
	 * The route count is read from MainActivity.countBuffer at call time; only countEvents comes
	 * from the arguments. For example, with that field at 5 and countEvents 2, the row reads the
	 * label followed by "Ruta (5) Eventos (2)".
	 */
	public void updateBuffer(int countBuffer, int countEvents) {
		if (tvBuffer != null) {
			     String str = "<b>" + RM_Decoder.getInstance().getStringFromResources(R.string.bufferSize) + "</b> " +
	                          "Ruta (" + MainActivity.getInstance().countBuffer	+ ") "+
	                          "Eventos (" + countEvents + ")" ;
	             tvBuffer.setText(Html.fromHtml(str), BufferType.SPANNABLE);
		}
	}

	public void updateBufferPlan(int countBufferPlan) {
		if (tvPlanLastSent != null) {
			// The count shown is read from MainActivity.countBufferPlan at call time, as plain
			// text after the label.
			tvPlanLastSent.setText(RM_Decoder.getInstance().getStringFromResources(
					R.string.bufferPlan)
					+ " " + MainActivity.getInstance().countBufferPlan);
		}
	}

	public String getInfo() {
		String msg = "";

		msg += "";
		msg += "";

		return msg;
	}

	public void setchangeImageGPS(int status) {

		// A non-empty mock location list in RM_Profile overrides status and shows turquoise.
		// Otherwise 1 shows green, 0 red and 2 yellow, and any other value leaves the current
		// image unchanged.
		if (imgGPS != null) {
			// con mock locations activas se muestra turquesa
			if (RM_Profile.getInstance().getMockLocations().size() > 0) {
				imgGPS.setImageResource(R.drawable.ic_turquoise);
			} else {
				switch (status) {
				case 1:
					imgGPS.setImageResource(R.drawable.ic_green);
					break;

				case 0:
					imgGPS.setImageResource(R.drawable.ic_red);
					break;
				case 2:
					imgGPS.setImageResource(R.drawable.ic_yellow);
					break;
				}
			}
		}
	}

	public void setchangeImageData(int status) {

		// The log line is written on every call, even when imgData is null and nothing changes.
		RmDebug.Log("setchangeImageData  MINOR",
				"Cambiando estado de la imgData: " + status);
		if (imgData != null) {

			switch (status) {
			case 1:
				imgData.setImageResource(R.drawable.ic_green);
				break;

			case 0:
				imgData.setImageResource(R.drawable.ic_red);
				break;
			case 2:
				imgData.setImageResource(R.drawable.ic_yellow);
				break;
			}
        // These two calls run for every status, including values outside 0 to 2 that left the
        // image as it was.
        imgData.refreshDrawableState();
	    imgData.buildLayer();
		}
	}

	public void createStatusBar() {

		// The icon setters only act once this method has run, because it is what fills imgData,
		// imgGPS, imgBuffer and bottomInfoText.
		MainActivity.getInstance().statusBar = MainActivity.getInstance().inflater
				.inflate(R.layout.statusbar, null);

		// The bar is added with full width and height on top of the existing content rather than
		// replacing it.
		MainActivity.getInstance()
				.getWindow()
				.addContentView(MainActivity.getInstance().statusBar,
						new LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));

		// The lookups go through the activity after addContentView, so views added with the bar
		// can be found. A lookup that finds nothing leaves its field null, and the setters then
		// skip it.
		imgData = (ImageView) MainActivity.getInstance().findViewById(
				R.id.imgData);
		
		// The data icon starts green when functions are already started, otherwise red.
		if (FunctionsManager.getInstance().isStartFunctions) {
			this.setchangeImageData(1);
		} else {
			this.setchangeImageData(0);
		}
		imgGPS = (ImageView) MainActivity.getInstance().findViewById(
				R.id.imgGPS);

		imgBuffer = (ImageView) MainActivity.getInstance().findViewById(
				R.id.imgBuffer);
		// INVISIBLE hides the bar but keeps it in the layout, unlike GONE.
		MainActivity.getInstance().statusBar.setVisibility(View.INVISIBLE);
		bottomInfoText = (TextView) MainActivity.getInstance().findViewById(
				R.id.bottomInfoText);
		// The login modal is opened only when no session exists, after the bar has been set up.
		if (!MainActivity.getInstance().inSession()) {
			MainActivity.getInstance().loginn.modalLoggin();
		}
	}
}
