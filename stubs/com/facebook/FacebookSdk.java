// Stand-in for the Facebook Android SDK (not served here): initialization that does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
