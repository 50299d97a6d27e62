package send.FunctionsManager;

import com.fenlarel.routeassistant2.MainActivity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.TimeZone;

import gui.SettingsGridItem;
import offline.BufferStatus;
import plans.default_values.ControlValue;
import profiles.event.SystemEvent;
import send.gps.mock_gps.MockGPS;

/**
 * Values of the logged-in profile and of this device, shared by the whole app.
 *
 * The activity is reached through ControlValue.main, which MainActivity.onCreate sets once it has
 * registered itself: MainActivity.getInstance() would build a stray activity before that, and
 * the first call here comes from the top of onCreate. Once the activity is there, every
 * getInstance hands on its BufferStatus and the SystemEvent is made (its events keep the activity
 * they see when they are built).
 */
public class RM_Profile {

    private static RM_Profile singletonInstance;

    public String imei;
    public String acountName;
    public String ricoreName;
    public int profile = 0;
    public String timezone = TimeZone.getDefault().getID();
    public String rasSettingsActivated = "false";
    public String modeGPS = "standard";
    public String modeService;
    public String lastTrans = "";
    public boolean isPLanActive = false;
    public boolean callMonitoring = false;
    public boolean gettingSignal = false;

    public SystemEvent systemEvent;
    public BufferStatus bufferStatus;
    public ArrayList<SettingsGridItem> settingsGridItems = new ArrayList<SettingsGridItem>();
    private ArrayList<MockGPS> mockLocations = new ArrayList<MockGPS>();

    protected RM_Profile() {
    }

    public static RM_Profile getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new RM_Profile();
        }
        MainActivity main = ControlValue.main;
        if (main != null) {
            singletonInstance.bufferStatus = main.bufferStatus;
            if (singletonInstance.systemEvent == null) {
                singletonInstance.systemEvent = new SystemEvent();
            }
        }
        return singletonInstance;
    }

    public String getImei() {
        // A restored session builds its connections before loadStart has read the IMEI.
        if (imei == null)
            imei = complements.ScreensAndDevices.getInstance().getImei();
        return imei;
    }

    public String getAcountName() {
        return acountName;
    }

    public String getRicoreName() {
        return ricoreName;
    }

    /**
     * Called from the sending thread: the status dialog, when shown, is refreshed on the UI thread.
     */
    public void setLastTransaction(String lastTrans) {
        this.lastTrans = lastTrans;
        final MainActivity main = MainActivity.getInstance();
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (main.statusInfo != null) {
                    main.statusInfo.updateLastPackedSent();
                }
            }
        });
    }

    /**
     * The items of the settings grid (DialogsManager.showAlertDialog): the GPS settings and the
     * extended GPS settings. Filled again on every call, so a new activity adds no duplicates.
     */
    public void fillsettingsGridsItems() {
        settingsGridItems.clear();
        settingsGridItems.add(createGridItem("action_bt_config", "gps_manual_configuration", "GPS"));
        settingsGridItems.add(createGridItem("action_bt_done", "gps_manual_configuration_extended", "GPS extendido"));
    }

    private SettingsGridItem createGridItem(String iconId, String role, String label) {
        SettingsGridItem item = new SettingsGridItem();
        item.setIconId(iconId);
        item.setRole(role);
        item.setLabel(label);
        return item;
    }

    /**
     * Empty unless the profile has a mockGPS component; GPSEngine then uses the first point in
     * place of real fixes.
     */
    public ArrayList<MockGPS> getMockLocations() {
        return mockLocations;
    }

    /**
     * Reads &lt;mockGPS&gt;&lt;point&gt;&lt;lat&gt;9.93&lt;/lat&gt;&lt;lon&gt;-84.08&lt;/lon&gt;&lt;/point&gt;...&lt;/mockGPS&gt;,
     * one MockGPS per point element, in order.
     */
    public void createMockLocations(Element mockGPS) {
        mockLocations.clear();
        NodeList points = mockGPS.getChildNodes();
        for (int i = 0; i < points.getLength(); i++) {
            Node node = points.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element point = (Element) node;
                mockLocations.add(new MockGPS(
                        point.getElementsByTagName("lat").item(0).getTextContent().trim(),
                        point.getElementsByTagName("lon").item(0).getTextContent().trim()));
            }
        }
    }
}
