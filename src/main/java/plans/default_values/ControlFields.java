/*
 * Holds the control values of one plan location, keyed by control name, and turns edits into SQL
 * text. addCtrlData loads each value with a one-letter mode prefix. updateCtrl records a change
 * only for controls whose mode allows updates, appending a SET fragment and a log tuple. sendData
 * then queues an UPDATE and a matching log INSERT into the shared BufferPlan and clears both.
 * setCode must be called before updateCtrl and sendData, because codeLocation goes into the log
 * rows and the WHERE clause.
 */
package plans.default_values;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;
import complements.encoding.RM_Encoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import plans.BufferPlan;

import profiles.buttons.ButtonRA;
import profiles.buttons.ButtonState;
import profiles.modules.Module;
import profiles.wizards.Wizard;

import send.FunctionsManager.RM_Profile;

public class ControlFields {
    double longitude;
    double latitude;
    /**
     * Keys are control names without the mode prefix that addCtrlData strips.
     */
    HashMap<String,ControlValue> controlFields;
    BufferPlan bufferPlan;
    private SimpleDateFormat format;

    /**
     * Comma-separated SET assignments, newest first, each ending in a comma that queryUpdCtrl
     * later drops.
     */
    String queryUpdate;
    /**
     * Comma-separated VALUES tuples for the log insert, oldest first. updateCtrl fills this in the
     * same step as queryUpdate, so the two are empty or non-empty together.
     */
    String queryLog;
    ArrayList<String> updArray;

    String codeLocation;
    String titlePlan;
    public boolean isActive;

    boolean isdelete;

    MainActivity main;

    public ControlFields(MainActivity mainActivity,BufferPlan buffer, double lati, double longi,String title){
        controlFields = new HashMap<>();
        bufferPlan = buffer;
        latitude = lati;
        longitude = longi;
        // Local timestamp format used for the modified column of log rows.
        format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        titlePlan = title;
        main = mainActivity;
        updArray = new ArrayList<>();
        queryUpdate = "";
        queryLog="";
        isdelete = false;
    }

    public void addCtrlData(String controlName, String controlValue){
        // The first character is the mode and the rest is the key: "uSpeed" stores key "Speed" as
        // updatable. An empty name throws StringIndexOutOfBoundsException, and adding the same key
        // again replaces the earlier value.
        String modeUpd = String.valueOf(controlName.charAt(0));
        String tmpControlName = controlName.substring(1,controlName.length());

        ControlValue cValue = new ControlValue(controlValue,modeUpd);
        controlFields.put(tmpControlName,cValue);
    }

    public String getCtrlData(String pControlName){
        // Unknown names yield an empty string rather than null.
        String mvalue = "";
        ControlValue gValue = controlFields.get(pControlName);

        if(gValue != null)
            mvalue = gValue.getValue();

        return mvalue;
    }

    public void setCode(String lacationCode){
        codeLocation = lacationCode;
    }

    public void setLatitude(double lLatitude){
        latitude = lLatitude;
    }

    public void setLongitude(double lLongitude){
        longitude = lLongitude;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    /**
     * Location.distanceTo gives metres as a float, which is rounded to the nearest whole metre;
     * for example 152.6 becomes 153.
     */
    public int calculateDistance(Location myLocation){
        double distanceToPlan = 0;
        Location endLocation = new Location("destination");
        endLocation.setLatitude(latitude);
        endLocation.setLongitude(longitude);
        distanceToPlan = myLocation.distanceTo(endLocation);
        double distance = Math.round(distanceToPlan);

        return (int)distance;
    }

    private void deleteIt(boolean pDelete){
        isdelete = pDelete;
    }

    public void setTitlePlan(String titlePlan){
        this.titlePlan = titlePlan;
    }

    public String getTitlePlan(){
        String returnTitle = "";

        if(titlePlan != null)
            returnTitle = titlePlan;

        return returnTitle;
    }

    public void updateCtrl(String controlName, String controlValue){
        ControlValue cValue = controlFields.get(controlName);
        if(cValue!=null) {
            // Equal values are ignored, so an edit that changes nothing is never logged.
            if(!controlValue.equals(cValue.getValue())){
                String oldValue = cValue.getValue();
                // For controls that are not updatable, setValue returns "" and leaves the value
                // unchanged, so the check below fails and no SQL is recorded.
                String newValue = cValue.setValue(controlValue);

                Date nowDate = Calendar.getInstance().getTime();

                if(controlValue.equals(cValue.getValue())) {
                    // Each quoted literal goes through escapeSqlLiteral before it is concatenated.
                    String sqlImei = escapeSqlLiteral(RM_Profile.getInstance().getImei());
                    String sqlCode = escapeSqlLiteral(codeLocation);
                    String sqlOld = escapeSqlLiteral(oldValue);
                    String sqlNew = escapeSqlLiteral(newValue);
                    // A separating comma is needed only between tuples, so the first tuple starts
                    // without one.
                    if(!queryLog.isEmpty()){
                        queryLog = queryLog + " , ('"+ sqlImei+"' , '"+sqlCode + "', ";
                        queryLog = queryLog + " CURRENT_TIMESTAMP() , '"+format.format(nowDate)+"' , "+controlName+" , '"+sqlOld+"' , '"+sqlNew+"' )";
                    }
                    else {
                        queryLog = "('"+ sqlImei+"' , '"+sqlCode + "'";
                        queryLog = queryLog + ", CURRENT_TIMESTAMP() , '"+format.format(nowDate)+"' , "+controlName+" , '"+sqlOld+"' , '"+sqlNew+"' )";
                    }

                    controlFields.put(controlName,cValue);
                    // New assignments are prepended, so the string reads newest first and ends in
                    // " ,". For example, changing A then B gives "`uB` = 'x' ,`uA` = 'y' ,".
                    queryUpdate = "`u"+controlName +"` = '"+sqlNew +"' ,"+ queryUpdate;
                    updArray.add(controlName);
                }
            }
        }
    }

    public void saveDataValues(){

    }

    /**
     * Returns the raw SET fragment followed by the encoded log insert, and queues the UPDATE
     * before the log INSERT. When nothing has changed, it queues nothing and returns a fixed
     * message.
     */
    public String sendData(){
        String messageQuery = "";
        StringBuilder sb = new StringBuilder();

        if(!queryUpdate.isEmpty()){
            String updQuery = queryUpdCtrl(queryUpdate);
            sb.append(queryUpdate);
            bufferPlan.addBuffer(updQuery);
            queryUpdate = "";

            // The log tuples built alongside queryUpdate are flushed here, so queryLog is
            // non-empty whenever this runs.
            messageQuery = updateLog();
            sb.append(messageQuery);
            bufferPlan.addBuffer(messageQuery);
            queryLog = "";
        }
        else
            sb.append("El query se encuentra vacio.");

        return sb.toString();
    }

    String queryUpdCtrl(String query){
        // Drops the trailing comma left by updateCtrl; the space before it stays, and SQL ignores
        // it.
        String tmp = query.substring(0,query.length()-1);

        tmp = "UPDATE `ricore_"+ RM_Profile.getInstance().getRicoreName()+"`.`ras_dataControlDefault` SET "+
                "`userId` = '"+escapeSqlLiteral(RM_Profile.getInstance().getImei())+"' , "+tmp + " WHERE `LocationCode` = '"+escapeSqlLiteral(codeLocation)+"'";
        // The whole statement, not just its values, is converted to HTML entities before it is
        // buffered.
        tmp = RM_Encoder.getInstance().stringToHtmlEntities(tmp);

        return tmp;
    }

    private void createDialog(ButtonRA btnSelector,Wizard pWizard){
        String tmp = "visitTo"+titlePlan+"?";
    }

    /**
     * The distance is shown as given, followed by the meters label. Yes restarts the wizard at its
     * initial module; No cancels it through the wizard's first module.
     */
    public void createDialogChangePlan(String distance,ButtonRA btnSelector,Wizard pWizard){
        String tmp = "";

        String onWayVisi = RM_Decoder.getInstance().getStringFromResources(R.string.onWayVisi)+" ";
        String youAre = RM_Decoder.getInstance().getStringFromResources(R.string.youAre)+" ";
        String meters = RM_Decoder.getInstance().getStringFromResources(R.string.meters)+" ";
        String contPlan = RM_Decoder.getInstance().getStringFromResources(R.string.contPlan)+" ";

        tmp = onWayVisi+titlePlan+" "+ youAre+distance+" "+meters+"\n"+contPlan;

        String warning = RM_Decoder.getInstance().getStringFromResources(R.string.warning);
        String yes = RM_Decoder.getInstance().getStringFromResources(R.string.yes);
        String no = RM_Decoder.getInstance().getStringFromResources(R.string.no);

        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setTitle(warning)
                .setMessage(tmp)
                .setPositiveButton(yes,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich){
                        pWizard.nextModule(-1,pWizard.initialModule);
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich){
                        Module lmodule = pWizard.getModules().get(0);
                        lmodule.cancelWizard();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Records the choice in isActive. If the choice is false, it returns to the plan view and
     * clears the control data, and also resets the button when one is given. If the choice is
     * true, it starts the wizard at its initial module. The cast throws ClassCastException for a
     * ButtonRA that is not a ButtonState.
     */
    private void launchDialog(Wizard pWizard,boolean istrue,ButtonRA btnSelector){
        isActive = istrue;
        ButtonState selectPlan = (ButtonState) btnSelector;

        if(selectPlan != null){
            if(!istrue){
                selectPlan.inactiveStateForCancel(false);
                main.showPlan();
                main.setCtrlData(null);
            }
            else {
                pWizard.nextModule(-1,pWizard.initialModule);
            }
        }
        else {
            if(!istrue){
                main.showPlan();
                main.setCtrlData(null);
            }
            else {
                pWizard.nextModule(-1,pWizard.initialModule);
            }
        }
    }

    private String updateLog(){
        String mquery = "";

        // The column list fixes the order of each tuple built in updateCtrl: user, location code,
        // server time, local time, control id, old value, new value.
        mquery = "insert into `ricore_"+ RM_Profile.getInstance().getRicoreName()+"`.`ras_log_dataControlDefault` (userId,locationCode,insert_database,modified,controlid,oldData,newData) values ";

        mquery = mquery + queryLog;

        mquery = RM_Encoder.getInstance().stringToHtmlEntities(mquery);

        return mquery;
    }

    public boolean getIsDelete(){
        return isdelete;
    }

    /**
     * Doubles backslashes and single quotes, so "it's" becomes "it''s". Null stays null, and
     * string concatenation then inserts the text null.
     */
    private static String escapeSqlLiteral(String value){
        if(value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
