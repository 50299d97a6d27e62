/*
 * Holds one instance of each system event type, each built with a back-reference to this holder,
 * along with the current event codes for the GPS, job and login groups. When their flag is true,
 * the GPS and job code setters also persist system status.
 */
package profiles.event;

import com.fenlarel.routeassistant2.MainActivity;

import send.FunctionsManager.RM_Profile;

public class SystemEvent {

	private EventGpsOn eventGpsOn;
	private EventGpsOff eventGpsOff;
    private EventStartJob eventStartJob;
	private EventEndJob eventEndJob;
	private EventLogin eventLogin;
	private EventLogout eventLogout;
	private EventAutoOn eventAutoOn;
	private EventStatus eventStatus;
	private EventSystemAttribute eventSystemAttribute;
	
	private MainActivity main;

	private String eventCodeGps;
	private String eventCodeJob;
	private String eventCodeLog;

	public SystemEvent()
	{
		this.initEvent();
		eventCodeGps = "";
		eventCodeJob = "";
		eventCodeLog = "";
	}

	/**
	 * Runs from the constructor before the code fields are set to "", so those codes are still
	 * null while the event constructors run.
	 */
	private void initEvent()
	{
		eventGpsOn = new EventGpsOn(this);
		eventGpsOff = new EventGpsOff(this);
		eventStartJob = new EventStartJob(this);
		eventEndJob = new EventEndJob(this);
		eventLogin = new EventLogin(this);
		eventLogout = new EventLogout(this);
		eventAutoOn = new EventAutoOn(this);
		eventStatus = new EventStatus(this);
		eventSystemAttribute = new EventSystemAttribute(this);
	}
	
	public String getEventCodeGps() {
		return eventCodeGps;
	}

	/**
	 * Persists through RM_Profile's bufferStatus when state is true.
	 */
	public void setEventCodeGps(String eventCodeGps, boolean state) {
		this.eventCodeGps = eventCodeGps;
		if(state)
		{
            RM_Profile.getInstance().bufferStatus.saveSystemStatus();
		}
	}

	public String getEventCodeJob() {
		return eventCodeJob;
	}

	/**
	 * Persists through MainActivity's bufferStatus instead when state is true.
	 */
	public void setEventCodeJob(String eventCodeJob, boolean state) {
		this.eventCodeJob = eventCodeJob;
		if(state)
		{
            MainActivity.getInstance().bufferStatus.saveSystemStatus();
		}
	}

	public String getEventCodeLog() {
		return eventCodeLog;
	}

	/**
	 * The flag is ignored, so the log code is only kept in memory.
	 */
	public void setEventCodeLog(String eventCodeLog, boolean state) {
		this.eventCodeLog = eventCodeLog;
	}


	public EventGpsOn getEventGpsOn()
	{
		return eventGpsOn;
	}

	public EventGpsOff getEventGpsOff()
	{
		return eventGpsOff;
	}

	public EventStartJob getEventStartJob()
	{
		return eventStartJob;
	}

	public EventEndJob getEventEndJob()
	{
		return eventEndJob;
	}

	public EventLogin getEventLogin()
	{
		return eventLogin;
	}

	public EventLogout getEventLogout()
	{
		return eventLogout;
	}

	public EventAutoOn getEventAutoOn()
	{
		return eventAutoOn;
	}

	public EventStatus getEventStatus() {
		return eventStatus;
	}

	public EventSystemAttribute getEventSystemAttribute()
	{
		return eventSystemAttribute;
	}

}
