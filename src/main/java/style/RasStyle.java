/*
 * Holds one shared set of UI colours that setParameter fills from a style element and clear resets
 * to the defaults. getInstance creates the instance lazily, without locking, and each setParameter
 * call starts from clear, so values from an earlier style never carry over.
 */
package style;

import org.w3c.dom.Element;

/**
 * Colours of the profile's &lt;style&gt; element, as text for Color.parseColor:
 * &lt;style&gt;&lt;backgroundapp&gt;#303030&lt;/backgroundapp&gt;&lt;startColorButton&gt;..&lt;/startColorButton&gt;
 * &lt;endColorButton&gt;..&lt;/endColorButton&gt;&lt;textButtonColor&gt;..&lt;/textButtonColor&gt;
 * &lt;subtitleColor&gt;..&lt;/subtitleColor&gt;&lt;printSubTitle&gt;true|false&lt;/printSubTitle&gt;&lt;/style&gt;.
 * A tag left out keeps its default, and without a style the defaults apply.
 */
public class RasStyle {

    private static RasStyle singletonInstance;

    /**
     * True only between a setParameter call and the next clear.
     */
    private boolean withStyle;
    private boolean printSubTitle;
    private String backgroundapp;
    private String startColorButton;
    private String endColorButton;
    private String textButtonColor;
    private String subtitleColor;

    protected RasStyle() {
        clear();
    }

    public static RasStyle getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new RasStyle();
        }
        return singletonInstance;
    }

    public void setParameter(Element style) {
        clear();
        // Set even when the element holds none of the tags, so an empty style still counts as
        // styled, with all defaults.
        withStyle = true;
        backgroundapp = read(style, "backgroundapp", backgroundapp);
        startColorButton = read(style, "startColorButton", startColorButton);
        endColorButton = read(style, "endColorButton", endColorButton);
        textButtonColor = read(style, "textButtonColor", textButtonColor);
        subtitleColor = read(style, "subtitleColor", subtitleColor);
        // Only the exact text "true" after trimming keeps the subtitle: "TRUE" or "yes" turns it
        // off, while a missing tag keeps it on.
        printSubTitle = read(style, "printSubTitle", "true").equals("true");
    }

    private String read(Element style, String tag, String defaultValue) {
        // Only the first matching element anywhere below style counts, nested ones included; its
        // text is trimmed, so " #303030 " becomes "#303030".
        if (style.getElementsByTagName(tag).item(0) == null) {
            return defaultValue;
        }
        return style.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Back to the look of a profile without style. */
    public void clear() {
        withStyle = false;
        printSubTitle = true;
        backgroundapp = "#808080";
        startColorButton = "#4F81BD";
        endColorButton = "#1F3A60";
        textButtonColor = "#FFFFFF";
        subtitleColor = "#39689e";
    }

    public boolean isWithStyle() {
        return withStyle;
    }

    public boolean printSubTitle() {
        return printSubTitle;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public String getBackgroundapp() {
        return backgroundapp;
    }

    public String getStartColorButton() {
        return startColorButton;
    }

    public String getEndColorButton() {
        return endColorButton;
    }

    public String getTextButtonColor() {
        return textButtonColor;
    }
}
