/*
 * Saves and restores the main activity's session as one #SC#-separated string kept by RasProfiles.
 * That string holds the login, start and stop dates, status message, user, last transaction,
 * active state buttons, system event codes and login password. saveSystemStatus writes nine fields
 * in a fixed order and restoreStatusButtons reads them back by the same positions, so the two must
 * change together. Button states are encoded as idEvent#EQ#eventCode pairs joined by #S#, and the
 * three system event codes as a #S#-joined triple.
 */
package offline;

import com.fenlarel.routeassistant2.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import offline.ras_profiles.core.RasProfiles;

import profiles.buttons.ButtonRA;
import profiles.buttons.ButtonState;
import profiles.grouptabs.GroupTab;

import send.FunctionsManager.RM_Profile;

public class BufferStatus
{
	private File striBuffStat;
	private MainActivity main;

	public BufferStatus(MainActivity main)
	{
		this.main = main;

		File dir = new File(this.main.getCacheDir() + "/Android/rmsys");
		dir.mkdirs();
		striBuffStat = new File(dir, "fileSysStat.txt");				

		// Construction also resets the activity's buttStat list to a new empty list.
		this.main.buttStat = new ArrayList <ButtonState> ();
	}

	public void restoreStatusButtons()
	{
		try {			
			String profileStatus = RasProfiles.getInstance().getProfileStatus();

			if(profileStatus!=null && !profileStatus.equals("")){
				// Splits of the status saved.
				String [] sepStatusSaved = profileStatus.split("#SC#", -1);			
				String dateLoginSaved = sepStatusSaved[0];

				if(dateLoginSaved!=null){

					// A non-numeric field 0 throws, and the outer catch abandons the rest of the
					// restore, keeping any fields already set.
					main.loginDate = new Date(Long.parseLong(sepStatusSaved[0]));
					if(!sepStatusSaved[1].equals("")){
						main.startFunctionDate = new Date(Long.parseLong(sepStatusSaved[1]));
					}

					if(!sepStatusSaved[2].equals("")){
						main.stopFunctionDate = new Date(Long.parseLong(sepStatusSaved[2]));
					}

					main.msgStatus = sepStatusSaved[3]+"";
					main.loginn.setUser(sepStatusSaved[4]+"");
					RM_Profile.getInstance().lastTrans = sepStatusSaved[5]+"";
					updateStatusButton(sepStatusSaved[6]+"");
					updateSystemEvent(sepStatusSaved[7]+"");
					// An empty password field leaves the current password unchanged.
					if(!sepStatusSaved[8].equals("")){
						main.loginn.setPass(sepStatusSaved[8]+"");
					}
				}else{
					MainActivity.getInstance().finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void saveSystemStatus(){
		if(main.loginDate!=null){

			// The order in which fields are appended here defines the indices read back in
			// restoreStatusButtons.
			String status = main.loginDate.getTime()+"#SC#";

			//Can be null because the system start the functions when it starts.
			if(main.startFunctionDate!=null){
				status+=main.startFunctionDate.getTime()+"#SC#";
			}else{
				status+="#SC#";
			}

			// It can be null in case that it starts.
			if(main.stopFunctionDate!=null){
				status+=main.stopFunctionDate.getTime()+"#SC#";
			}else{
				status+="#SC#";
			}

			// A null message, user, transaction or password is concatenated as the text null and
			// is restored as that text.
			status += main.msgStatus+"#SC#";

			status+=main.loginn.getUser()+"#SC#"; // user.

			status+=RM_Profile.getInstance().lastTrans+"#SC#"; // last transaction.
			status+=getStatusButtons()+"#SC#";// get buttons
			status+=getStatusSystemEvent()+"#SC#"; // events
			status+=main.loginn.getPass()+"#SC#"; // pass of login.
			RasProfiles.getInstance().saveProfileState(status);

		}else{
			// Without a login date nothing is saved and the activity is finished.
			MainActivity.getInstance().finish();
		}	
	}

	//get the status of all the buttons. 
	private String getStatusButtons(){
		ArrayList<GroupTab> groupTabs = MainActivity.getInstance().groupTabs;
		int count = 0;
		String status = "";

		for(int i = 0; i<groupTabs.size();++i){
			ArrayList<ButtonRA> buttons = groupTabs.get(i).getButtons();
			for(int j=0; j<buttons.size();++j){
				ButtonRA button = buttons.get(j);

				if(button instanceof ButtonState){
					ButtonState buttonState = (ButtonState)button;

					if(buttonState.isActive()){
						// count keeps a separator from leading the string. Active buttons with ids
						// 12 and 15 and codes ON and OFF give "12#EQ#ON#S#15#EQ#OFF", and no
						// active buttons give an empty string.
						if(count>0){
							status+="#S#";
						}
						status += buttonState.getRasEventOn().getIdEvent()+"#EQ#"+buttonState.getEventCode();
						count++;
					}
				}
			}		
		}
		return status;
	}

	// Get the status of system events, separated by #S#.
	private String getStatusSystemEvent(){
		// The order GPS, job, log must match the indices used in updateSystemEvent.
		String results = RM_Profile.getInstance().systemEvent.getEventCodeGps()+"#S#" +
				RM_Profile.getInstance().systemEvent.getEventCodeJob()+"#S#" +
				RM_Profile.getInstance().systemEvent.getEventCodeLog();

		return results;
	}

	//Update the button to the last update
	private void updateStatusButton(String statuses){
		// Without a limit, an empty statuses string still yields one element, whose split gives a
		// single piece holding an empty id.
		String [] elements = statuses.split("#S#");

		ArrayList<GroupTab>groupTabs = MainActivity.getInstance().groupTabs;

		for(int i=0;i<elements.length;++i){
			String [] singleStatus = elements[i].split("#EQ#", -1);

			for(int j = 0;j<groupTabs.size();++j){

				ArrayList<ButtonRA> buttons = groupTabs.get(j).getButtons();
				for(int k = 0; k<buttons.size();++k){

					ButtonRA button = buttons.get(k);

					if(button instanceof ButtonState){
						ButtonState buttonState = (ButtonState)button;

						String idEvent = ""+buttonState.getRasEventOn().getIdEvent();
						String idEventReceive = singleStatus[0];

						// Every state button whose event id text matches is updated, so buttons
						// sharing an id all receive the same code. Each saved pair is checked
						// against all tabs and all their buttons.
						if(idEvent.equals(idEventReceive)){
							buttonState.changeState(singleStatus[1]);
						}
					}
				}
			}
		}
	}

	//Update the system event codes
	private void updateSystemEvent(String statuses){
		// Limit -1 keeps trailing empty codes. Fewer than three elements throws an index
		// exception, which the catch in restoreStatusButtons handles.
		String [] elements = statuses.split("#S#", -1);
		RM_Profile.getInstance().systemEvent.setEventCodeGps(elements[0],false);
		RM_Profile.getInstance().systemEvent.setEventCodeJob(elements[1],false);
		RM_Profile.getInstance().systemEvent.setEventCodeLog(elements[2],false);
	}

	public void deleteStatusCache()
	{
		try {
			File cacheDir = main.getCacheDir();
			// The buffer file is deleted only when the cache directory exists and is a directory.
			if( cacheDir != null && cacheDir.isDirectory()) {
				striBuffStat.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes its status string to the status buffer file, truncating it first.
	 */
	class WriteStatusFile extends Thread{
		String status;
		public WriteStatusFile (String status){
			this.status = status;
		}
		public void run(){
			try {
				FileOutputStream fOut = new FileOutputStream(striBuffStat);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				myOutWriter.write(status);

				myOutWriter.flush();
				myOutWriter.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}		
		}
	}
}
