package com.cyrotia.audioguide;

import android.app.Application;
import android.content.Context;

/** Borrowed minimal version (part P09): the owner's AGApplication replaces it at merge. */
public class AGApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
