/*
 * Parses a wizard XML element into its id, name, creation date, initial module id and an ordered
 * list of modules, always with a ModuleFinish added at the end. initWizard links the wizard to a
 * RasEvent and starts the first module. Modules then move along by calling nextModule or
 * backModule with a module idBd. An idModule of -1 ends the run: terminateWizard joins each
 * module's data into one string, clears the modules, resets the event's alarm and GPS state, and
 * hands the string to the event. initWizard must run before any ending, because both ending paths
 * dereference rasEvent.
 */
package profiles.wizards;

import alarm.RasAlarm;
import alarm.RasAlarmObject;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.fenlarel.routeassistant2.MainActivity;

import debug.RmDebug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import plans.default_values.ControlFields;

import profiles.buttons.ButtonRA;
import profiles.buttons.ButtonState;
import profiles.event.RasEvent;
import profiles.modules.Module;
import profiles.modules.ModuleCaptureData;
import profiles.modules.ModuleFinish;
import profiles.modules.ModuleInit;
import profiles.modules.ModuleParameter;
import profiles.modules.ModuleQuery;
import profiles.modules.ModuleRecursive;
import profiles.modules.ModuleResult;

import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;

import services.new_system.RMService;

public class Wizard {

	/**
	 * Parses dateCreate from text such as date, time and an offset in the "ZZZZ" form. A wrong
	 * format lands in the ParseException branch of setParameters.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
	
	/**
	 * ID de base de datos del asistente.
	 * */
	private int idDb; 
	
	/**
	 * Nombre del asistente
	 * */
	private String name;
	
	/**
	 * Fecha de creación del asistente
	 * */
	private Date dateCreate;
	
	/**
	 * Estado actual del asistente.
	 * */
	public String activeWizard = "unstarted";
	
	/**
	 * Holds the idBd of the module that initWizard opens first. A value of -1 makes initWizard
	 * start nothing.
	 */
	public int initialModule;
	
	/**
	 * Keeps the modules in the order their XML elements appear. buildModules adds a ModuleFinish
	 * as the last entry.
	 */
	private ArrayList<Module> modules = new ArrayList<Module>();
	
	/**
	 * Evento que contiene el asistente.
	 * */
	private RasEvent rasEvent;
	
	private MainActivity main;
	
	public Wizard(Element wizard) {
		// main must be set before setParameters, because a date parse failure there calls
		// main.terminated().
		this.main = MainActivity.getInstance();
		setParameters(wizard);
	}
	
	public void initWizard(RasEvent rasEvent) {
		this.activeWizard = "running";
		this.rasEvent = rasEvent;
		this.rasEvent.linkedWizard = this;
		
		// When a plan is active and control data and a last known location exist, a distance over
		// 500 m with an unpressed ButtonState opens the change-plan dialog instead of starting.
		// For example, 620 m with the button unpressed shows the dialog, while 620 m with it
		// pressed starts the module. Every other path starts initialModule with -1 as the previous
		// module.
		if (this.initialModule!=-1) {
			if(RM_Profile.getInstance().isPLanActive == true){
				ControlFields controlFields = main.getCtrlData();

				if(controlFields!=null){
					Criteria criteria = new Criteria();
					LocationManager locationManager = GPSEngine.getInstance().locManagerGPS;
					// enabledOnly is false, so a disabled provider may be chosen. A null last
					// location then falls through to starting the module directly.
					String provider = locationManager.getBestProvider(criteria, false);
					Location location = locationManager.getLastKnownLocation(provider);

					if(location != null){
						float distance = controlFields.calculateDistance(location);

						if(distance <= 500){//si la distancia es de hasta 500 mtrs el modulo inicial continua
							this.nextModule(-1, this.initialModule);
						}else{
							//evento de boton tipo estado
							ButtonRA button = rasEvent.getButton();
							if (button instanceof ButtonState) {
								String buttonState = button.isActive() ? "stateButtonPressed" : "stateButtonUnpressed";
								if(buttonState.equals("stateButtonUnpressed")){
									controlFields.createDialogChangePlan(String.valueOf(distance), this.rasEvent.getButton(), this);

								}else{		
									this.nextModule(-1, this.initialModule);
								}

							}else{			
								this.nextModule(-1, this.initialModule);
							}
						}
					}else{
						this.nextModule(-1, this.initialModule);
					}	
				}else{
					this.nextModule(-1, this.initialModule);
				}
			}else{				
				this.nextModule(-1, this.initialModule);
			}
		}
	}
	
	public int countModules() {
		return this.modules.size();
	}
	
	public Date getCreated() {
		return this.dateCreate;
	}
	
	/**
	 * idPreviousModule is passed on to generate. idModule -1 ends the wizard, and other negative
	 * values do nothing.
	 */
	public void nextModule(int idPreviousModule, int idModule) {
		if (idModule>=0) {
			// An id with no matching module makes getModuleByIdDb return null, and this call then
			// throws NullPointerException.
			this.getModuleByIdDb(idModule).generate(idPreviousModule);
		} else if (idModule==-1) {
			this.terminateWizard();
		}
	}
	
	/**
	 * Passes -1 as the previous module, the same value initWizard uses for the first module.
	 */
	public void backModule(int idModule) {
		this.getModuleByIdDb(idModule).generate(-1);
	}
	/**
	 * Este método nos devuelve un puntero al Modulo que estamos deseando, se utiliza para cambiar de estados.
	 * */
	private Module getModuleByIdDb(int idBd) {
		// A linear scan where the first module with a matching idBd wins if ids repeat.
		for(int numModule = 0; numModule < this.modules.size(); numModule++) {
			if(this.modules.get(numModule).getIdBd() == idBd) {
				return this.modules.get(numModule);
			}
		}
		return null;
	}
	
	public int getIdDb() {
		return this.idDb;
	}
	
	public ArrayList<Module> getModules() {
		return this.modules;
	}
	
	public String getName() {
		return this.name;
	}
	
	private void setParameters(Element wizard) {
		// idBd, name, initialModule and modules are required; a missing tag or a non-numeric value
		// throws out of the constructor. A bad date only logs the error, calls main.terminated()
		// in the parse case, and leaves dateCreate null.
		this.idDb = Integer.parseInt(wizard.getElementsByTagName("idBd").item(0).getTextContent());
		this.name = wizard.getElementsByTagName("name").item(0).getTextContent();
		try {
			this.dateCreate = formatter.parse(wizard.getElementsByTagName("dateCreate").item(0).getTextContent());
		} catch (DOMException | ParseException e) {
			this.main.terminated();
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+
					Thread.currentThread().getStackTrace()[2].getMethodName()+
					".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
		} catch (Exception e){
			e.printStackTrace();
			RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+"."+
					Thread.currentThread().getStackTrace()[2].getMethodName()+
					".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
		}
		this.initialModule = Integer.parseInt(wizard.getElementsByTagName("initialModule").item(0).getTextContent());
		Element modules = (Element) wizard.getElementsByTagName("modules").item(0);
		buildModules(modules);
	}
	/**
	 * Crea un conjuto de instancias con cada uno de los modulos, luego los almacena en modules[]
	 * */
	private void buildModules(Element modulesXML) {
		// Only element children are read, so whitespace text nodes are skipped. An element whose
		// type attribute matches none of the six values is ignored without notice.
		NodeList nodeList = modulesXML.getChildNodes();	
		 
		for(int i = 0; i < nodeList.getLength(); i++) {			
			if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nodeList.item(i);
				if (element.getAttribute("type").equals("init")) {
					ModuleInit module = new ModuleInit(this, element);
					this.modules.add(module);
				} else if (element.getAttribute("type").equals("capture")) {
					ModuleCaptureData module = new ModuleCaptureData(this, element);
					this.modules.add(module);
				} else if (element.getAttribute("type").equals("recursive")) {
					ModuleRecursive module = new ModuleRecursive(this, element);
					this.modules.add(module);
				} else if (element.getAttribute("type").equals("query")) {
					ModuleQuery module = new ModuleQuery(this, element);
					this.modules.add(module);
				} else if (element.getAttribute("type").equals("result")) {
					ModuleResult module = new ModuleResult(this, element);
					this.modules.add(module);
				} else if (element.getAttribute("type").equals("parameter")) {
					ModuleParameter module = new ModuleParameter(this, element);
					this.modules.add(module);
				}
			}
		}
		// This entry comes after all parsed modules, so countModules is one more than the number
		// of module elements accepted.
		ModuleFinish module = new ModuleFinish(this);
		modules.add(module);
	}
	
	/**
	 * Ends the run without building a data string: it clears every module and then lets the event
	 * handle the cancellation.
	 */
	public void forcedTerminateWizard() {
		for(int i = 0; i < modules.size(); i++) {
			modules.get(i).clearData();
		}
		
		this.rasEvent.cancelWizard(this);
	}
	/**
	 * Este método termina el asistente y provoca que se ejecute alguna acción.
	 * */
	private void terminateWizard() {
		// Each module's data is read before clearData runs on the modules. With idDb 7 and data
		// "A" and "B", the string grows to "WZRD#EQ#0007#SC#A#SC#B#SC#". The substring call then
		// cuts the trailing four-character "#SC#", giving "WZRD#EQ#0007#SC#A#SC#B".
		String wizardFinishedXML = "WZRD#EQ#" + this.formatIdBd() + "#SC#";
		for(int i = 0; i < modules.size(); i++) {
			String dataModule = modules.get(i).getData();
			if(dataModule != null && dataModule.length() > 0) {
				wizardFinishedXML += dataModule + "#SC#";
			}
		}
		
		wizardFinishedXML = wizardFinishedXML.substring(0, wizardFinishedXML.length()-4);
		
		for(int i = 0; i < modules.size(); i++) {
			modules.get(i).clearData();
		}		
		
		this.main.getCtrlData();
		
		try {
			
			//Limpiamos el alarmSound
			int idEventFinal = this.rasEvent.getIdEvent() - 1;
			RasAlarm.getInstance().deleteAllInRasAlarm(""+idEventFinal);
			RasAlarmObject rasAlarmObj = RasAlarm.getInstance().getRasAlarmObject(""+idEventFinal);
			if (rasAlarmObj!=null) {
				rasAlarmObj.isPlaying = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		
		try {
			RmDebug.Log("Wizard", "Evaluando mecanicas nuevas");
			/*
			* Detectamos si el evento es del tipo Estado.
			* */
			if (this.rasEvent.getButton() instanceof ButtonState) {
					
					
					/*
					 * Detectamos cual es el evento que se desea lanzar.
					 * */
					ButtonState boton = (ButtonState)this.rasEvent.getButton();
					RasEvent stateEventOn = boton.getRasEventOn();	
					RasEvent stateEventOff = boton.getRasEventOff();
					
					/*
					 * Detectamos si el evento disparado es de inicio o de fin.
					 * */
				if (this.rasEvent==stateEventOn) {
					RmDebug.Log("MINOR8 Wizard", "Mecanicas nuevas, es evento de inicio");
					/*
					 * Evento de inicio, detenemos el GPS.
					 * */
					if (this.rasEvent.gpsAction.equals("stop")) {
						GPSEngine.getInstance().stopGPSCapture();
					}
				} else if (this.rasEvent==stateEventOff) {
					RmDebug.Log("MINOR8 Wizard", "Mecanicas nuevas, es evento de fin");
					/*
					 * Evento de fin, reactivamos el GPS si tiene que hacerlo.
					 * */
					if (this.rasEvent.gpsAction.equals("start")
							&& MainActivity.getInstance().stateButtonHasStoppedGPS() != null) {
						GPSEngine.getInstance().startGPSListener(RMService.getInstance());
					}
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.rasEvent.correctTerminateWizard(wizardFinishedXML, this);
	}
	
	/**
	 * Left-pads idDb with zeros to four characters, so 7 becomes "0007". Ids of four or more
	 * digits, such as 12345, pass through unchanged because numZeroFill is zero or negative.
	 */
	protected String formatIdBd() {
		String idBdString = this.idDb+"";
		int numZeroFill = (4 - idBdString.length());
		for(int i=0; i<numZeroFill; i++) {
			idBdString = "0"+idBdString;
		}
		return idBdString;
	}
	


}
