/*
 * Appends timestamped lines to a text file on external storage. Constructing a Logger opens the
 * static stream, and until then log does nothing. Failures are stored in lastError instead of
 * being thrown.
 */
package com.welrovel.android.photographerscompanion;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static File logFile;
    private static FileOutputStream logStream;
    public static String lastError="";

    Logger() {
        logFile = openLogFile("PhotographersCompanion_logs.txt");
        if (logFile!=null) {
            try {
                // The file is appended to while it is under 1048576 bytes (1 MiB); a larger file
                // is truncated and started again.
                logStream = new FileOutputStream(logFile, logFile.length()<1048576);
            } catch (FileNotFoundException e) {
                lastError=e.getLocalizedMessage();
            }
        }
    }

    public static File getLogFile() {
        return logFile;
    }

    private File openLogFile(String fileName){
        if (fileName==null) {
            return null;
        }
        // Below Android Q a PhotoCompanion folder is used, and null is returned if it cannot be
        // created. From Q on the app's Android/data folder is used and the mkdirs result is not
        // checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File temp = new File(Environment.getExternalStorageDirectory(), "PhotoCompanion");
            if (!temp.exists()) {
                if (!temp.mkdirs()) {
                    return null;
                }
            }
            return new File(temp.getPath() + File.separator + fileName);
        } else {
            File temp = new File(Environment.getExternalStorageDirectory(), "Android/data/com.welrovel.android.photographerscompanion");
            temp.mkdirs();
            return new File(temp, fileName);
        }
    }

    public static void log(String message) {
        if (logStream!=null) {
            try {
                SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.getDefault());
                // Each entry is one line: the time as yyyyMMdd-HHmmss.SSS, a tab, then the
                // message.
                String logString = String.format("%s\t%s\n", logDateFormat.format(new Date()), message);
                logStream.write(logString.getBytes());
            } catch (IOException e) {
                lastError=e.getLocalizedMessage();
            }
        }
    }

    @Override
    protected void finalize() {
        if (logStream!=null)
            try {
                logStream.flush();
                logStream.close();
            } catch (IOException e) {
                lastError=e.getLocalizedMessage();
            }
    }
}
