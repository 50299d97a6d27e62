/*
 * Holds one alarm, mirroring a table row in its string fields, plus the runtime flags isPlaying
 * and actiAlarmTime that RasAlarm checks.
 */
package alarm;

public class RasAlarmObject {
	
	private String id;
	private String date;
	private String lastCurrentTimeStored;
	private String lastCurrentTimeStoredFunctions;
	private String eventId;
	/**
	 * Public and written directly by RasAlarm; true marks the alarm as due to sound.
	 */
	public boolean isPlaying  = false;
	/**
	 * RasAlarm only considers an alarm whose value here equals 1.
	 */
	private int actiAlarmTime;
	private int alarmTime;
	
	public String getId() {
		return id;
	}
	public String getDate() {
		return date;
	}
	public String getLastCurrentTimeStored() {
		return lastCurrentTimeStored;
	}
	public String getLastCurrentTimeStoredFunctions() {
		return lastCurrentTimeStoredFunctions;
	}
	public String getEventId() {
		return eventId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setLastCurrentTimeStored(String lastCurrentTimeStored) {
		this.lastCurrentTimeStored = lastCurrentTimeStored;
	}
	public void setLastCurrentTimeStoredFunctions(
			String lastCurrentTimeStoredFunctions) {
		this.lastCurrentTimeStoredFunctions = lastCurrentTimeStoredFunctions;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public int getActiAlarmTime() {
		return actiAlarmTime;
	}
	public void setActiAlarmTime(int activateAlarmTime) {
		this.actiAlarmTime = activateAlarmTime;
	}
	public void setAlarmTime(int alarmTime) {
		this.alarmTime = alarmTime;
	}
	public int getAlarmTime() {
		return alarmTime;
	}
	
	
}
