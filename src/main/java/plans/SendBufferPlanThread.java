/*
 * Sends a local queue of pending plan requests to the web service in the background and reports
 * each pass to an InterfacePlan listener. Each pass takes the first cached row and sends its
 * stored request path. The row is deleted only when the reply is OK, so a failed request stays
 * first and is retried on the next pass. Passes repeat every five seconds until the queue is empty
 * or runSendBuffer turns false.
 */
package plans;

import android.database.Cursor;
import android.os.AsyncTask;

import com.fenlarel.routeassistant2.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import online.connections.ConnectionMySqlSsh;
import online.connections.web_services.ConnectionWebService;

import send.gps.DataPack;

public class SendBufferPlanThread extends AsyncTask<Integer, DataPack, String> {
	
	/**
	 * Set to true when the task starts. Setting it to false from outside stops the loop after the
	 * current pass and its pause.
	 */
	public boolean runSendBuffer;
	private InterfacePlan asyncTaskListener;
	private Date lastTrans;
	private DataPack data;
	private int countCache;
	private DBPlanAdapter dbHelper;
	private ConnectionMySqlSsh conn;
	private SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	MainActivity main;

	public SendBufferPlanThread(InterfacePlan listener, DBPlanAdapter DB) {
		this.asyncTaskListener = listener;
		this.dbHelper = DB;
		this.data = new DataPack();
		this.main = MainActivity.getInstance();
		runSendBuffer = false;		
	}

    @Override
    protected String doInBackground(Integer... params) {
    	runSendBuffer = true;
    	sendData();
    	// After sendData returns, one last update carries countCache as the progress value.
    	data.avance = countCache;
        publishProgress(data);
        return null;
    }

	@Override
	protected void onCancelled() {
		runSendBuffer = false;
		asyncTaskListener.onCancel();
	}

    @Override
    protected void onPreExecute() {
    	asyncTaskListener.onInit();
    }
 
    @Override
    protected void onProgressUpdate(DataPack... values) {
    	asyncTaskListener.onProgressUpdate(values[0].avance);
    	asyncTaskListener.updateLastTrans(values[0].date);
    }
 
    @Override
    protected void onPostExecute(String result) {
    	asyncTaskListener.onFinish(result); 
    }

	private void sendData() {
		String res = "";
		while (runSendBuffer) {
			// Only the first row is handled per pass. Column 0 is the id used for deletion, and
			// column 1 is the request path.
			Cursor c = dbHelper.query(1);
			
			if(c.getCount() > 0){
				c.moveToFirst();
				res = "";
				res = ConnectionWebService.getInstance().sendGetRequest(c.getString(1));

				boolean internetFail = ("".equals(res));
				boolean resultFail =("null".equals(res));
				boolean servicesFail =(res == null);
				boolean webserviceFail =("no_webservice_available".equals(res));

				if( (!internetFail) && (!resultFail) && (!servicesFail) && (!webserviceFail) ){//comprobacion de la subida de los planes
					if(res.equals("OK")){
						dbHelper.deleteCache(" ("+c.getInt(0)+") ");
					}
				}
				c.moveToNext();
			}else{
				runSendBuffer = false;
			}
			c.close();
			
			// The time is published even when nothing was sent, so the listener always sees the
			// latest attempt.
			lastTrans = new Date();
			data.date = format.format(lastTrans);
			publishProgress(data);
			try {
				// The pause also follows the pass that finds the queue empty, so the task ends
				// about five seconds after that check.
				java.lang.Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();				
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		// Once the loop stops, onCancelled is called directly, so the listener gets onCancel
		// before onPostExecute delivers onFinish.
		onCancelled();
	}
}
