/*
 * Plain stand-in for the platform's SIP stack (android.net.sip), which the API 35 platform that
 * Robolectric runs no longer has. Only the members voip/ControladorLlamada.java calls. It
 * registers and "calls" in-process, without any network: the listeners get their callbacks on
 * the main looper, as the platform would deliver them after the call returns. What it is asked
 * to do is printed ("[sip] register ...", "[sip] call ... -> ...", "[sip] hang up"), as the other stubs log.
 */
package android.net.sip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SipManager {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SipManager() {
    }

    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    /** Nothing to open in-process: a profile can register and call at once. */
    public void open(SipProfile localProfile) throws SipException {
    }

    /** Registration succeeds at once, for expiryTime seconds. */
    public void register(SipProfile localProfile, int expiryTime, final SipRegistrationListener listener) throws SipException {
        final String uri = localProfile.getUriString();
        System.out.println("[sip] register " + uri);
        final long expiry = System.currentTimeMillis() + expiryTime * 1000L;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistering(uri);
                listener.onRegistrationDone(uri, expiry);
            }
        });
    }

    /** The listener given to register already gets the registration's callbacks. */
    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener) throws SipException {
    }

    /** The peer answers at once; timeout is not used. */
    public SipAudioCall makeAudioCall(SipProfile localProfile, SipProfile peerProfile, SipAudioCall.Listener listener, int timeout) throws SipException {
        System.out.println("[sip] call " + localProfile.getUriString() + " -> " + peerProfile.getUriString());
        SipAudioCall call = new SipAudioCall(listener);
        call.establish();
        return call;
    }

    /** Reported as a registration that expires now (expiry time 0). */
    public void unregister(SipProfile localProfile, final SipRegistrationListener listener) throws SipException {
        final String uri = localProfile.getUriString();
        System.out.println("[sip] unregister " + uri);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegistrationDone(uri, 0);
            }
        });
    }

    public void close(String localProfileUri) throws SipException {
    }
}
