/*
 * Static fields shared by the screens without locking. adCounter counts down to the next
 * interstitial and is reset to adFrequency; globalEventCount counts resumes until the rate dialog.
 */
package com.lanrovex.utils;

import com.lanrovex.db.model.PromotedApp;

import java.util.List;

/**
 * Process-wide values shared by the screens.
 */
public class AppState {
    public static int screenWidth;
    public static int screenHeight;
    public static float screenYdpi = 160f;
    public static int adFrequency = 2;
    public static int adCounter = 2;
    public static int globalEventCount = 5;
    public static String sessionId;
    public static String storeSuffix;
    public static List<PromotedApp> moreApps;
    public static List<String> installedPackages;
}
