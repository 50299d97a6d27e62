/*
 * Wraps Android's SIP API in one shared object that opens a local profile, places an audio call to
 * a peer profile, and toggles hang-up, mute and speaker on that call. The constructor builds and
 * opens the local profile. The call method registers it, installs the registration listener,
 * builds the peer profile and stores the new call in cSipAudioCall. The call listener starts audio
 * once the call is established and unregisters the profile when the call ends.
 */
package voip;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;

import java.text.ParseException;

public class ControladorLlamada {

	  private static ControladorLlamada instance = null;
	  /**
	   * Only the first call builds the instance; later calls return it unchanged and ignore the
	   * domain, user and password passed in.
	   */
	  public static ControladorLlamada getInstance(Context cont,
			 								String smDomain, String smUsername, String smPassword) {
		    if (instance == null) {
		        instance = new ControladorLlamada(cont, smDomain, smUsername, smPassword);
		    }

		    return instance;
		}
	  
	 private SipManager mSipManager = null;
	 private SipProfile mSipProfile = null;
	 private String domain= "192.168.1.134";
	 private String username= "102";
	 private String password= "pass";
	 
	 
	 private SipProfile mSipProfilePeer = null;
	 private String usernamePeer= "102";
	 private SipAudioCall cSipAudioCall = null;
	 private boolean isInSpeaker;
	 
	 /**
	  * Replaces the field defaults with the given credentials, then builds and opens the local
	  * profile; a ParseException or SipException is only printed, and construction carries on past
	  * it.
	  */
	 private ControladorLlamada(Context cont, String smDomain, String smUsername,
			 								String smPassword) {
		  
		  domain = smDomain;
		  username = smUsername;
		  password = smPassword;
		  
		  try {
			mSipProfile = createSipProfile(domain, username, password);
		  } catch (ParseException e2) {
				e2.printStackTrace();
		  }
		  
		  if (mSipManager == null) {
		      mSipManager = SipManager.newInstance(cont);
		  }
		  try {
			mSipManager.open(mSipProfile);
		  } catch (SipException e) {
				e.printStackTrace();
		  };		  	
	 }
	 
	 private void Sllamar(String usernameOwner, String numTelefonico, String mensaje) throws ParseException {
		  
		  try {
			// Registration is repeated on every call because onCallEnded unregisters the profile;
			// 20 is the expiry in seconds requested from the server.
			mSipManager.register(mSipProfile, 20, registrationListener);
		  } catch (SipException e) {
				e.printStackTrace();
		  }
		  
		  try {
			mSipManager.setRegistrationListener(mSipProfile.getUriString(),
			registrationListener);
		  } catch (SipException e) {
			e.printStackTrace();
		  }
		  
		  try {
			  SipProfile sipProfilePeer = null;
				// Each listed owner name becomes the peer's user name unchanged, and any other
				// name falls back to "0": for example "07" calls peer 07 on the same domain with
				// the same password, while "555" calls "0".
				if (usernameOwner.equals("101"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("102"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("103"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("05"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("04"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("06"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("07"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("08"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else if (usernameOwner.equals("09"))
					sipProfilePeer = createSipProfile(domain, usernameOwner, password);
				else
					sipProfilePeer = createSipProfile(domain, "0", password);
			  	cSipAudioCall = mSipManager.makeAudioCall(mSipProfile, sipProfilePeer, AudioCallListener, 0);
		  } catch (SipException e) {
			  	e.printStackTrace();
		  }
	 }
	       
	 // Desconecta la llamada activa
	 private void Scolgar () {
		  try {
			// cSipAudioCall is only assigned by a call() that made the call; without one there is
			// nothing to end.
			if (cSipAudioCall != null)
				cSipAudioCall.endCall();
		  } catch (SipException e) {
				e.printStackTrace();
		  };
	  }
	  
	 // Activa y Desactiva el Silenciar
	 private void StoggleSilencio () {
		  // Needs a prior call, since cSipAudioCall stays null until call assigns it.
		  cSipAudioCall.toggleMute();
	 }
	  
	  // Activa y Desactiva el Altavoz
	 private void StoggleAltavoz () {
		  // isInSpeaker follows the speaker state that onCallEstablished sets to true, so the
		  // first toggle during a call turns the speaker off.
		  if (!isInSpeaker) {
			  cSipAudioCall.setSpeakerMode(true);
			  isInSpeaker = !isInSpeaker;
		  }
		  else {
			  cSipAudioCall.setSpeakerMode(false);
			  isInSpeaker = !isInSpeaker;
		  }
	 }
	
	private SipAudioCall.Listener AudioCallListener = new SipAudioCall.Listener() {
		@Override
		public void onCallEstablished(SipAudioCall call) {
			System.out.println("Llamada establecida.");
			// Audio starts only once the peer answers, and the speaker is forced on so that
			// isInSpeaker matches the device.
			cSipAudioCall.startAudio();
			cSipAudioCall.setSpeakerMode(true);
			isInSpeaker = true;
		}
		
		@Override
		public void onCallEnded(SipAudioCall call) {
			cSipAudioCall.close();
			System.out.println("Llamada finalizada.");
			try {
				// Because the profile is unregistered here, the next call has to register again,
				// which Sllamar does first.
				mSipManager.unregister(mSipProfile, registrationListener);
			} catch (SipException e) {
				e.printStackTrace();
			}
		}
	};
	
	private SipRegistrationListener registrationListener = new SipRegistrationListener() {
		@Override
		public void onRegistrationDone(String localProfileUri, long expiryTime)
			{
			System.out.println("Registro exitoso.");
		}

		@Override
		public void onRegistering(String localProfileUri) {
			System.out.println("Registrando...");
		}

		@Override
		public void onRegistrationFailed(String localProfileUri, int errorCode,
			String errorMessage) {
			System.out.println("Registro fallido.");
		}
	};
	
	/**
	 * SipProfile.Builder parses the user and domain into a SIP URI and throws ParseException when
	 * they do not form a valid one.
	 */
	private SipProfile createSipProfile(String dominio, String user, String pass) throws ParseException
	{
		SipProfile.Builder builder = new SipProfile.Builder(user, dominio); 
	    builder.setPassword(pass);
	    return builder.build();
	}
	
	public void call(String usernameOwner, String numTelefonico, String mensaje) throws ParseException {
		Sllamar(usernameOwner, numTelefonico, mensaje);
	}
	
	public void hangup() {
		Scolgar();
	}
	
	public void silenceOnOff() {
		StoggleSilencio();
	}
	
	public void speakerOnOff() {
		StoggleAltavoz();
	}
	
	public void destroy() {
		try {
			// Closes the local profile by its URI; the singleton field is not cleared, so a later
			// getInstance returns this closed object.
			mSipManager.close(mSipProfile.getUriString());
		} catch (SipException e) {
			System.out.println("No se puede destruir porque no existe un Controlador");
			e.printStackTrace();
		}
	}
}
