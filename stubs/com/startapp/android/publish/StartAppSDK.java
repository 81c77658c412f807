// Stand-in for the StartApp SDK (not served by any registry): initialization that does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String devId, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enable) {
    }
}
