/*
 * Queues route strings in a local SQLite cache and keeps a background sender working on it,
 * passing progress and the last sent transaction to the main activity. The constructor opens the
 * cache and starts a sender at once. addBuffer starts a new sender only when none exists or the
 * last one has stopped.
 */
package plans;

import com.fenlarel.routeassistant2.MainActivity;

import threads.RasThreadsManager;

public class BufferPlan {
	private DBPlanAdapter dbHelper;
	private SendBufferPlanThread sendBufferThread;
	private MainActivity main;
	
	public BufferPlan(){
		main = MainActivity.getInstance();
		dbHelper = new DBPlanAdapter();
		dbHelper.open();	
		sendBuffer();
	}
	private void sendBuffer() {
		sendBufferThread = new SendBufferPlanThread(new InterfacePlan() {
			@Override
			public void onProgressUpdate(Integer progress) {
				main.changeInfoBufferPlan(progress);
			}
			@Override
			public void onCancel() {}
			@Override
			public void onFinish(String result) {}
			@Override
			public void updateLastTrans(String last) {
				main.setLastTransactionPlan(last);
				main.statusInfo.updateLastPackedPlanSent();
			}
			@Override
			public void onInit() {}
		}, dbHelper);
		// onPreExecute is called by hand before the thread manager runs the thread.
		sendBufferThread.onPreExecute();
		RasThreadsManager.getInstance().executeRasThread(sendBufferThread);
	}
	synchronized public void addBuffer(String route) {
		dbHelper.addCache(route);
		// Synchronized so two concurrent adds cannot both see a stopped sender and start two.
		if(sendBufferThread == null || !sendBufferThread.runSendBuffer){
			sendBuffer();
		}
	}
	public void stopThread() {
		if(sendBufferThread != null) {
			// Clearing this flag lets a later addBuffer start a fresh sender.
			sendBufferThread.runSendBuffer = false;
			sendBufferThread.onCancelled();
			sendBufferThread.cancel(true);
		}
	}
}
