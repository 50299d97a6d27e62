package gui;

import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

/**
 * This class is used to to put data in the view of
 * specific pages on the app.
 */
public class SettingsGridItem {
    /**
     * Example:
     * action_bt_login
     * action_bt_config
     * action_bt_done
     * in this case
     * R.drawable = "action_bt_login"
     * R.drawable = "action_bt_config"
     * R.drawable = "action_bt_done"
     */
    private String iconId = "";
    /**
     * The role to perform on the page
     */
    private String role = "";
    
    /**
     * The label of the image
     */
    private String label = "";

    /**
     * Gets the icon code
     * @return a String identifier (code) of the view
     */
    public String getIconId() {
        return iconId;
    }

    /**
     * @return a String identifier (role) of the view
     */
    public String getRole() {
        return role;
    }

    /**
     * Fields start as empty strings and hold whatever these setters pass, including null.
     */
    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setRole(String role) {
        this.role = role;
    }
    
    /**
     * This looks up iconId by name among the drawables and returns -1 if the lookup throws, so
     * callers receive -1 rather than an exception.
     */
    public int getIconNumericId() 
    {
		int resource_id = -1;
		try {
			resource_id = RM_Decoder.getInstance().getResId(iconId, R.drawable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resource_id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
