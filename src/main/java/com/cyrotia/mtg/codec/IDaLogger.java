package com.cyrotia.mtg.codec;

/**
 * Logger the model classes write to; the app plugs in its own (app.util.LogAdapter).
 */
public interface IDaLogger {

	void e(String tag, String message);

	void e(String tag, String message, Throwable throwable);

	void d(String tag, String message);
}
