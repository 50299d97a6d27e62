/*
 * Holds four text fields with matching getters and setters, so a caller fills a row one property
 * at a time and reads back exactly what it set.
 */
package offline.ras_settings.core;

/**
 * One row of ras_settings: a property's name, value, type and category.
 */
public class RasSettingItem {

    /**
     * Each field stays null until its setter runs, and no setter checks or converts its argument,
     * so the value stays text whatever the type says.
     */
    private String propertyName;
    private String propertyValue;
    private String propertyType;
    private String propertyCategory;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getPropertyCategory() {
        return propertyCategory;
    }

    public void setPropertyCategory(String propertyCategory) {
        this.propertyCategory = propertyCategory;
    }
}
