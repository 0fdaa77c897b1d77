/*
 * Robolectric tests of SyncService. runSync registers a local receiver for the app's status
 * broadcast, runs one pass on the test thread and returns the STATUS values in the order they
 * arrived. The SYNC_ACTION type, the stored content date and whether the server answers decide
 * what a pass pulls. Results are checked in AppDbHelper, AppPreferences and ContentServer.posts.
 */
package com.lanrovex;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrovex.db.AppDbHelper;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.AppState;
import com.lanrovex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest extends AppTestBase {
    /**
     * The list is shared by all runSync calls and cleared at each start, so read the returned list
     * before the next call.
     */
    private final List<Integer> events = new ArrayList<Integer>();

    /** Runs one SyncService pass on the given intent and returns the events it broadcast. */
    private List<Integer> runSync(Intent intent) {
        events.clear();
        IntentFilter filter = new IntentFilter("com.usefulappsbd.war71.BROADCAST");
        // Adding CATEGORY_DEFAULT lets the filter also match broadcasts that carry that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                events.add(received.getIntExtra("com.usefulappsbd.war71.STATUS", -1));
            }
        }, filter);
        // The whole pass runs synchronously. LocalBroadcastManager delivers through the main
        // looper, so the idle is needed before events holds anything.
        Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    private static Intent syncIntent(int type) {
        return new Intent().putExtra("SYNC_ACTION", type);
    }

    @Test
    public void fullPassStoresContentVotesAndConfig() {
        // A type 1 pass broadcasts statuses 0 to 4 in order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), runSync(syncIntent(1)));

        AppDbHelper db = AppDbHelper.getInstance(app);
        AppPreferences prefs = AppPreferences.from(app);
        // stubs/data gives 7 categories, 3 of them at the top level.
        assertEquals(7, db.countCategories());
        assertEquals("2026-12-01 10:00:00", prefs.getString("app_data_date_timeappdb"));
        assertTrue(prefs.hasFlag("SYNC_DONEappdb"));
        assertEquals(3, db.getCategoriesByParent(0).size());
        assertEquals("tube-M7lc1UVf-VE", db.getCollectionByCategory("11").description);
        // votes.json runs before the content exists on a first pass; the next pass applies it.
        runSync(syncIntent(2));
        // The 12 up votes appear only after the second pass.
        assertEquals(12, db.getCollectionByCategory("11").totalUpVote);
        assertTrue(prefs.hasFlag("GLOBAL_PROMO"));
        assertEquals("#war71 #1971", prefs.getString("GPLUS_TAG"));
        assertEquals(5, prefs.getInt("GLOBAL_EVENT_COUNT", 0));
        assertTrue(prefs.getString("PROMOTED_APPS").contains("com.example.freedomquiz"));
        // The favorites body carries the session id and the ids 101,104, with the comma encoded as
        // %2C.
        assertTrue(ContentServer.posts.contains("/favorites session_id=" + AppState.sessionId + "&ids=101%2C104"));
    }

    @Test
    public void passTypeDecidesWhetherContentIsPulled() {
        AppPreferences prefs = AppPreferences.from(app);
        AppDbHelper db = AppDbHelper.getInstance(app);
        // With a stored date, a type 2 pass pulls no content and keeps the date.
        prefs.putString("app_data_date_timeappdb", "2026-01-01");
        runSync(syncIntent(2));
        assertEquals(0, db.countCategories());
        assertEquals("2026-01-01", prefs.getString("app_data_date_timeappdb"));

        // Without a stored date any type becomes a full pass.
        prefs.putString("app_data_date_timeappdb", "");
        runSync(syncIntent(2));
        assertEquals(7, db.countCategories());
    }

    @Test
    public void serverDownLeavesDoneFlagUnset() {
        // With the server stopped, the pass still broadcasts all five statuses, but SYNC_DONEappdb
        // stays unset and no categories are stored.
        server.stop(0);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), runSync(syncIntent(1)));
        assertFalse(AppPreferences.from(app).hasFlag("SYNC_DONEappdb"));
        assertEquals(0, AppDbHelper.getInstance(app).countCategories());
    }

    @Test
    public void dailyAlarmRunsABackgroundPass() {
        // The alarm repeats every INTERVAL_DAY, and its PendingIntent targets SyncService.
        AppUtils.scheduleAlarm(app, 3, 30);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);
        Intent alarm = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), alarm.getComponent().getClassName());
        // The alarm's intent runs a pass that broadcasts only 0 and 5, yet it still stores all 7
        // categories.
        assertEquals(Arrays.asList(0, 5), runSync(alarm));
        assertEquals(7, AppDbHelper.getInstance(app).countCategories());
    }
}
