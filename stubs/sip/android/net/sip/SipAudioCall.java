/*
 * Plain stand-in for the platform's SIP stack (android.net.sip), which the API 35 platform that
 * Robolectric runs no longer has. Only the members voip/ControladorLlamada.java calls. It
 * registers and "calls" in-process, without any network: the listeners get their callbacks on
 * the main looper, as the platform would deliver them after the call returns.
 */
package android.net.sip;

import android.os.Handler;
import android.os.Looper;

public class SipAudioCall {

    private final Listener listener;
    private boolean inCall = true;

    SipAudioCall(Listener listener) {
        this.listener = listener;
    }

    /** Reports the call as established once the caller has it in hand. */
    void establish() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCallEstablished(SipAudioCall.this);
            }
        });
    }

    public void endCall() throws SipException {
        if (!inCall) {
            return;
        }
        inCall = false;
        System.out.println("[sip] hang up");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCallEnded(SipAudioCall.this);
            }
        });
    }

    // No audio flows in-process, so muting, the speaker and starting audio change nothing.
    public void toggleMute() {
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    public void startAudio() {
    }

    /** Releases the call without reporting its end. */
    public void close() {
        inCall = false;
    }

    public static class Listener {

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }
    }
}
