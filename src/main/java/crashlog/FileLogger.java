/*
 * Static logging facade: e, d and error always go to Android logcat and, while fileLogActive is
 * set, also through writeLog to a text file under the app's external Android/data folder. The
 * first writeLog that passes the storage permission check runs a one-time setup: it picks and
 * creates the log file, installs a CrashHandler, writes the start time and flushes lines buffered
 * in pendingLogs. Until a log file is confirmed, queueLog formats messages and keeps them in
 * memory. writeLog and queueLog synchronize on the class, so the buffer and flags change under one
 * lock, which the recursive writeLog calls re-enter.
 */
package crashlog;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.AGApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

import logging.LogLock;

public abstract class FileLogger {

    /******************************* Fields *********************************************/

    public static final long startTime = System.currentTimeMillis();

    /**
     * Set only once the permission check passes; while the permission is missing it stays false,
     * so the check is repeated on the next write.
     */
    public static boolean initAttempted = false;
    /**
     * True only after setup finds the log file on disk; until then writeLog queues messages
     * instead of writing them.
     */
    public static boolean fileLoggingEnabled = false;
    public static final ArrayList<String> pendingLogs = new ArrayList<String>();
    /**
     * Must be set before the first writeLog: it supplies the permission check and the package name
     * used in the folder path.
     */
    public static AGApplication application = null;

    private static final Pattern anonymousLogNamePattern = Pattern.compile("(\\$\\d+)+$");
    public static final LogLock lock = new LogLock();

    public static final boolean enabled = true;
    /**
     * Starts false, so no message reaches writeLog until this flag is set true; setup also
     * requires it.
     */
    public static boolean fileLogActive = enabled & false;
    private static HashSet<String> logCache = new HashSet<String>();

    /**
     * A name set before setup is kept; otherwise setup fills in a timestamped one.
     */
    public static String logFileName = null;
    /**
     * When set before setup, file and directory creation are skipped and only the existence of the
     * path is checked.
     */
    public static String logDirectory = null;

    /******************************* Methods ********************************************/

    public static void dbg(String msg) {
        lock.getClass();
        Log.d("LOG", msg);
    }

    /**
     * Logs to logcat first; the file copy is made only while fileLogActive is true.
     */
    public static void e(String TAG, String msg) {
        if (!enabled) return;
        lock.getClass();
        Log.e(TAG, msg);
        if (fileLogActive) writeLog("e", TAG, msg, null);
    }

    /**
     * Like e, but passes the throwable, so both logcat and the file get its stack trace.
     */
    public static void error(String tag, String msg, Throwable t) {
        if (!enabled) return;
        lock.getClass();
        Log.e(tag, msg, t);
        if (fileLogActive) writeLog("e", tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        if (!enabled) return;
        lock.getClass();
        Log.d(tag, msg);
        if (fileLogActive) writeLog("d", tag, msg, null);
    }



    /**
     * Plain concatenation, so with both parts unset it returns the text "null", the separator,
     * then "null" again.
     */
    public static String getLogFilePath() {
        return logDirectory + File.separator + logFileName;
    }

    /**
     * Builds the file's header format "[mode] [timestamp] [tag] [message]", then the throwable's
     * message, its class and one line per stack frame, each prefixed with "[mode] [tag]" and tabs,
     * and appends the text to pendingLogs.
     */
    public static synchronized void queueLog(String mode, String tag, String message, Throwable t) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append
                    (
                            "[" + mode + "] " +
                                    "[" + new Timestamp(System.currentTimeMillis()).toString() + "] " +
                                    "[" + tag + "] " +
                                    "[" + message + "]"
                    );
            if (t != null) {
                sb.append("\n").append(t.getMessage());
                StackTraceElement[] ste = t.getStackTrace();
                sb.append("\n[" + mode + "] [" + tag + "]\t" + t.getClass().getCanonicalName() + ": " + t.getMessage());
                for (int x = 0; x < ste.length; x++) {
                    sb.append("\n[" + mode + "] [" + tag + "]\t\tat " + ste[x].toString());
                }
            }
            pendingLogs.add(sb.toString());
        } catch (Exception ex) {
            error("LOG", "Exception!!!", ex);
        }
    }



    public static synchronized void writeLog(String mode, String tag, String message, Throwable t) {
        if (!initAttempted) {
            dbg("has no WritePermission");
            boolean hasWriteExternalStoragePermission = true;
            // From API level 30 (R) on, the external-storage write permission is not checked and
            // is taken as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
            }
            if (!hasWriteExternalStoragePermission) {
                dbg("has no WriteExternalStoragePermission");
                // initAttempted stays false here, so the next call repeats the check while this
                // message waits in memory.
                queueLog(mode, tag, message, t);
                return;
            } else {
                dbg("hasWriteExternalStoragePermission");
            }


            Context context = application;
            if (!initAttempted) {
                // Set before any work, so even a labeled break out of the setup below keeps it
                // from running again.
                initAttempted = true;
                // Leaving this block early skips enabling file logging.
                init:
                if (!fileLoggingEnabled && fileLogActive) {
                    if (logDirectory == null) {
                        // Timestamp text "yyyy-mm-dd hh:mm:ss.f" loses its colons and has the
                        // space and dot turned into underscores, giving "yyyy-mm-dd_hhmmss_f" for
                        // the default file name.
                        String dateString = new Timestamp(System.currentTimeMillis()).toString().replaceAll("\\:", "").replaceAll("[ \\.]", "_");

                        String logName = logFileName != null ? logFileName : "log_AG_" + dateString + ".log";
                        String logsPath = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName();
                        String extState = Environment.getExternalStorageState();
                        // Without mounted external storage the setup is abandoned with
                        // logDirectory unset, leaving file logging disabled.
                        if (extState.equals(Environment.MEDIA_MOUNTED)) {
                            File logsDirectoryFile = new File(logsPath);
                            File logFile = new File(logsPath, logName);
                            if (!logFile.exists()) {
                                logFile.getAbsolutePath();
                                if (!logsDirectoryFile.exists()) {
                                    boolean mkDirsSuccess = logsDirectoryFile.mkdirs();
                                    boolean mkDirsAsFolder = logsDirectoryFile.isDirectory();
                                    if (!mkDirsAsFolder)
                                        logsDirectoryFile.getAbsolutePath();
                                    if (!mkDirsSuccess)
                                        e("LOGTOFILE", "mkdirs failed");
                                }
                                try {
                                    boolean createNewFileSuccess = logFile.createNewFile();
                                    if (!createNewFileSuccess) {
                                        e("LOGTOFILE", "failed to create log file [" + logFile.toString() + "]");
                                    }
                                    if (!logFile.isFile()) {
                                        e("LOGTOFILE", "failed to create log file [" + logFile.toString() + "] AT LEAST AS FILE");
                                    }
                                } catch (IOException ex) {
                                    error("LOGTOFILE", "failed to create log file [" + logFile.toString() + "]", ex);
                                    // Leaves setup with logDirectory still unset, so fileLogActive
                                    // is not set here and no start-time record is written.
                                    break init;
                                }
                            }
                            logDirectory = logsPath;
                            logFileName = logName;

                            // Installs a CrashHandler only when the current default handler is not
                            // already one, chaining the old handler so uncaught exceptions are
                            // logged and then passed on.
                            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                            if (uncaughtExceptionHandler == null ||
                                    !(uncaughtExceptionHandler instanceof CrashHandler)) {
                                getLogFilePath();
                                CrashHandler crashHandler = new CrashHandler();
                                crashHandler.previousHandler = null;
                                crashHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                            }
                        } else {
                            e("LOGTOFILE", "failed to create log file path [" + logsPath + "] because MEDIA IS NOT MOUNTED");
                            break init;
                        }
                    }

                    // The file can be missing without an exception, for example when createNewFile
                    // returned false; fileLoggingEnabled then stays false and later messages are
                    // queued.
                    if (new File(getLogFilePath()).exists()) {
                        fileLoggingEnabled = true;
                    }
                    fileLogActive = true;
                    // Recursive call: initAttempted is already true, so it skips setup and goes
                    // straight to writing or queueing the start-time record.
                    writeLog("d", "Log Initialisation", "APPLICATION START TIME:" + startTime, null);
                }
            }
            // Each buffered line is written on its own: the file is opened in append mode, given
            // one line and closed again.
            String logFile = getLogFilePath();
            boolean flushedSuccess = true;
            dbg("start flushPrepermissionArrayToFile");
            writeLog("d","Log","start flushPrepermissionArrayToFile",null);
            for (String line : pendingLogs) {
                try {
                    PrintWriter fstream = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
                    fstream.println(line);
                    fstream.close();
                } catch (IOException e) {
                    String errorMsg = "IOException while flushing array-logging to file [" + logFile + "] message: [" + line + "]";
                    if (enabled) {
                        lock.getClass();
                        Log.e("LOGTOFILE", errorMsg, e);
                    }
                    // A failed line is only reported to logcat; the loop goes on with the
                    // remaining lines.
                    flushedSuccess = false;
                }
            }
            writeLog("d","Log","end flushPrepermissionArrayToFile",null);
            dbg("end flushPrepermissionArrayToFile");
            // The buffer is emptied only when every line was written; this flush runs only inside
            // the one-time setup.
            if (flushedSuccess) {
                pendingLogs.clear();
            }
        }

        // With setup done but no confirmed file, messages keep accumulating in pendingLogs.
        if (!fileLoggingEnabled) {
            queueLog(mode, tag, message, t);
            return;
        }
        String logFile = getLogFilePath();
        try {
            // Direct write of the header line and, for a throwable, its message and full stack
            // trace; on an IOException the message is reported to logcat only and not written.
            PrintWriter fstream = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
            fstream.println
                    (
                            "[" + mode + "] " +
                                    "[" + new Timestamp(System.currentTimeMillis()).toString() + "] " +
                                    "[" + tag + "] " +
                                    "[" + message + "]"
                    );
            if (t != null) {
                fstream.println(t.getMessage());
                t.printStackTrace(fstream);
            }
            fstream.close();
        } catch (IOException e) {
            String errorMsg = "IOException while logging to file [" + logFile + "] mode=[" + mode + "] tag=[" + tag + "] message=[" + message + "]";
            if (enabled) {
                lock.getClass();
                Log.e("LOGTOFILE", errorMsg, e);
            }
        }
    }
}
