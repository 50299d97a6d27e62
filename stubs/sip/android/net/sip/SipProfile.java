/*
 * Plain stand-in for the platform's SIP stack (android.net.sip), which the API 35 platform that
 * Robolectric runs no longer has. Only the members voip/ControladorLlamada.java calls. It
 * registers and "calls" in-process, without any network: the listeners get their callbacks on
 * the main looper, as the platform would deliver them after the call returns.
 */
package android.net.sip;

import java.text.ParseException;

public class SipProfile {

    private final String userName;
    private final String domain;

    private SipProfile(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    /** sip:user@domain */
    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public static class Builder {

        private final String userName;
        private final String domain;

        /** Throws when the user or the domain is empty, as no SIP URI can be made of it. */
        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || userName.isEmpty() || serverDomain == null || serverDomain.isEmpty()) {
                throw new ParseException("sip:" + userName + "@" + serverDomain, 0);
            }
            this.userName = userName;
            this.domain = serverDomain;
        }

        /** No server checks it in-process. */
        public Builder setPassword(String password) {
            return this;
        }

        public SipProfile build() {
            return new SipProfile(userName, domain);
        }
    }
}
