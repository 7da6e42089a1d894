package crashlog;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // Logs before passing the exception on, so the entry is recorded before the earlier
        // handler runs.
        FileLogger.error("UncaughtException in thread " + t.getName() + "[" + t.getId() + "]", "thread details: " + t.toString(), e);
        // No previous handler exists when none was installed before this one.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
