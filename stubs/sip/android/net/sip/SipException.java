/*
 * Plain stand-in for the platform's SIP stack (android.net.sip), which the API 35 platform that
 * Robolectric runs no longer has. Only the members voip/ControladorLlamada.java calls. It
 * registers and "calls" in-process, without any network: the listeners get their callbacks on
 * the main looper, as the platform would deliver them after the call returns.
 */
package android.net.sip;

public class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }
}
