// Stand-in for the Facebook Android SDK (not served here): app activation events that send nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
