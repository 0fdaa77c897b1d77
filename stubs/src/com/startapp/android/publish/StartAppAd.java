// Stand-in for the StartApp interstitial: the real SDK is not served. Showing one only counts it.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public static int shown;

    public static void showAd(Context context) {
        shown++;
    }
}
