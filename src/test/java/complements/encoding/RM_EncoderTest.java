/*
 * Checks the RM_Encoder singleton: event ids pad to four digits, random event codes stay within
 * eight characters of 0-9 and a-v, user text becomes numeric entities so plot separators survive,
 * and only well-formed XML parses.
 */
package complements.encoding;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules RM_Encoder carries for the plots and the profile: ids, event codes, entities, separators, XML. */
public class RM_EncoderTest {
    RM_Encoder enc = RM_Encoder.getInstance();

    @Test
    public void eventIdsHaveFourDigitsAndCodesFollowTheSystemEventsRule() {
        assertEquals("0003", enc.formatIdEvent(3));
        assertEquals("0036", enc.formatIdEvent(36));
        assertEquals("1234", enc.formatIdEvent(1234));
        // Five thousand draws make a code with a barred prefix or stray character likely to appear
        // if the generator allowed one.
        for (int i = 0; i < 5000; i++) {
            String code = enc.createEventCode();
            assertTrue(code, code.matches("[0-9a-v]{8}") && !code.startsWith("nv") && !code.startsWith("nl"));
        }
    }

    @Test
    public void userTextCannotBreakThePlotSeparators() {
        assertEquals("Pe&#241;a &#60;b&#62;&#38;&#34;&#39;", enc.encodeControlElementsTextToHTMLEntities("Peña <b>&\"'"));
        assertEquals("a&#241;o;#<", enc.stringToHtmlEntities("año;#<"));
        String typed = enc.avoidRiwebSeparatorsProblem(enc.encodeControlElementsTextToHTMLEntities("Ñ#SC#x;y|z"));
        assertEquals("&#209;&#35;SC&#35;x&#59;y&#124;z", typed);
        // A second pass of the separator step leaves the text unchanged.
        assertEquals(typed, enc.avoidRiwebSeparatorsProblem(typed));
    }

    @Test
    public void onlyWellFormedXmlBecomesADocument() {
        assertEquals("profile", enc.convertStringToDocument("<profile><acountName>A</acountName></profile>").getDocumentElement().getTagName());
        // Non-XML text and an unclosed tag both yield null rather than throwing.
        assertNull(enc.convertStringToDocument("no_webservice_available"));
        assertNull(enc.convertStringToDocument("<profile><acountName>A</profile>"));
    }
}
