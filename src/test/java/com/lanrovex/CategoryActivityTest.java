/*
 * Robolectric tests of category browsing. Each test first syncs content from the server, then
 * opens CategoryActivity screens, reads their RecyclerView rows and checks the intent a tapped row
 * starts. The helpers chain: open builds a fully set-up activity from an intent, and tap clicks a
 * row, drains the main looper and returns the next started activity, so open(tap(...)) goes one
 * level down. The second test covers each leaf kind: YouTube player, video, HTML page, text share,
 * and a row without content.
 */
package com.lanrovex;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.SyncManager;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.usefulappsbd.war71.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends AppTestBase {

    @Before
    public void syncContent() throws Exception {
        // Syncing with a null argument before each test fills the database from stubs/data. The
        // titles and counts asserted below depend on that data.
        SyncManager.getInstance(app).syncContent(null);
    }

    private static RecyclerView rows(CategoryActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv);
    }

    private static String title(CategoryActivity activity) {
        return ((TextView) activity.findViewById(R.id.currentqtv)).getText().toString();
    }

    private static String rowTitle(CategoryActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be a row the screen currently shows.
        View row = rows(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.song_title)).getText().toString();
    }

    /** Taps a row and returns the intent it started. */
    private Intent tap(CategoryActivity activity, int position) {
        rows(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs whatever the click posted to the main thread, so a posted activity start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This removes and returns the oldest recorded start, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private CategoryActivity open(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the RecyclerView has
        // laid out its rows before they are read.
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    @Test
    public void browseFromStartDrillsDownAndBack() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.startBtn).performClick();
        // The start button's intent opens the top level, whose header reads Chapters.
        CategoryActivity top = open(shadowOf(menu).getNextStartedActivity());
        assertEquals("Chapters", title(top));
        assertEquals(3, rows(top).getAdapter().getItemCount());
        assertEquals("Liberation", rowTitle(top, 0));
        assertEquals("The road to war", rowTitle(top, 1));
        assertEquals("About this app", rowTitle(top, 2));
        // categoryImageLayout is visible for row 0 and gone for row 2, so the icon area depends on
        // the row's category.
        View icon = rows(top).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoryImageLayout);
        View noIcon = rows(top).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.categoryImageLayout);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, noIcon.getVisibility());

        // Tapping a category row starts another CategoryActivity, which lists that category's
        // children under its title.
        Intent next = tap(top, 1);
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        CategoryActivity child = open(next);
        assertEquals("The road to war", title(child));
        assertEquals("Operation Searchlight", rowTitle(child, 0));
        assertEquals("The radio broadcast", rowTitle(child, 1));
        // The back button finishes the child screen.
        child.findViewById(R.id.backbtn).performClick();
        assertTrue(child.isFinishing());
    }

    /** Opens the top level, then the category at top position, and taps its leaf row. */
    private Intent openLeaf(int topPosition, int leafPosition) {
        // Resetting the stored parent to 0 makes the extra-less CategoryActivity open at the top
        // level, whatever an earlier drill-down stored.
        AppPreferences.from(app).setParentCategoryId(0);
        CategoryActivity top = open(new Intent(app, CategoryActivity.class));
        // The first tap enters the top-level category at topPosition; the second taps the leaf
        // inside it.
        return tap(open(tap(top, topPosition)), leafPosition);
    }

    @Test
    public void leafRowsOpenTheirViewerOrShare() {
        Intent tube = openLeaf(1, 0);
        assertEquals(YoutubeWebViewActivity.class.getName(), tube.getComponent().getClassName());
        YoutubeWebViewActivity youtube = Robolectric.buildActivity(YoutubeWebViewActivity.class, tube).setup().get();
        WebView player = (WebView) youtube.findViewById(R.id.mWebView);
        // The player page is handed over as data, so the check looks for the embed address inside
        // that HTML.
        assertTrue(shadowOf(player).getLastLoadData().data.contains("youtube.com/embed/M7lc1UVf-VE?"));
        long now = SystemClock.uptimeMillis();
        // A touch (ACTION_UP at 1,1) shows the controller. After 3 seconds of simulated
        // main-looper time it is hidden again.
        youtube.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(youtube.controller.isVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(youtube.controller.isVisible());

        // StartAppAd.shown is a static counter shared by all tests, so only its growth is
        // compared.
        int interstitials = StartAppAd.shown;
        Intent video = openLeaf(1, 1);
        VideoViewActivity player2 = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        // The video address is the server URL plus media/broadcast.mp4, so the stream comes from
        // the test server.
        assertEquals(serverUrl + "media/broadcast.mp4",
                shadowOf((VideoView) player2.findViewById(R.id.mVideoView)).getVideoURIString());
        assertTrue(StartAppAd.shown > interstitials);
        // The banner is expected as the second child of activity_video.
        assertTrue(((android.view.ViewGroup) player2.findViewById(R.id.activity_video)).getChildAt(1) instanceof Banner);

        Intent html = openLeaf(0, 0);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, html).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadData().data.contains("<h1>16 December 1971</h1>"));

        Intent text = openLeaf(0, 1);
        // The shared text is the leaf text, the apphttp_url string and the hashtag, joined by
        // single spaces. ACTION_CHOOSER wraps the real send intent under EXTRA_INTENT.
        String shared = "Freedom is won, never given. " + app.getString(R.string.apphttp_url) + " #war71";
        assertEquals(Intent.ACTION_CHOOSER, text.getAction());
        assertEquals(shared, ((Intent) text.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The same text is also put on the clipboard, and a custom toast shows copyandshare_bntext
        // in its song_title view.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copyandshare_bntext),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.song_title)).getText().toString());

        // With GPLUS_TAG set to #tag, tapping row 2 (a row without content) shares its title
        // followed by #tag in place of #war71.
        AppPreferences.from(app).putString("GPLUS_TAG", "#tag");
        AppPreferences.from(app).setParentCategoryId(0);
        Intent none = tap(open(new Intent(app, CategoryActivity.class)), 2);
        assertEquals("About this app " + app.getString(R.string.apphttp_url) + " #tag",
                ((Intent) none.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Such a row leaves no current collection stored.
        assertNull(AppPreferences.from(app).getCurrentCollection());
    }
}
