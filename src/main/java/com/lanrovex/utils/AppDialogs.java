/*
 * Static helpers for sharing text, opening the like page and building alert dialogs. exitDialog
 * gives every dialog the same two buttons: Exit answers the callback with "yes" and Cancel with
 * "no". showRateDialog adds a third button that answers "rate". The promoted-app dialogs instead
 * use their list items or neutral button to open a link directly, and send nothing to the
 * callback.
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanrovex.db.model.PromotedApp;
import com.usefulappsbd.war71.R;

/**
 * The app's dialogs. Each one answers its callback with "yes" (exit), "no" (cancel) or "rate".
 */
public class AppDialogs {

    public static void share(Activity activity, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getShareSubject(activity));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_using)));
    }

    public static void openLikePage(Activity activity) {
        // A stored LIKE_URL preference takes precedence over the built-in like_url string
        // resource.
        AppUtils.openUrl(activity, AppPreferences.from(activity).getString("LIKE_URL", activity.getString(R.string.like_url)));
    }

    /**
     * Binds a fixed result word to a button, so several buttons can report to the same callback;
     * the callback must not be null.
     */
    private static DialogInterface.OnClickListener answer(final ResultCallback<String> callback, final String result) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(result);
            }
        };
    }

    private static AlertDialog.Builder exitDialog(Activity activity, ResultCallback<String> callback) {
        return new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.exit, answer(callback, "yes"))
                .setNegativeButton(R.string.cancel, answer(callback, "no"));
    }

    /**
     * Lists the promoted apps; a pick opens that app's link.
     */
    public static void showChoice(final Activity activity, ResultCallback<String> callback) {
        // AppState.moreApps must already be filled by AppUtils.refreshAppData, or this throws.
        // Item indexes match list indexes, which lets the click handler below look the app up
        // again.
        String[] names = new String[AppState.moreApps.size()];
        for (int i = 0; i < names.length; i++) names[i] = AppState.moreApps.get(i).name;
        exitDialog(activity, callback)
                .setTitle(R.string.more_apps_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an item opens that app's link and closes the list dialog without
                        // calling the callback.
                        AppUtils.openUrl(activity, AppState.moreApps.get(which).getUrl());
                    }
                })
                .show();
    }

    public static void showMessage(final Activity activity, final PromotedApp app, ResultCallback<String> callback) {
        exitDialog(activity, callback)
                .setTitle(R.string.more_apps_title)
                .setMessage(app.name)
                .setNeutralButton(R.string.get_it, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openUrl(activity, app.getUrl());
                    }
                })
                .show();
    }

    public static void showRateDialog(Activity activity, ResultCallback<String> callback) {
        exitDialog(activity, callback)
                .setMessage(R.string.rate_message)
                .setNeutralButton(R.string.rate, answer(callback, "rate"))
                .show();
    }
}
