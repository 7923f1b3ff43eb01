// Stand-in for Facebook's AppEventsLogger (its old SDK needs libraries that the registries here
// don't serve, and there is no analytics server): each event's name goes to the log under one tag.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp");
    }

    public void logEvent(String eventName) {
        Log.d(TAG, eventName);
    }
}
