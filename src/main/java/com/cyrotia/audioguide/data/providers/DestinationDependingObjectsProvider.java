/*
 * Holds only string constants, namely two public keys, the public destination value "any" and a
 * private tag, with no methods or instance state.
 */
package com.cyrotia.audioguide.data.providers;

public class DestinationDependingObjectsProvider {

	private static final String TAG = "DestinationDependingObjectsProvider";

	public static final String DESTLOC_STRING_APP_NAME_SPLASH_FIRST = "app_name_splash_first";
	public static final String DESTLOC_STRING_APP_NAME_SPLASH_SECOND = "app_name_splash_second";

	public static final String DESTINATION_ANY = "any";

}
