package com.cyrotia.audioguide.data.hotels;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotia.audioguide.AGApplication;

/** The signed-in hotel guest's login token and user id, kept in the app's preferences. */
public final class HotelInfoPreferences {

    private static final String FILE = "hotel_info_preferences";

    private HotelInfoPreferences() {
    }

    private static SharedPreferences preferences() {
        return AGApplication.appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The login token; "" when none is stored. */
    public static String getToken() {
        return preferences().getString("token", "");
    }

    public static void storeToken(String token) {
        preferences().edit().putString("token", token).apply();
    }

    public static String getUserId() {
        return preferences().getString("userId", null);
    }

    public static void storeUserId(String userId) {
        preferences().edit().putString("userId", userId).apply();
    }

    /** The login (e-mail) of the signed-in guest; "" when none is stored. */
    public static String getLogin() {
        return preferences().getString("login", "");
    }

    public static void storeLogin(String login) {
        preferences().edit().putString("login", login).apply();
    }
}
