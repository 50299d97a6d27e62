/*
 * Callbacks that a plan sender uses for lifecycle, progress and last-transaction updates.
 */
package plans;

public interface InterfacePlan {
	public void onInit();
	public void onCancel();
	public void onFinish(String result);
	public void onProgressUpdate(Integer progress);
	public void updateLastTrans(String last);
}
