/*
 * Four callbacks: start, a progress message, the path of a finished file, and cancellation.
 */
package complements;

public interface InterfaceGPSBuffer
{
    void onInit();
    void onProgressUpdate(String msg);
    void onFinish(String filePath);
    void onCancel();
}
