package online.connections;

import debug.RmDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Conexion TCP por lineas con un servidor principal y uno alterno (login o recepcion de datos).
 * El login lee hasta el fin del flujo; el socket de datos queda abierto entre paquetes.
 * Tras un fin de flujo, un error o un cambio de servidor, checkConnection() abre un socket nuevo.
 */
public class ConnectionSocket extends Connection {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 15000;

    /** Servidores "ip:puerto": 0 principal, 1 alterno. */
    private String[] servers;
    private int currentServer = 0;
    private Socket socket;
    private PrintWriter out;
    /** Se marca cuando la lectura llega al fin del flujo o falla, para reabrir en el siguiente uso. */
    private boolean broken = false;

    public ConnectionSocket(String mainServer, String alternateServer) {
        servers = new String[]{mainServer, alternateServer};
    }

    /**
     * Deja el socket listo para usar: reutiliza el abierto o abre uno nuevo, probando el otro
     * servidor si el actual no responde.
     *
     * @return true si hay un socket utilizable
     */
    public boolean checkConnection() {
        if (socket != null && !socket.isClosed() && !broken && !out.checkError())
            return true;
        if (open())
            return true;
        currentServer = 1 - currentServer;
        return open();
    }

    /** Vuelve a verificar el socket despues de un error. */
    public void checkSocket() {
        checkConnection();
    }

    /** Pasa al otro servidor de datos; la siguiente verificacion abre el socket ahi. */
    public void changeServer() {
        currentServer = 1 - currentServer;
        close();
    }

    /** Pasa al otro servidor de login. */
    public void changeServerLogin() {
        changeServer();
    }

    public PrintWriter getOut() {
        return out;
    }

    public BufferedReader getIn() {
        return in;
    }

    private boolean open() {
        close();
        String server = servers[currentServer];
        try {
            int colon = server.lastIndexOf(':');
            socket = new Socket();
            socket.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")) {
                @Override
                public String readLine() throws IOException {
                    try {
                        String line = super.readLine();
                        if (line == null)
                            broken = true;
                        return line;
                    } catch (IOException e) {
                        broken = true;
                        throw e;
                    }
                }
            };
            broken = false;
            RmDebug.Log("ConnectionSocket", "Conectado a " + server);
            return true;
        } catch (Exception e) {
            RmDebug.Log("ConnectionSocket", "No se pudo conectar a " + server + ": " + e);
            close();
            return false;
        }
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
    }
}
