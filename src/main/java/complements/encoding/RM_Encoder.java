package complements.encoding;

import android.util.Base64;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import profiles.event.SysEvent;

/**
 * Encodings of the values that go to the server: ids, codes, hashes, Base64 and the HTML
 * entities that keep user text from breaking the plot separators (#EQ#, #SC#, #S#, #|#, #E#, ;).
 */
public class RM_Encoder {

    private static RM_Encoder singletonInstance;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** A numeric entity such as &#209; or a separator character outside one. */
    private static final Pattern ENTITY_OR_SEPARATOR = Pattern.compile("&#\\d+;|[#;|]");

    /** Event codes follow the system events' rule, so they are drawn by a SysEvent. */
    private final SysEvent eventCodes = new SysEvent() {};
    private final SecureRandom random = new SecureRandom();
    private String sessionId;

    protected RM_Encoder() {
    }

    public static RM_Encoder getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new RM_Encoder();
        }
        return singletonInstance;
    }

    public String generateSessionId() {
        sessionId = new BigInteger(130, random).toString(32);
        return sessionId;
    }

    public String createEventCode() {
        return eventCodes.createEventCode();
    }

    /** 1 gives "0001", 36 gives "0036". */
    public String formatIdEvent(int idEvent) {
        return String.format(Locale.US, "%04d", idEvent);
    }

    /** Null when the text is not a well-formed XML document. */
    public Document convertStringToDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
    public String encodeMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String stringToBase64(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * Characters outside ASCII become numeric entities ("año" gives "a&#241;o"); ASCII stays as
     * it is, so SQL statements and plot separators keep working.
     */
    public String stringToHtmlEntities(String text) {
        return toEntities(text, false);
    }

    /**
     * Text typed into a control: besides what stringToHtmlEntities encodes, the HTML specials
     * & < > " ' and control characters become numeric entities. Letters and digits stay.
     */
    public String encodeControlElementsTextToHTMLEntities(String text) {
        return toEntities(text, true);
    }

    private String toEntities(String text, boolean htmlSpecials) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (c > 126 || htmlSpecials && (c < 32 || "&<>\"'".indexOf(c) >= 0)) {
                out.append("&#").append(c).append(';');
            } else {
                out.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        return out.toString();
    }

    /**
     * Every '#', ';' and '|' that is not part of a numeric entity becomes one ("a#EQ#b" gives
     * "a&#35;EQ&#35;b"), so afterwards '#' and ';' appear only inside entities and the value can
     * hold no separator. Entities already there are kept, so running it twice changes nothing.
     */
    public String avoidRiwebSeparatorsProblem(String text) {
        StringBuffer out = new StringBuffer();
        Matcher m = ENTITY_OR_SEPARATOR.matcher(text);
        while (m.find()) {
            String found = m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(found.length() > 1 ? found : "&#" + (int) found.charAt(0) + ";"));
        }
        m.appendTail(out);
        return out.toString();
    }
}
