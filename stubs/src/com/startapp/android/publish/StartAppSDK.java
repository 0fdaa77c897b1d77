// Stand-in for the StartApp ad SDK's entry point: the real SDK is not served. It keeps the app id
// and does no network work.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static String appId;

    public static void init(Context context, String id, boolean returnAds) {
        appId = id;
    }
}
