/*
 * Routes debug messages to LogRM, catching any exception so logging never throws into the caller,
 * and keeps a plain-text log file on external storage. writeLogFile appends timestamped,
 * thread-tagged entries. readLogFile returns the accumulated text and then deletes the file, so
 * each entry is handed out once and later writes start a new file.
 */
package debug;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RmDebug {

    public static boolean isTestingEnabled = true;

    public static void Log(String tag, String mensaje) {
        try {
            LogRM.log(tag, mensaje);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The part argument is not passed on, so this logs exactly as the two-argument overload does.
     */
    public static void Log(String tag, String mensaje, String part) {
        try {
            LogRM.log(tag, mensaje);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void LogE(String tag, Exception e) {
        try {
            LogRM.logError(tag, e);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Creates log.txt if it is absent; if the RMDATA directory is missing, the resulting
     * IOException is only printed. Example: message "x" on thread 12 is stored as "Date:
     * <dd/MM/yyyy HH:mm:ss> Thread #12: x" followed by "\n\r".
     */
    public static void writeLogFile(String message) {
        try {
            File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File logFile = new File(root.getAbsolutePath() + "/Android/Data/RMDATA/log.txt");

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // The true flag opens in append mode, so earlier entries are kept.
            FileOutputStream fOut = new FileOutputStream(logFile, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            message = "Date: " + sdf.format(new Date()) + " Thread #" + Thread.currentThread().getId() + ": " + message + "\n\r";
            myOutWriter.append(message);
            myOutWriter.flush();
            myOutWriter.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }


    /**
     * Returns an empty string when no file exists. On a read error it adds an RMERROR line naming
     * the class, method and line of stack frame 2, followed by the exception message.
     */
    public static String readLogFile() {
        String logFileData = "";
        try {
            File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File logFile = new File(root.getAbsolutePath() + "/Android/Data/RMDATA/log.txt");

            if (logFile.exists()) {
                FileInputStream fIn = new FileInputStream(logFile);
                InputStreamReader myInReader = new InputStreamReader(fIn);
                BufferedReader myBufReader = new BufferedReader(myInReader);
                String nextLine = "";
                // readLine stops at both '\n' and '\r', so a stored "a\n\r" reads back as "a" and
                // then an empty line. The result becomes "a\n\r\n\r".
                while ((nextLine = myBufReader.readLine()) != null) {
                    logFileData += nextLine + "\n\r";
                }
                myInReader.close();
                // Deleting after a full read clears the log, so the next readLogFile returns only
                // entries written after this call.
                logFile.delete();
            }
        } catch (FileNotFoundException e) {
            logFileData += ("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber()) + "\n\r";
            e.printStackTrace();
            logFileData += (e.getMessage()) + "\n\r";

        } catch (IOException e) {
            logFileData += ("RMERROR: " + Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ".Line:" + Thread.currentThread().getStackTrace()[2].getLineNumber()) + "\n\r";
            e.printStackTrace();
            logFileData += (e.getMessage()) + "\n\r";

        }
        return logFileData;
    }

    /**
     * Metodo para probar errores.
     **/
    public static void throwError() {
        // Every call ends in a NullPointerException that reaches the caller uncaught.
        String str = null;
        //El metodo equals salta excepcion si el String es null.
        str.equals(34);
    }

}
