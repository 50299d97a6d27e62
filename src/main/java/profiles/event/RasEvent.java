/*
 * Represents one configurable route event read from an XML profile element and turns it into a
 * saved event record. setParameters fills in the id, wizard id, type, label, GPS options and
 * attribute list. initWizard then stamps the start time and either saves the event at once (wizard
 * id -1) or hands itself to the matching Wizard. correctTerminateWizard and cancelWizard finish or
 * abandon that wizard flow. createAlert holds the only saveEvent call: it stamps the end time,
 * encodes attribute values read from the activity's hMap, picks a location and passes everything
 * to RasEvents, while the event type decides whether the owning button is switched on with its
 * alarm or switched off.
 */
package profiles.event;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.encoding.RM_Encoder;

import debug.RmDebug;

import events.core.RasEvents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import profiles.buttons.ButtonRA;
import profiles.wizards.Wizard;

import routes.core.RasRoutes;

import send.FunctionsManager.GPSEngine;
import send.FunctionsManager.RM_Profile;
import send.FunctionsManager.gps_analysis.GPSAnalysis;
import send.gps.LocationRM;
import send.plot.BoxEventAndGPS;

@SuppressLint("SimpleDateFormat")

public class RasEvent extends EventCommon {

	private int idEvent;
	private String typeState;
	private String label;
	private int idWizard;
    /**
     * Pattern for the start and end stamps passed to saveEvent; the constructor pins it to GMT so
     * both stamps carry a zero offset whatever the device zone is.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
	private boolean isRequired = false;
	/**
	 * Set by initWizard and formatted by createAlert, so initWizard must run before any save or
	 * getTime() is called on null.
	 */
	private Date eventDateInit;
	private Date eventDateFinal;
	/**
	 * Attribute string rebuilt by setAttributesEvent on every save, then HTML-entity encoded
	 * before being sent.
	 */
	private String sEvents = "";
    /**
     * Attribute definitions parsed from the attributes element; each maps an attribute id to the
     * hMap control that holds its value.
     */
    private ArrayList<EventAttribute> parents;
    /**
     * These defaults stay unless the XML supplies gpsRequired or gpsAction.
     */
    public String gpsRequired = "optional";
    public String setGPSWithTime = "0";
    public String gpsAction = "none";
	/**
	 * Button that launched this event; its status, alarm and event code change with each save.
	 */
	private ButtonRA button;
	public Wizard linkedWizard;

	public RasEvent(ButtonRA button)
	{
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00")); // Changing Time zone
		this.button = button;
        // Starts with an empty list so getAttributes can append without a null check.
        setParents(new ArrayList<EventAttribute>());
	}


	/**
	 * Reads id, idWizard, type and label as required children: a missing tag makes item(0) null
	 * and throws NullPointerException, and a non-numeric id throws NumberFormatException. Only the
	 * first match of each tag, searched among all descendants, is used.
	 */
	public void setParameters(Element e)
	{
        idEvent = Integer.parseInt(e.getElementsByTagName("id").item(0).getTextContent());
        idWizard = Integer.parseInt(e.getElementsByTagName("idWizard").item(0).getTextContent());
        typeState = e.getElementsByTagName("type").item(0).getTextContent();
        label = e.getElementsByTagName("label").item(0).getTextContent();


        if(e.getElementsByTagName("gpsRequired").getLength() > 0)
        {
            this.gpsRequired = e.getElementsByTagName("gpsRequired").item(0).getTextContent();
            RmDebug.Log("RasEvent","Se ha cargado gpsRequired con un valor de " + gpsRequired + ", del evento: " + label);

        }

        if(e.getElementsByTagName("gpsAction").getLength() > 0)
        {
            this.gpsAction = e.getElementsByTagName("gpsAction").item(0).getTextContent();
            RmDebug.Log("RasEvent", "Se ha cargado gpsAction con un valor de " + gpsAction);
        }
		// Attributes are optional; without them the event saves with an empty attribute string.
		if(e.getElementsByTagName("attributes").item(0) != null)
		{
			getAttributes((Element) e.getElementsByTagName("attributes").item(0));
		}

	}

	/**
	 * Appends one EventAttribute per element child, skipping whitespace text and comments; the
	 * list is not cleared first, so parsing twice duplicates entries.
	 */
	public void getAttributes(Element attributes)
	{
		NodeList nodes = attributes.getChildNodes();

		for(int i=0; i < nodes.getLength(); i++)
		{
			Node child = nodes.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element attributeElement = (Element) child;
				EventAttribute attribute = new EventAttribute(attributeElement);
                getParents().add(attribute);
			}
		}
	}

	public int getIdEvent()
	{
		return idEvent;
	}

	public int getIdWizard()
	{
		return idWizard;
	}

	public String getTypeState()
	{
		return typeState;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean getIsRequired()
	{
		return isRequired;
	}

	/**
	 * Returns the saved record only on the direct path; the wizard path and a failed save both
	 * return null.
	 */
	public BoxEventAndGPS initWizard()
	{

		RmDebug.Log("ButtonAction","initWizard inicio el wizard");
		
		// Start stamp for both paths, so on the wizard path it covers the time spent inside the
		// wizard.
		eventDateInit = new Date();

		if(this.idWizard == -1) // it does not have wizard, just sends the event.
		{
			RmDebug.Log("ButtonAction","initWizard inicio el this.idWizard == -1 ");
			// just send event
			BoxEventAndGPS eventInserted = this.createAlert("");
			RmDebug.Log("ButtonAction","initWizard inicio el eventInserted es " + eventInserted);

            if(eventInserted != null)
            {
                Toast toast1 = Toast.makeText(getButton().main.getApplicationContext(), R.string.eventSent, Toast.LENGTH_LONG);
                toast1.show();

                RmDebug.Log("ButtonAction","initWizard inicio el eventInserted es 22222222" + eventInserted);

            // isolated and start events switch the button on and start its alarm; any other type
            // switches it off.
            if(typeState.equals("isolated") || typeState.equals("start")){
                this.button.setStatusOn();
                this.button.startAlarmMovi();
            }else{
                this.button.setStatusOff("");
              }

            }

			return eventInserted;
		}
		else
		{
			// Looks the wizard up by database id in the activity's list and passes this event to
			// it.
			Wizard wiz = getWizardByIdDb(this.idWizard);
			wiz.initWizard(this);
		}
		return null;
	}

	/**
	 * Linear search returning the first wizard whose getIdDb matches, or null when none does.
	 */
	private Wizard getWizardByIdDb(int idW)
	{
		for(int i=0;i<this.button.main.getWizards().size(); i++)
		{
			if(this.button.main.getWizards().get(i).getIdDb() == idW)
			{
				return this.button.main.getWizards().get(i);
			}
		}
		return null;
	}

	/**
	 * Saves the event with the wizard's state code placed before the attribute string, updates the
	 * button by event type, persists system status and resets wizard.activeWizard to "unstarted".
	 * Any exception from encoding or saving is printed and swallowed, so the toast is skipped and
	 * the caller sees no error.
	 */
	public void correctTerminateWizard(String stateCode, Wizard wizard)
	{
		try
		{
			createAlert(RM_Encoder.getInstance().stringToHtmlEntities(stateCode));

			if(typeState.equals("isolated") || typeState.equals("start")){
                this.button.setStatusOn();
                this.button.startAlarmMovi();

                MainActivity.getInstance().bufferStatus.saveSystemStatus();

                wizard.activeWizard = "unstarted";
			}else{
                this.button.setStatusOff("");
                MainActivity.getInstance().bufferStatus.saveSystemStatus();

                wizard.activeWizard = "unstarted";
            }

			Toast toast1 =
					Toast.makeText(getButton().main.getApplicationContext(),
							R.string.eventSent, Toast.LENGTH_SHORT);
			toast1.show();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Abandons the wizard without saving; automaticState is false for isolated and start events
	 * and true otherwise, and is handed to the button's inactiveStateForCancel.
	 */
	public void cancelWizard(Wizard wizard)
	{
        boolean automaticState = true;
        if(this.typeState.equals("isolated") || this.typeState.equals("start"))
        {
            automaticState = false;
        }
        wizard.activeWizard = "running";
        this.button.inactiveStateForCancel(automaticState);
	}

	/**
	 * A non-null result from saveEvent also copies eventCode onto the button.
	 */
	private BoxEventAndGPS createAlert(String codeState)
	{
		eventDateFinal = new Date();
		setAttributesEvent();

		try{
            if(!sEvents.equals(""))
            {
                sEvents = RM_Encoder.getInstance().stringToHtmlEntities(sEvents);
            }
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		String initDate = format.format(eventDateInit.getTime());
		String endDate = format.format(eventDateFinal.getTime());

        // With a non-empty mock list a mock location is used; with an empty list the last best
        // analysed point; with no list that point, falling back to fakeLocation("96"). If this
        // still yields null or throws, fakeLocation("99") is tried last.
        LocationRM mLocation = null;

        if(RM_Profile.getInstance().getMockLocations() != null)
        {
            if(RM_Profile.getInstance().getMockLocations().size() >0)
            {
                mLocation = GPSEngine.getInstance().mockLocation("96");
            }else{

                try{
                    mLocation = GPSAnalysis.getInstance().lastBestPoint;

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            try {

                mLocation = GPSAnalysis.getInstance().lastBestPoint;
                if(mLocation == null){
                    mLocation = GPSEngine.getInstance().fakeLocation("96");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(mLocation == null){
            mLocation = GPSEngine.getInstance().fakeLocation("99");
        }

        String stringGpsPoint = RasRoutes.getInstance().createString(mLocation).getGpsData();
        RmDebug.Log("MINOR8 RasEvent","String gps point generated at event: " + stringGpsPoint);

        // replaceFirst drops one leading #SC# marker: ignoring the entity encoding above,
        // codeState "" with attributes 5="a" and 12="b" turns "#SC#005#EQ#a#SC#0012#EQ#b" into
        // "005#EQ#a#SC#0012#EQ#b".
        BoxEventAndGPS eventInserted = RasEvents.getInstance().saveEvent(idEvent + "" , typeState, (codeState + sEvents).replaceFirst("^#SC#", ""), initDate, endDate, this, stringGpsPoint);

        if(eventInserted != null)
        {
            this.getButton().setEventCode(eventCode);
        }

		return eventInserted;

	}

	/**
	 * Builds one #SC#00<attributeId>#EQ#<value> segment per attribute in list order, reading each
	 * value from hMap by its control id; a null value is concatenated as the text null.
	 */
	private void setAttributesEvent()
	{
		sEvents = "";
		for(int i=0; i< this.getParents().size(); i++)
		{
            sEvents = sEvents + "#SC#" + "00" +   this.getParents().get(i).getIdAttribute() + "#EQ#" + this.button.main.hMap.getStringHashMap(this.getParents().get(i).getIdControlAttr());
		}

	}

	/**
	 * Returns true as soon as a required attribute has no value in hMap, so true means something
	 * is still missing. It returns false when every required attribute has a value or none is
	 * required.
	 */
	public boolean checkChildRequired()
	{
        boolean required = false;
		for(int i=0; i< this.getParents().size(); i++)
		{
            if(this.getParents().get(i).required)
            {
                Object val = this.button.main.hMap.getStringHashMap(this.getParents().get(i).getIdControlAttr());
                if(val == null)
                {
                    required = true;
                    return required;
                }
			}
		}

		RmDebug.Log("ButtonAction","Ha logrado pasar hasta aqui......checkChildRequired en RasEvent con resultado: " + required);

        return required;
	}


    public ArrayList<EventAttribute> getParents() {
        return parents;
    }

    public void setParents(ArrayList<EventAttribute> parents) {
        this.parents = parents;
    }

    public ButtonRA getButton() {
        return button;
    }


	/**
	 * Inner, non-static class, so each instance is tied to its RasEvent; one entry per configured
	 * attribute.
	 */
	public class EventAttribute
    {
        private Integer idAttribute;
        private Integer idControlAttr;
        private String nameAttr;
        public boolean required;

        public EventAttribute(Element xml)
        {
            setParameters(xml);
        }

        /**
         * Leaves idControlAttr null, unlike the XML constructor.
         */
        public EventAttribute(Integer idAt, String nameAt, boolean required)
        {
            this.idAttribute = idAt;
            this.nameAttr = nameAt;
            this.required = required;
        }

        /**
         * Reads idControl, attributeId, attributeName and required from the first matching
         * descendants. Nothing is set unless the element has at least one element child, and each
         * further element child repeats the same reads. required is true only for the exact text
         * "true".
         */
        public void setParameters(Element xml)
        {
            NodeList nodes = xml.getChildNodes();

            for(int i=0; i < nodes.getLength(); i++)
            {
                Node child = nodes.item(i);
                if(child.getNodeType() == Node.ELEMENT_NODE)
                {
                    this.setIdControlAttr(Integer.parseInt(xml.getElementsByTagName("idControl").item(0).getTextContent()));
                    this.setIdAttribute(Integer.parseInt(xml.getElementsByTagName("attributeId").item(0).getTextContent()));
                    this.setNameAttr(xml.getElementsByTagName("attributeName").item(0).getTextContent());

                    if((xml.getElementsByTagName("required").item(0).getTextContent()).equals("true"))
                        this.required = true;
                    else
                        this.required = false;
                }
            }
        }

        public Integer getIdAttribute() {
            return idAttribute;
        }

        public void setIdAttribute(Integer idAttribute) {
            this.idAttribute = idAttribute;
        }

        public String getNameAttr() {
            return nameAttr;
        }

        public void setNameAttr(String nameAttr) {
            this.nameAttr = nameAttr;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public Integer getIdControlAttr() {
            return idControlAttr;
        }

        public void setIdControlAttr(Integer idControlAttr) {
            this.idControlAttr = idControlAttr;
        }
    }
}
