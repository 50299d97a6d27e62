/*
 * Downloads the plan rows for the device's vehicle from a remote MySQL database over the SSH
 * connection held by MainActivity. The AsyncTask wrapper hands the work to RasThreadsManager. The
 * worker opens the connection, builds the query from the profile's ricore schema and IMEI, reads
 * each row and closes the connection.
 */
package online;

import android.os.AsyncTask;

import com.fenlarel.routeassistant2.MainActivity;

import java.sql.ResultSet;
import java.sql.SQLException;

import online.connections.ConnectionMySqlSsh;

import send.FunctionsManager.RM_Profile;

import threads.RasThreadsManager;

public class RM_OnlineSystem {

	private MainActivity rmSqliteContext;
	private ConnectionMySqlSsh rmSshConnection;
	
	/**
	 * Needs MainActivity.getInstance() to be set and a ConnectionMySqlSsh at connection index 2; a
	 * null instance makes construction throw.
	 */
	public RM_OnlineSystem() {
		rmSqliteContext = MainActivity.getInstance();
		rmSshConnection = (ConnectionMySqlSsh) rmSqliteContext.getConns().get(2);
	}
	
	public void downloadPlansToRmSQliteInAsyncTask(){
		AsyncTask<Integer, Integer, Boolean> asyncTaskDownload = new AsyncTask<Integer, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					if(params == null) return false;
					downloadPlansToRmSQLite();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
			}
		};
		RasThreadsManager.getInstance().executeRasThread(asyncTaskDownload);
   }
	
	private void downloadPlansToRmSQLite(){
		// When createConnectionSSH returns false, nothing is queried or closed.
		if(rmSshConnection.createConnectionSSH()){
			
			String schema = quoteIdentifier("ricore_" + RM_Profile.getInstance().getRicoreName());
			String imei = quoteLiteral(String.valueOf(RM_Profile.getInstance().getImei()));
			
			// The query splits LocationName at its first ':', so 'Store A:L12' gives locationName
			// 'Store A' and codeLocation 'L12' (up to 100 characters), which must match lo.CODE.
			// It keeps details for the vehicle whose IMEICode equals the device IMEI that are
			// neither deleted nor executed, at 'Real' locations without 'XTD'. Rows are sorted by
			// plan date plus arrival window, then by sequence.
			String query = "select "
					+ "vp.idPlan as idplan, "
					+ "vp.vehicle as objectName, "
					+ "LEFT(vpd.LocationName,POSITION(':' IN vpd.LocationName)-1) as locationName, "
					+ "MID(vpd.LocationName, POSITION(':' IN vpd.LocationName)+1,100) as codeLocation, "
					+ "vpd.idPlanDetail as idPlanDetail, "
					+ "lo.latitude, "
					+ "lo.longitude, "
					+ "CONCAT(DATE_FORMAT(vp.date,'%d-%m-%Y'),'   ' ,ped.arrivalTimeWindow, ' - ',ped.lastTimeWindow) as datetime, "
					+ "ped.description as description, "
					+ "CONCAT(vp.date,' ',ped.arrivalTimeWindow) as datetimesort, "
					+ "lo.District as distrito, "
					+ "lo.County as canton, "
					+ "lo.StateProvince as provincia, "
					+ "vpd.sequence as ordered "
					+ "from "
					+ schema
					+ ".vehicleplan vp, "
					+ schema
					+ ".planExtendedDetails ped, "
					+ schema
					+ ".location lo, "
					+ schema
					+ ".vehicleplandetailed vpd "
					+ "where "
					+ "vp.vehicle = (select ObjectName from "
					+ schema
					+ ".securityobjecttable "
					+ "where IMEICode = "
					+ imei
					+ ") and "
					+ "vp.idPlan = vpd.fkVehiclePlan  and "
					+ "vpd.idPlanDetail = ped.fkVehiclePlanDetailed and "
					+ "lo.CODE = MID(vpd.LocationName,POSITION(':' IN vpd.LocationName)+1,100) and lo.Location not like '%XTD%' and lo.Category = 'Real' and "
					+ "ped.deleteTime is null and ped.executedTime is null "
					+ "group by vpd.idPlanDetail order by datetimesort, vpd.sequence";
			
			ResultSet resultSet = rmSshConnection.querySelect(query);
			
			// A null result set skips the row loop but still reaches closeConnection below.
			if(resultSet != null){
				try {
					while(resultSet.next()){
						String idplan = resultSet.getString("idplan");
						String objectName = resultSet.getString("objectName");
						String locationName = resultSet.getString("locationName");
						String codeLocation = resultSet.getString("codeLocation");
						String idPlanDetail = resultSet.getString("idPlanDetail");
						String latitude = resultSet.getString("latitude");
						String longitude = resultSet.getString("longitude");
						String datetime = resultSet.getString("datetime");
						String description = resultSet.getString("description");
						String datetimesort = resultSet.getString("datetimesort");
						String distrito = resultSet.getString("distrito");
						String canton = resultSet.getString("canton");
						String provincia = resultSet.getString("provincia");
						String ordered = resultSet.getString("ordered");
						
						
					}
				} catch (SQLException e) {
					// On SQLException the connection is closed here and again after the try block.
					rmSshConnection.closeConnection();
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			rmSshConnection.closeConnection();
		}
	}
	
	/**
	 * Wraps the name in backticks and doubles any backtick inside, so ricore_a`b becomes
	 * `ricore_a``b`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	
	/**
	 * Doubles backslashes first, then single quotes, and wraps the result in single quotes, so a'b
	 * becomes 'a''b' and a\b becomes 'a\\b'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
