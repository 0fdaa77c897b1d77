/*
 * Static helpers that tie the app together: they start and schedule SyncService passes and build
 * AppState's promoted-app list from the PROMOTED_APPS preference, leaving out installed packages.
 * They also open links and the store, and pace interstitial ads and the rate prompt through
 * counters in AppState. URLs read from preferences fall back to string resources when the key is
 * absent. openUrl catches any exception from startActivity, so its callers need no handling of
 * their own.
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lanrovex.SyncService;
import com.lanrovex.db.model.PromotedApp;
import com.startapp.android.publish.StartAppAd;
import com.usefulappsbd.war71.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AppUtils {
    public static final Hasher hasher = new Hasher();
    private static final Random random = new Random();

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean canSync(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }

    private static Intent syncIntent(Context context, int type) {
        return new Intent(context, SyncService.class).putExtra("SYNC_ACTION", type);
    }

    /**
     * Starts one SyncService pass of the given type: 1 pulls content, 2 skips it.
     */
    public static void setSyncStatus(Context context, int type) {
        context.startService(syncIntent(context, type));
    }

    /**
     * Daily inexact alarm at hour:minute (the next such time) that starts a background pass of
     * type 3.
     */
    public static void scheduleAlarm(Context context, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        // If today's hour:minute has already passed, the first run moves to tomorrow. For example,
        // at 10:00 with hour 8, the alarm first fires at 8:00 the next day.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_YEAR, 1);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent, so
        // the alarm is replaced rather than added a second time.
        PendingIntent operation = PendingIntent.getService(context, 0,
                syncIntent(context, 3).putExtra("SYNC_BACKGROUND", true), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
    }

    public static String getSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Caches installed package names in AppState.installedPackages. The list is rebuilt only when
     * refresh is true or no list exists yet, so apps installed since the last scan are missing
     * until a refresh.
     */
    public static List<String> getInstalledPackages(Context context, boolean refresh) {
        if (refresh || AppState.installedPackages == null) {
            List<String> names = new ArrayList<String>();
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                names.add(info.packageName);
            }
            AppState.installedPackages = names;
        }
        return AppState.installedPackages;
    }

    /**
     * AppState.moreApps becomes the stored promoted apps less the installed ones and this app.
     */
    public static void refreshAppData(Context context) {
        List<PromotedApp> apps = new ArrayList<PromotedApp>();
        List<String> installed = getInstalledPackages(context, false);
        try {
            // A missing PROMOTED_APPS key reads as an empty JSON array, which gives an empty list.
            JSONArray stored = new JSONArray(AppPreferences.from(context).getString("PROMOTED_APPS", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject json = stored.getJSONObject(i);
                PromotedApp app = new PromotedApp();
                app.name = json.optString("name");
                app.packageName = json.optString("package_name");
                app.icon = json.optString("icon");
                app.url = json.optString("url");
                // optString turns a missing package_name into the empty string, so the equals
                // check never sees null.
                if (!installed.contains(app.packageName) && !app.packageName.equals(context.getPackageName())) {
                    apps.add(app);
                }
            }
        } catch (Exception e) {
        }
        AppState.moreApps = apps;
    }

    /**
     * Reloads installed packages first, rescanning only when force is true, because the promoted
     * list filters on them.
     */
    public static void refresh(Activity activity, boolean force) {
        getInstalledPackages(activity, force);
        refreshAppData(activity);
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int randomIndex(int min, int max) {
        // nextInt takes the size of the range. For example, min 2 and max 5 give 2 + nextInt(4),
        // so a value from 2 to 5. If max is below min, the size is zero or negative and nextInt
        // throws.
        return min + random.nextInt(max - min + 1);
    }

    public static int toPixels(int dp) {
        // Uses the vertical dpi stored in AppState, which is 160 until set. For example, at 320
        // dpi, 10 dp gives round(10*320/160) = 20 px.
        return Math.round(dp * AppState.screenYdpi / 160f);
    }

    private static String storeUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getShareText(Context context) {
        return context.getString(R.string.share_text) + " " + storeUrl(context);
    }

    public static String getShareSubject(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getMoreAppsUrl(Context context) {
        return AppPreferences.from(context).getString("MORE_APPS_URL", context.getString(R.string.more_apps_url));
    }

    static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }

    private static void openStore(Context context) {
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    public static void openGooglePlus(Activity activity, String url) {
        if (url == null || url.length() == 0) {
            url = AppPreferences.from(activity).getString("GPLUS_URL", activity.getString(R.string.apphttp_url));
        }
        openUrl(activity, url);
    }

    public static void showInterstitial(Activity activity) {
        StartAppAd.showAd(activity);
    }

    /**
     * Counts a navigation; every adFrequency-th one shows an interstitial.
     */
    public static void handleNavigation(Activity activity) {
        // With adFrequency 2, the counter goes 2, 1, 0: every second navigation shows an ad and
        // resets the counter to 2. Because the counter starts at 2, the first ad comes on the
        // second navigation.
        AppState.adCounter--;
        if (AppState.adCounter <= 0) {
            showInterstitial(activity);
            AppState.adCounter = AppState.adFrequency;
        }
    }

    /**
     * The first screen of a new session shows an interstitial.
     */
    public static void afterViewsCreated(Activity activity) {
        // The flag is cleared before the ad, so later screens in the same session do not show one
        // too.
        if (AppPreferences.from(activity).hasFlag("NEW_SESSION")) {
            AppPreferences.from(activity).putBoolean("NEW_SESSION", false);
            showInterstitial(activity);
        }
    }

    /**
     * Counts a resume; when the count runs out the rate dialog is offered, unless the user rated.
     */
    public static void onResumed(final Activity activity) {
        AppState.globalEventCount--;
        // Only the resume that brings the count to exactly 0 asks; later resumes push it below
        // zero, so it never asks again in this process.
        if (AppState.globalEventCount == 0 && !AppPreferences.from(activity).hasFlag("USER_RATE_GIVEN")) {
            AppDialogs.showRateDialog(activity, new ResultCallback<String>() {
                @Override
                public void onResult(String result, String... extras) {
                    // Only "rate" records USER_RATE_GIVEN and opens the store; "yes" and "no"
                    // leave everything as it was.
                    if ("rate".equals(result)) {
                        AppPreferences.from(activity).putBoolean("USER_RATE_GIVEN", true);
                        openStore(activity);
                    }
                }
            });
        }
    }

    public static void resetContent(Context context) {
        AppPreferences prefs = AppPreferences.from(context);
        prefs.setCurrentCategory(null);
        prefs.setCurrentCollection(null);
        prefs.setParentCategoryId(0L);
    }

    /**
     * Offers the store page when the server's APP_VERSION is above this build's version code.
     */
    public static void checkUpdates(final Activity activity) {
        try {
            // If the package lookup fails, or APP_VERSION is absent (read as 0), no dialog is
            // shown.
            int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (AppPreferences.from(activity).getInt("APP_VERSION", 0) > current) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.update_message)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openStore(activity);
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    public static void storeSuffix(String suffix) {
        AppState.storeSuffix = suffix;
    }

    public static class Hasher {
        /**
         * MD5 digest of the text as 32 lower-case hex digits.
         */
        public String hash(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
                // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and
                // %032x pads leading zeros so the result is always 32 characters.
                return String.format("%032x", new BigInteger(1, digest));
            } catch (Exception e) {
                // Any failure, including a null text, returns the empty string.
                return "";
            }
        }
    }
}
