package app.util;

import com.cyrotia.mtg.codec.IDaLogger;

import crashlog.FileLogger;

/**
 * Bridges IDaLogger to crashlog.FileLogger
 * 
 * */
public class LogAdapter  implements IDaLogger{
	@Override
	public final void e(String arg0, String arg1) {
		// Arguments pass through in order, with the first used as the log tag.
		FileLogger.logError(arg0, arg1);
	}

	@Override
	public final void e(String arg0, String arg1, Throwable arg2) {
		FileLogger.logErrorWithThrowable(arg0, arg1, arg2);
	}

	@Override
	public final void d(String arg0, String arg1) {
		// debug output is discarded
	}
}
