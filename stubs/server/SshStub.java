/*
 * SSH endpoint of the small working replacement of the company's back end, for running and
 * testing the app here: Apache MINA SSHD on 127.0.0.1, password auth for rmssh/rmssh-pass and
 * local port forwarding, so that ConnectionMySqlSsh can tunnel to MariaDB (127.0.0.1:13306). Its
 * host key is generated once into target/stubs-hostkey.ser.
 */
package stubs;

import java.io.File;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

class SshStub {

    static void start(int port) throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(Stubs.HOME, "target/stubs-hostkey.ser").toPath()));
        sshd.setPasswordAuthenticator(new PasswordAuthenticator() {
            public boolean authenticate(String user, String pass, ServerSession session) {
                return "rmssh".equals(user) && "rmssh-pass".equals(pass);
            }
        });
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
    }
}
