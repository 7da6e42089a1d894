/*
 * Reads and writes the signed-in user's fields as strings, each under its own key in one private
 * preferences file. All getters share get, so a value never stored reads as an empty string. All
 * setters share store, which writes with apply.
 */
package com.cyrotia.audioguide.data.hotels;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotia.audioguide.AGApplication;

/** The signed-in user's session token, user id and profile, kept in the app's preferences. */
public final class HotelInfoPreferences {
    private static final String PREFS = "hotel_info_preferences";

    private HotelInfoPreferences() {
    }

    private static SharedPreferences prefs() {
        // Goes through the static AGApplication.instance, so that field must already be set before
        // any getter or setter runs.
        return AGApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // The default "" means callers get an empty string, never null, for a missing key and
        // should test isEmpty.
        return prefs().getString(key, "");
    }

    private static void store(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after sees the new value. Storing null removes the key, after which get
        // returns "".
        prefs().edit().putString(key, value).apply();
    }

    public static String getToken() {
        return get("token");
    }

    public static void storeToken(String token) {
        store("token", token);
    }

    public static String getUserId() {
        return get("userId");
    }

    public static void storeUserId(String userId) {
        store("userId", userId);
    }

    public static String getLogin() {
        return get("login");
    }

    public static void storeLogin(String login) {
        store("login", login);
    }

    public static String getSnUser() {
        return get("snUser");
    }

    public static void storeSnUser(String snUser) {
        store("snUser", snUser);
    }

    public static String getFirstName() {
        return get("firstName");
    }

    public static void storeFirstName(String firstName) {
        store("firstName", firstName);
    }

    public static String getLastName() {
        return get("lastName");
    }

    public static void storeLastName(String lastName) {
        store("lastName", lastName);
    }

    public static String getProfileName() {
        return get("profileName");
    }

    public static void storeProfileName(String profileName) {
        store("profileName", profileName);
    }

    public static String getCompanyName() {
        return get("companyName");
    }

    public static void storeCompanyName(String companyName) {
        store("companyName", companyName);
    }
}
