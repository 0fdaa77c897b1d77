package com.lanrovex.utils;

import android.content.Context;

/**
 * Remembers which push promo keys have been shown.
 */
public class PromoStore {
    public static boolean isStored(Context context, String key) {
        // The PROMO_ prefix keeps promo flags apart from other settings.
        return AppPreferences.from(context).hasFlag("PROMO_" + key);
    }

    public static void store(Context context, String key) {
        AppPreferences.from(context).setFlag("PROMO_" + key);
    }
}
