/*
 * Checks that FileLogger's first logged error opens a log file and installs CrashHandler as the
 * default uncaught-exception handler, and that the handler appends the thread name and exception
 * to that same file. The static FileLogger fields are reset first, and the previous default
 * handler is restored afterwards, so other tests see neither this log file nor this handler.
 */
package crashlog;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsWrittenToTheLogFile() throws Exception {
        RuntimeEnvironment.getApplication();
        // With external storage reported as mounted, the logger has somewhere to open its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // start from a logger that has not opened its file yet (other tests may have logged)
        FileLogger.initAttempted = false;
        FileLogger.fileLoggingEnabled = false;
        FileLogger.fileLogActive = true;
        FileLogger.logDirectory = null;
        FileLogger.logFileName = null;
        // Saved here and restored in finally, so the JVM-wide default handler does not stay a
        // CrashHandler after this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // the first logged error opens the log file and installs the crash handler
            FileLogger.logError("Test", "first entry");
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);

            // Called directly on a thread that never ran, so nothing actually crashes; the log
            // must be written before this call returns for the read below to see it.
            handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

            String log = new String(Files.readAllBytes(new File(FileLogger.getLogFilePath()).toPath()), "UTF-8");
            // Passing the whole log as the message shows its contents when an assertion fails.
            assertTrue(log, log.contains("first entry"));
            assertTrue(log, log.contains("UncaughtException in thread worker"));
            assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
