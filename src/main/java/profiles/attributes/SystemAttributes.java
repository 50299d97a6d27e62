package profiles.attributes;

//Esta clase es un contenedor de parametros importantes para el sistema

public class SystemAttributes {
	
	/**
	 * Created on the first getInstance call; every later call returns that same object.
	 */
	private static SystemAttributes instance;	
	//atributos que interesan para el sistema
	private String turnOnAttribute   = "0002#EQ#true";//indica si el mobil esta prendido
	private String modeAirplaneOn    = "0003#EQ#true";//indica si el mobil esta en modo avion
	/**
	 * The call markers end right after the EQ token with no value, unlike the power and airplane
	 * markers, which end in true.
	 */
	private String startIncomingCall = "0007#EQ#";  //inicia una llamada entrante
	private String endIncomingCall   = "0008#EQ#";  //termina una llamada entrante (Contestada o no)
	private String startOutgoingCall = "0009#EQ#";  //inicia una llamada saliente
	private String endOutgoingCall   = "0010#EQ#";  //termina una llamada saliente
	
	protected SystemAttributes() {
		
	}
	public static SystemAttributes getInstance() {
		if (instance == null) {
			instance = new SystemAttributes();
		}
		return instance;
	}
	
	
	public String getTurnOnAttribute() {
		return turnOnAttribute;
	}
	public String getEndIncomingCall() {
		return endIncomingCall;
	}
	public String getEndOutgoingCall() {
		return endOutgoingCall;
	}
	public String getModeAirplaneOn() {
		return modeAirplaneOn;
	}
	public String getStartIncomingCall() {
		return startIncomingCall;
	}
	public String getStartOutgoingCall() {
		return startOutgoingCall;
	}
	
	

}
