package com.cyrotia.mtg.codec;

import app.util.LogAdapter;

/**
 * Hands the model classes the app's logger.
 */
public final class LoggerObtainer {

	private static final IDaLogger LOGGER = new LogAdapter();

	private LoggerObtainer() {
	}

	public static IDaLogger getLogger() {
		return LOGGER;
	}
}
