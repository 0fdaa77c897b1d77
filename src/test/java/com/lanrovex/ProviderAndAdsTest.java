/*
 * Robolectric tests of two separate areas. The first checks SSTContentProvider's answers to
 * category and collection queries after a content sync. The second checks interstitial pacing, the
 * banner lifecycle and the rate prompt across CategoryActivity screens. StartAppAd.shown and
 * AppState.globalEventCount are static, so the ad checks compare counts against the value read at
 * the start.
 */
package com.lanrovex;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanrovex.db.SSTContentProvider;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.AppState;
import com.lanrovex.utils.SyncManager;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.usefulappsbd.war71.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProviderAndAdsTest extends AppTestBase {

    @Test
    public void providerAnswersCategoryQueries() throws Exception {
        SyncManager.getInstance(app).syncContent(null);
        // The two-column projection gives a two-column cursor. The selection parent_id = ? with 0
        // returns the three top-level rows, ordered by sort_weight.
        Cursor cursor = app.getContentResolver().query(SSTContentProvider.categoriesUri,
                new String[]{"_id", "title"}, "parent_id = ?", new String[]{"0"}, "sort_weight");
        assertEquals(3, cursor.getCount());
        assertEquals(2, cursor.getColumnCount());
        cursor.moveToFirst();
        assertEquals("Liberation", cursor.getString(1));
        // The cursor is registered on categoriesUri, so changes notified there reach it.
        assertEquals(SSTContentProvider.categoriesUri, cursor.getNotificationUri());
        cursor.close();

        // The collections URI reads the collections table, whatever the shared table name holds.
        cursor = app.getContentResolver().query(SSTContentProvider.collectionsUri,
                new String[]{"descr"}, "category_id = ?", new String[]{"11"}, null);
        cursor.moveToFirst();
        assertEquals("tube-M7lc1UVf-VE", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void adsAndRatePromptArePaced() {
        // Opening the menu starts a session, so the first CategoryActivity counts as a new session
        // and shows an interstitial.
        Robolectric.setupActivity(MenuActivity.class);
        int shown = StartAppAd.shown;
        ActivityController<CategoryActivity> first = Robolectric.buildActivity(CategoryActivity.class).setup();
        assertEquals("new session", shown + 1, StartAppAd.shown);
        // Counts step from shown+1 to shown+2 on the second open, stay at shown+2 on the first
        // back press, and reach shown+3 on the second back press (the fourth navigation).
        ActivityController<CategoryActivity> second = Robolectric.buildActivity(CategoryActivity.class).setup();
        assertEquals("second navigation", shown + 2, StartAppAd.shown);
        second.get().onBackPressed();
        assertEquals(shown + 2, StartAppAd.shown);
        first.get().onBackPressed();
        assertEquals("fourth navigation", shown + 3, StartAppAd.shown);

        ViewGroup screen = (ViewGroup) first.get().findViewById(R.id.activity_category);
        // The banner is the last child of activity_category. Its paused and destroyed fields
        // follow the activity's pause, resume and destroy.
        Banner banner = (Banner) screen.getChildAt(screen.getChildCount() - 1);
        first.pause();
        assertTrue(banner.paused);
        first.resume();
        assertFalse(banner.paused);
        first.pause().stop().destroy();
        assertTrue(banner.destroyed);

        // With globalEventCount at 2, the first resume shows no prompt and the second shows the
        // rate dialog.
        AppState.globalEventCount = 2;
        second.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        second.pause().resume();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_message), shadowOf(rate).getMessage().toString());
        // Neutral records USER_RATE_GIVEN.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.from(app).hasFlag("USER_RATE_GIVEN"));

        // After that, even a count of 1 shows no new dialog, so the latest dialog is still rate.
        AppState.globalEventCount = 1;
        second.pause().resume();
        assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
    }
}
