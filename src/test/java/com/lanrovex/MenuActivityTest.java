/*
 * Robolectric tests of MenuActivity startup. With both storage permissions granted, setup wires
 * the menu buttons and starts SyncService. The service intent's SYNC_ACTION depends on
 * SYNC_DONEappdb, connectivity and the master auto-sync setting. A permission result finishes the
 * screen or wires it.
 */
package com.lanrovex;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.view.View;

import com.lanrovex.utils.AppPreferences;
import com.usefulappsbd.war71.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestBase {

    @Test
    public void startWithPermissionsSetsUpTheMenu() {
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        assertFalse(activity.isFinishing());
        for (int id : new int[]{R.id.startBtn, R.id.sharebtn, R.id.newcontentbtn, R.id.moreAppsBtn,
                R.id.rateusbtn, R.id.likeusbtn, R.id.gplusbtn}) {
            assertNotNull(shadowOf((View) activity.findViewById(id)).getOnClickListener());
        }
        // getNextStartedService removes the oldest recorded service intent, so nextSyncType below
        // reads the starts in the order they happened.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private int nextSyncType() {
        // Returns -1 when the started intent has no SYNC_ACTION extra.
        return shadowOf(app).getNextStartedService().getIntExtra("SYNC_ACTION", -1);
    }

    @Test
    public void eachStartPicksItsSyncPass() {
        Robolectric.setupActivity(MenuActivity.class);
        // Online and with SYNC_DONEappdb unset, setup requests type 1.
        assertEquals("first start online", 1, nextSyncType());
        // Once SYNC_DONEappdb is true, a later start requests type 2, and the new content button
        // requests type 1 again.
        AppPreferences.from(app).putBoolean("SYNC_DONEappdb", true);
        MenuActivity later = Robolectric.setupActivity(MenuActivity.class);
        assertEquals("later start", 2, nextSyncType());
        later.findViewById(R.id.newcontentbtn).performClick();
        assertEquals("new content", 1, nextSyncType());

        AppPreferences.from(app).putBoolean("SYNC_DONEappdb", false);
        // With no active network and the flag false, setup requests type 2 while master auto-sync
        // is off, and type 1 once it is turned on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(MenuActivity.class);
        assertEquals("offline, sync off", 2, nextSyncType());
        ContentResolver.setMasterSyncAutomatically(true);
        Robolectric.setupActivity(MenuActivity.class);
        assertEquals("offline first start", 1, nextSyncType());
    }

    @Test
    public void permissionResultsDecideTheScreen() {
        // With both permissions denied, setup requests the two permissions and leaves startBtn
        // without a click listener.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MenuActivity> denied = Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(2, shadowOf(denied.get()).getLastRequestedPermission().requestedPermissions.length);
        assertNull(shadowOf((View) denied.get().findViewById(R.id.startBtn)).getOnClickListener());
        // One denied entry among the results finishes the activity.
        denied.get().onRequestPermissionsResult(111, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.get().isFinishing());

        MenuActivity cancelled = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Empty arrays, as for a cancelled request, show the toast and finish.
        cancelled.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertEquals("Required permissions are not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        MenuActivity granted = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Permissions are still denied from the first step, so startBtn gets its listener only
        // after this all-granted result.
        granted.onRequestPermissionsResult(111, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());
        assertNotNull(shadowOf((View) granted.findViewById(R.id.startBtn)).getOnClickListener());
    }
}
