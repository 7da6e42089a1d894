package logging;

/** The lock object FileLogger touches before each log call. */
public final class LogLock {
}
