package debug;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The log behind RmDebug: logcat, plus the log.txt file that the flag-0 debug upload sends.
 * Messages go to the file while testing is enabled; errors always do.
 */
public class LogRM {

    public static void log(String tag, String msg) {
        Log.d(tag, "" + msg);
        if (RmDebug.isTestingEnabled) {
            writeLogFile(tag + ": " + msg);
        }
    }

    public static void logError(String tag, Exception e) {
        Log.e(tag, "" + e, e);
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        writeLogFile(tag + ": " + trace);
    }

    private static void writeLogFile(String message) {
        // log.txt lives in Android/Data/RMDATA, which may not exist yet.
        new File(Environment.getExternalStorageDirectory(), "Android/Data/RMDATA").mkdirs();
        RmDebug.writeLogFile(message);
    }
}
