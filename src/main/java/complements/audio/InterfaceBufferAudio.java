/*
 * Callbacks that report an operation's start, percentage progress, cancellation and finish with a
 * reason.
 */
package complements.audio;

public interface InterfaceBufferAudio
{
	void onFinish(String reason);
	void onCancel();
	void onInit();
	void onProgressUpdate(Integer percentage);
	
}
