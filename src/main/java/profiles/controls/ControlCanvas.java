package profiles.controls;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.controls.RasCanvas.RasCanvas;
import profiles.parameters.Parameter;

import send.images.RasImagesUploadThread;

import threads.RasThreadsManager;

/**
 * ControlCanvas is the element that displays the Canvas input.
 */
public class ControlCanvas extends Control{

	//Photo
	private RasCanvas canvas; //La clase para administrar la photo y su escritura.
	
	//guardar archivo
	private File dire; //El directorio donde se guardan las imagenes dentro del dispositivo
	/**
	 * The pattern yields a 17-digit name: 4 digits of year, 2 each for month, day, hour, minute
	 * and second, and 3 for milliseconds. Two saves within the same millisecond produce the same
	 * name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS"); //El método par obtener el nombre del archivo
	
	/**
	 * Verifica si hay informacion en el canvas
	 */
	private boolean hasCanvas = false;
	
	public String backgroundColor = "white";
	public String strokeWidth = "3";
	public String inputColor = "black";
	private AutoCompleteTextView tvData;
	private ArrayList<Parameter> parameters;
	private String parametersType;
	
	/**
	 * Creates a control of canvas type.
	 * @param module Is the module that contains this control.
	 * @param config Is the element that defines this control.
	 */
	public ControlCanvas(profiles.modules.Module module, Element config) {
		super();
		this.main = MainActivity.getInstance();
		this.module = module;
		setParameters(config);
		// This runs after setParameters, so any "data" value read from the config does not survive
		// construction.
		data="";
		this.tvData = new AutoCompleteTextView(main);
		this.tvData.setSingleLine(false);
		// While printData is false, getData() returns an empty string.
		printData=false;
		
		// crear el directorio de almacenaje de imagenes
		createFile();
    }
	
	/**
	 * Establece si hay informacion en el Canvas
	 * @param status
	 */
	public void setHasCanvas(boolean status){
		this.hasCanvas = status;
	}
	
	@Override
	public LinearLayout generate() {
		LinearLayout cuerpo = new LinearLayout(MainActivity.getInstance());
		cuerpo.setOrientation(LinearLayout.VERTICAL);
		
		//Coloco el canvas
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK); // colores
        mPaint.setStyle(Paint.Style.STROKE); //tipo de line
        mPaint.setStrokeJoin(Paint.Join.ROUND); //tipo de remate de line
        mPaint.setStrokeCap(Paint.Cap.ROUND); //tipo de colocacion de line
        mPaint.setStrokeWidth(3); //ancho del line
        this.canvas = new RasCanvas(mPaint, this);
        canvas.setBackgroundColor(Color.WHITE);
        canvas.setMinimumHeight(600);
        canvas.setMinimumWidth(300);
        cuerpo.addView(canvas);

		return cuerpo;
	}
	
	@Override
	public String getData() {
		// The output has the form "<formatted id>#EQ#<data>". After saveData, data holds the image
		// file's timestamp name.
		return printData?(formatIdBd() + "#EQ#" + data):"";
	}

	@Override
	public boolean validate() {
		// A required value of 0 always passes. Any other value defers to hasCanvas.
		if (required == 0)
			return true;
		else
			return hasCanvas;
    }

	@Override
	public void clearData() {
		data = "";
	}
	
	@Override
	protected void setParameters(Element config){
		try {		
			
			// Any exception here, such as a missing label or minimumChar element or a non-numeric
			// value, is caught and logged. Fields assigned before the failure keep their values
			// and the rest keep their defaults.
			idDb = Integer.parseInt(config.getAttribute("idBd"));
			this.label = config.getElementsByTagName("label").item(0).getTextContent();
			this.minimumChar = Integer.parseInt(config.getElementsByTagName("minimumChar").item(0).getTextContent());
			if(config.getElementsByTagName("required").item(0)!=null)
				this.required = Integer.parseInt(config.getElementsByTagName("required").item(0).getTextContent());
			RmDebug.Log("MINOR54ww","Se inicia en ControlListunique el Modulo en este punto.this.required = "+this.required+ ", Label = " + this.label );
			// A required signature starts undrawn; RasCanvas sets hasCanvas on the first touch.
			if (required == 1)
				this.hasCanvas = false;

			
			if(config.getElementsByTagName("data").item(0)!=null){
				data = config.getElementsByTagName("data").item(0).getTextContent();
			}
			
			if(config.getElementsByTagName("validationType").item(0)!=null)
				this.validationType = config.getElementsByTagName("validationType").item(0).getTextContent();
			if(config.getElementsByTagName("typeComparison").item(0)!=null){
				this.typeComparison = config.getElementsByTagName("typeComparison").item(0).getTextContent();
				// When typeComparison is present, comparisonValue, idNextModuleTrue and
				// idNextModuleFalse are read without null checks. An empty id element leaves the
				// current id unchanged.
				this.comparisonValue = config.getElementsByTagName("comparisonValue").item(0).getTextContent();
				if(!config.getElementsByTagName("idNextModuleTrue").item(0).getTextContent().equals(""))
					this.idNextModuleTrue = Integer.parseInt(config.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
				if(!config.getElementsByTagName("idNextModuleFalse").item(0).getTextContent().equals(""))
					this.idNextModuleFalse = Integer.parseInt(config.getElementsByTagName("idNextModuleFalse").item(0).getTextContent());
				
				setValuesForModuleNextIdInCaseOfPlanIsActive(config);
			}
			if(config.getElementsByTagName("infoMessage").item(0)!=null)
				this.infoMessage = config.getElementsByTagName("infoMessage").item(0).getTextContent();
			
			if(config.getElementsByTagName("parameters").item(0)!=null){
				
				// Repeated calls append to the existing list rather than replacing it.
				if(this.parameters == null)
					this.parameters = new ArrayList<Parameter>();
				
				NodeList parameters = config.getElementsByTagName("parameters").item(0).getChildNodes();
				for(int i=0;i<parameters.getLength();i++){
					Node node = parameters.item(i);
					// Only element children become Parameters. Whitespace text nodes between tags
					// are skipped.
					if(node.getNodeType() == Node.ELEMENT_NODE){
						Parameter par = new Parameter((Element)node);
						this.parameters.add(par);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
		}// fin de catch
	}
	
	@Override
	public int getIdNextModule() {
		// "contained" is a case-insensitive substring test: data "ABC123" with comparisonValue
		// "c12" takes the true branch. Every other comparison type goes to idNextModuleTrue.
		if(typeComparison.equals("contained"))
			return data.toUpperCase().contains(comparisonValue.toUpperCase())?idNextModuleTrue:idNextModuleFalse;
		else
			return idNextModuleTrue;
	}
	
	@Override
	public void saveData(){
		Date d=new Date();
		// savePhoto overwrites this with a fresh timestamp when a bitmap exists. Without a bitmap,
		// data keeps this value and no file is written.
		data = sdf.format(d);
		savePhoto();
	}
	
	/**
	 * Crea el directorio de almacenaje de imagenes
	 */
	private void createFile() {
		dire = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/Data/RMDATA/image");
		// The mkdirs() result is not checked. It also returns false when the directory already
		// exists.
		dire.mkdirs();
	}
	

    /**
     * Metodo para guardar la Photo
     */
	private void savePhoto(){
		if (canvas.getBitmap() != null) {		
			//obtengo el nombre de la photo
			Date d=new Date();
			data = sdf.format(d);
			
			File f = new File(dire, data + ".jpg");
			
			//guardado de la imagen
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The bytes are PNG-encoded, and the quality argument has no effect on PNG.
			canvas.getBitmap().compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, byteArrayOutputStream);
			byte[] bitmapdata = byteArrayOutputStream.toByteArray();

			FileOutputStream fileOutputStream;
			try {
				fileOutputStream = new FileOutputStream(f);
				fileOutputStream.write(bitmapdata);
				fileOutputStream.flush();
				fileOutputStream.close();
				
				// se dispara el upload de la imagen.
				RasImagesUploadThread rasThread = new RasImagesUploadThread();
				RasThreadsManager.getInstance().executeRasThread(rasThread);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
			} catch (IOException e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
			}
		}
	}
	
	/**
	 * Obtiene el foco desde el botón next
	 */
	public void focusNext(){
		// Bringing the next button forward and clearing its focus moves input away from the
		// drawing surface.
		module.btNext.bringToFront();
		module.btNext.clearFocus();
	}
}// end of ControlCanvas
