package online.connections;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import debug.RmDebug;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.w3c.dom.Element;

/**
 * Conexion a MySQL a traves de un tunel SSH: sesion SSH con contrasena, reenvio de un puerto local
 * hacia el servidor de base de datos y JDBC sobre ese puerto. Una sola instancia se comparte entre
 * hilos, por eso los metodos son synchronized. Los resultados quedan en memoria y siguen legibles
 * despues de closeConnection().
 */
public class ConnectionMySqlSsh extends Connection {

    private static final int TIMEOUT = 10000;

    private String sshHost, sshPort, sshUser, sshPass, dbHost, dbPort, dbName, dbUser, dbPass;
    private Session session;
    private java.sql.Connection connection;

    /**
     * @param mysqlssh elemento {@code <mysqlssh>} del perfil; null deja la conexion sin configurar
     */
    public ConnectionMySqlSsh(Element mysqlssh) {
        sshHost = getText(mysqlssh, "sshHost");
        sshPort = getText(mysqlssh, "sshPort");
        sshUser = getText(mysqlssh, "sshUser");
        sshPass = getText(mysqlssh, "sshPass");
        dbHost = getText(mysqlssh, "dbHost");
        dbPort = getText(mysqlssh, "dbPort");
        dbName = getText(mysqlssh, "dbName");
        dbUser = getText(mysqlssh, "dbUser");
        dbPass = getText(mysqlssh, "dbPass");
    }

    /**
     * Abre la sesion SSH, el tunel y la conexion JDBC; si ya estan abiertas las reutiliza.
     *
     * @return true si la conexion se puede usar
     */
    public synchronized boolean createConnectionSSH() {
        try {
            if (session != null && session.isConnected() && connection != null && !connection.isClosed())
                return true;
            closeConnection();
            if (sshHost == null)
                return false;
            session = new JSch().getSession(sshUser, sshHost, Integer.parseInt(sshPort));
            session.setPassword(sshPass);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(TIMEOUT);
            int localPort = session.setPortForwardingL("127.0.0.1", 0, dbHost, Integer.parseInt(dbPort));
            Class.forName("com.mysql.jdbc.Driver");
            connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + localPort + "/" + dbName
                    + "?useSSL=false&connectTimeout=" + TIMEOUT + "&characterEncoding=UTF-8&holdResultsOpenOverStatementClose=true", dbUser, dbPass);
            RmDebug.Log("ConnectionMySqlSsh", "Conexion SSH y MySQL abierta");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("ConnectionMySqlSsh", e);
            closeConnection();
            return false;
        }
    }

    /**
     * Si otro hilo cerro la conexion entre createConnectionSSH() y la consulta, se vuelve a abrir.
     *
     * @return resultado desplazable (first(), next()...) o null si la consulta falla
     */
    public synchronized ResultSet querySelect(String sql) {
        if (!createConnectionSSH())
            return null;
        try {
            Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            return statement.executeQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("ConnectionMySqlSsh", e);
            return null;
        }
    }

    /**
     * @return "OK" si la sentencia se ejecuto, si no el texto del error
     */
    public synchronized String queryInsert(String sql) {
        if (!createConnectionSSH())
            return "no_connection";
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.executeUpdate(sql);
            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            RmDebug.LogE("ConnectionMySqlSsh", e);
            return "" + e;
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Cierra JDBC y SSH; se puede llamar aunque ya este cerrada. */
    public synchronized void closeConnection() {
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = null;
        if (session != null)
            session.disconnect();
        session = null;
    }
}
