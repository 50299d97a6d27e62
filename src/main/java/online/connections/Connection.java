package online.connections;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.BufferedReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base de todas las conexiones de la aplicacion (web service, autocompletado, sockets y MySQL por SSH).
 * MainActivity guarda la lista de conexiones creada por profiles.Builder.
 */
public abstract class Connection {

    /** Instancia de la actividad principal. */
    protected MainActivity main;

    /** Lector de la respuesta del servidor. */
    protected BufferedReader in;

    /**
     * Texto del primer elemento {@code tag} dentro de {@code parent}, sin espacios alrededor;
     * null cuando falta el padre o el elemento.
     */
    public static String getText(Element parent, String tag) {
        Node node = parent == null ? null : parent.getElementsByTagName(tag).item(0);
        return node == null ? null : node.getTextContent().trim();
    }
}
