/*
 * Passes error calls, with or without a throwable, to FileLogger with the tag and message
 * unchanged; debug calls do nothing.
 */
package app.util;

import com.cyrotia.mtg.codec.IDaLogger;

import crashlog.FileLogger;

/**
 * Bridges IDaLogger to crashlog.FileLogger
 * 
 * */
public class LogAdapter  implements IDaLogger{
	@Override
	public final void e(String tag, String message) {
		FileLogger.logError(tag, message);
	}

	@Override
	public final void e(String tag, String message, Throwable throwable) {
		FileLogger.logErrorWithThrowable(tag, message, throwable);
	}

	@Override
	public final void d(String tag, String message) {
		// debug output is discarded
	}
}
