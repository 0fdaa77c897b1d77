/*
 * Robolectric tests of MenuActivity's buttons, its promoted-apps list and its dialogs. Before each
 * test the app and ad configs are synced from the server, which supplies the promoted apps and
 * links. Tests install packages through the shadow PackageManager to change which apps count as
 * installed. They click views and use opened to read the URL or share text each click produced.
 */
package com.lanrovex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.SyncManager;
import com.lanrovex.utils.SyncScheduler;
import com.usefulappsbd.war71.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest extends AppTestBase {
    private MenuActivity menu;

    @Before
    public void syncConfig() throws Exception {
        // These config syncs store values the menu reads later, such as PROMOTED_APPS and
        // GPLUS_TAG.
        SyncManager.getInstance(app).syncAppConfig();
        SyncManager.getInstance(app).syncAdConfig();
    }

    /**
     * Registers a package with the shadow PackageManager, so the app sees it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Clicks a view of the menu and returns the URL of the page it opened. */
    private String opened(View view) {
        view.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Shares go through a chooser, so their result is the wrapped EXTRA_TEXT; other clicks
        // give the data URI. If the click started nothing, intent is null and this line throws
        // NullPointerException.
        return intent.getAction().equals(Intent.ACTION_CHOOSER)
                ? ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT) : intent.getDataString();
    }

    @Test
    public void menuButtonsAndMoreAppsList() {
        // With Bangla Calendar installed, the more-apps list later holds one entry,
        // com.example.freedomquiz.
        install("com.example.banglacalendar");
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        menu = controller.get();
        // This drops starts made during setup, so opened returns the intent of its own click.
        shadowOf(app).clearNextStartedActivities();
        String store = "https://play.google.com/store/apps/details?id=com.usefulappsbd.war71";
        // The share text is share_text, a space, then this app's store page.
        assertEquals(app.getString(R.string.share_text) + " " + store, opened(menu.findViewById(R.id.sharebtn)));
        assertEquals(app.getString(R.string.more_apps_url), opened(menu.findViewById(R.id.moreAppsBtn)));
        assertEquals("market://details?id=com.usefulappsbd.war71", opened(menu.findViewById(R.id.rateusbtn)));
        // Opening the store from Rate us also records USER_RATE_GIVEN.
        assertTrue(AppPreferences.from(app).hasFlag("USER_RATE_GIVEN"));
        assertEquals(app.getString(R.string.like_url), opened(menu.findViewById(R.id.likeusbtn)));
        assertEquals("https://plus.google.com/+War71", opened(menu.findViewById(R.id.gplusbtn)));
        // The image view opens serverUrl + promo.
        assertEquals(serverUrl + "promo", opened(menu.findViewById(R.id.imageView)));

        // dispatch(n) delivers sync event n through the main thread, hence the idle after each
        // call. Event 0 shows a dialog; event 4 dismisses it and fills the more-apps list.
        new SyncScheduler(app).dispatch(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        new SyncScheduler(app).dispatch(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.moreappsholder);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // The list's only row opens freedomquiz's market page.
        assertEquals("market://details?id=com.example.freedomquiz", opened(list.findViewHolderForAdapterPosition(0).itemView));

        // After freedomquiz is also installed and the activity is paused and resumed, event 5
        // leaves the list INVISIBLE.
        install("com.example.freedomquiz");
        controller.pause().resume();
        new SyncScheduler(app).dispatch(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    /**
     * Clicks a dialog button, then runs what the click posted before the caller checks the result.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a new MenuActivity and stores it in menu, so later checks apply to that
     * screen. It returns the dialog its back press showed.
     */
    private AlertDialog back() {
        menu = Robolectric.setupActivity(MenuActivity.class);
        menu.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backOffersTheRightExitDialog() {
        // While freedomquiz is not installed, back shows a two-item list, and item 1 opens
        // freedomquiz's market page.
        AlertDialog choice = back();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals("market://details?id=com.example.freedomquiz", shadowOf(app).getNextStartedActivity().getDataString());

        install("com.example.freedomquiz");
        // Once freedomquiz is installed, back shows a message naming Bangla Calendar, and its
        // positive button finishes the menu.
        AlertDialog message = back();
        assertEquals("Bangla Calendar", shadowOf(message).getMessage().toString());
        click(message, AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());

        // With no active network, back shows the rate prompt. Its negative button keeps the menu
        // open; its neutral button opens this app's market page.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog rate = back();
        assertEquals(app.getString(R.string.rate_message), shadowOf(rate).getMessage().toString());
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        // Clears earlier starts, so the next read is the neutral button's intent.
        shadowOf(app).clearNextStartedActivities();
        click(rate, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.usefulappsbd.war71", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void newerServerVersionOffersTheStore() {
        Robolectric.setupActivity(MenuActivity.class);
        // No alert appears on the first setup, which runs without a stored APP_VERSION.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With APP_VERSION stored as 2, setup shows the update dialog, and its positive button
        // opens the market page.
        AppPreferences.from(app).putInt("APP_VERSION", 2);
        Robolectric.setupActivity(MenuActivity.class);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_message), shadowOf(update).getMessage().toString());
        click(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.usefulappsbd.war71", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
