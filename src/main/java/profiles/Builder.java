package profiles;

import android.os.Bundle;

import com.fenlarel.routeassistant2.MainActivity;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.grouptabs.GroupTab;
import profiles.wizards.Wizard;

import online.connections.Connection;
import online.connections.ConnectionMySqlSsh;
import online.connections.ConnectionSocket;
import online.connections.web_services.ConnectionWebService;

import send.FunctionsManager.RM_Profile;

/**
 * Construye a partir del perfil las conexiones, las pestanas y los wizards.
 * Orden de las conexiones: 0 socket de login, 1 socket de datos, 2 MySQL por SSH.
 */
public class Builder {

    /** Servidores de login antes de tener perfil, "ip:puerto,ip:puerto" (principal, alterno). */
    private static final String LOGIN_SERVERS = "login.webservice.example:7001,login.webservice.example:7011";

    /**
     * Conexion de login usada antes de cargar un perfil; no se conecta aqui.
     */
    public ArrayList<Connection> createFirstConnection() {
        String[] servers = System.getProperty("rm.loginServers", LOGIN_SERVERS).split(",");
        ArrayList<Connection> conns = new ArrayList<Connection>();
        conns.add(new ConnectionSocket(servers[0], servers[servers.length - 1]));
        return conns;
    }

    /**
     * Conexiones del perfil; sin {@code <connections>} (o sin alguno de sus hijos) las que faltan
     * quedan sin servidor y el login usa los servidores por defecto. Tambien fija la cabecera de
     * los paquetes y configura el web service.
     */
    public ArrayList<Connection> createConnections(Element connections) {
        MainActivity.getInstance().setHeader("ID=" + RM_Profile.getInstance().getImei() + ";DV=Android00");

        ArrayList<Connection> conns = new ArrayList<Connection>();
        Element login = getSocket(connections, "login");
        conns.add(login == null ? createFirstConnection().get(0) : createSocket(login));
        conns.add(createSocket(getSocket(connections, "data")));
        conns.add(new ConnectionMySqlSsh(getChild(connections, "mysqlssh")));

        Element webservice = getChild(connections, "webservice");
        if (webservice != null)
            ConnectionWebService.getInstance().parseElement(webservice);
        return conns;
    }

    /** Una pestana por cada hijo de {@code <grouptabs>}, en orden. */
    public ArrayList<GroupTab> createGroupTabs(Element grouptabs, Bundle savedInstanceState) {
        ArrayList<GroupTab> groupTabs = new ArrayList<GroupTab>();
        for (Element element : getChildren(grouptabs))
            groupTabs.add(new GroupTab(element));
        return groupTabs;
    }

    /** Un wizard por cada hijo de {@code <wizards>}. */
    public ArrayList<Wizard> createWizards(Element wizards) {
        ArrayList<Wizard> list = new ArrayList<Wizard>();
        for (Element element : getChildren(wizards))
            list.add(new Wizard(element));
        return list;
    }

    private ConnectionSocket createSocket(Element socket) {
        NodeList servers = socket == null ? null : socket.getElementsByTagName("server");
        String[] ipPort = new String[]{"", ""};
        for (int i = 0; servers != null && servers.getLength() > 0 && i < 2; i++) {
            Element server = (Element) servers.item(Math.min(i, servers.getLength() - 1));
            ipPort[i] = Connection.getText(server, "ip") + ":" + Connection.getText(server, "port");
        }
        return new ConnectionSocket(ipPort[0], ipPort[1]);
    }

    private Element getSocket(Element connections, String role) {
        for (Element element : getChildren(connections))
            if (element.getTagName().equals("socket") && element.getAttribute("role").equals(role))
                return element;
        return null;
    }

    private Element getChild(Element parent, String tag) {
        for (Element element : getChildren(parent))
            if (element.getTagName().equals(tag))
                return element;
        return null;
    }

    private ArrayList<Element> getChildren(Element parent) {
        ArrayList<Element> children = new ArrayList<Element>();
        NodeList nodes = parent == null ? null : parent.getChildNodes();
        for (int i = 0; nodes != null && i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                children.add((Element) nodes.item(i));
        return children;
    }
}
