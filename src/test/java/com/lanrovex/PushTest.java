/*
 * Robolectric tests of the Firebase services. push runs MyFirebaseMessagingService on a data
 * message and reads back the notification posted under its nid. The token test runs
 * MyFirebaseInstanceIDService and checks that the token was posted to TOKEN_URL on the content
 * server.
 */
package com.lanrovex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrovex.utils.AppPreferences;
import com.usefulappsbd.war71.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /** Delivers a data message (key, value, ...) and returns the notification posted under nid. */
    private Notification push(int nid, String... data) {
        // nid travels as a string, and the same number is the id the notification is read back
        // under.
        Intent message = new Intent().putExtra("nid", "" + nid);
        // Arguments pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        // handleIntent runs the service on the test thread, so the notification is posted before
        // this returns, except for the picture case below.
        Robolectric.buildIntentService(MyFirebaseMessagingService.class, message).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under nid.
        return shadowOf(manager).getNotification(nid);
    }

    @Test
    public void dataMessagesBecomeNotifications() throws Exception {
        // msg1 and msg2 are joined with a newline into the text, and msg does not appear.
        Notification basic = push(1, "ttl", "Victory Day", "msg", "ignored", "msg1", "16 December", "msg2", "1971");
        assertEquals("Victory Day", basic.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("16 December\n1971", basic.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MenuActivity.class.getName(), shadowOf(basic.contentIntent).getSavedIntent().getComponent().getClassName());

        // With mt 3, the notification has a custom contentView, with the title in notify_txt1 and
        // the message in notify_txt2.
        View custom = push(2, "ttl", "Title", "msg", "Message", "mt", "3").contentView.apply(app, null);
        assertEquals("Title", ((TextView) custom.findViewById(R.id.notify_txt1)).getText().toString());
        assertEquals("Message", ((TextView) custom.findViewById(R.id.notify_txt2)).getText().toString());

        assertNotNull(push(3, "ttl", "promo", "pt", "spring"));
        // A second message with the same pt value, spring, posts nothing.
        assertNull(push(4, "ttl", "promo again", "pt", "spring"));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // A dl link to another installed package posts nothing. A link to this app's own market
        // page is posted with that link as the content intent's data.
        assertNull(push(5, "ttl", "get it", "dl", "market://details?id=com.example.other"));
        Notification link = push(6, "ttl", "rate us", "dl", "market://details?id=com.usefulappsbd.war71");
        assertEquals("market://details?id=com.usefulappsbd.war71", shadowOf(link.contentIntent).getSavedIntent().getDataString());

        // The big picture is posted once the image has loaded from the server.
        Notification picture = push(7, "ttl", "photo", "bul", serverUrl + "icons/promo.png");
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper so the
        // notification posted after the image load appears.
        for (int i = 0; picture == null && i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            picture = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        }
        // The picture is the server's icons/promo.png, 48 pixels wide.
        assertEquals(48, ((android.graphics.Bitmap) picture.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void refreshedTokenReachesTheTokenServer() {
        AppPreferences.from(app).putString("TOKEN_URL", serverUrl + "Api/save_token");
        Robolectric.buildIntentService(MyFirebaseInstanceIDService.class).create().handleIntent();
        // The recorded entry is the path, a space, then the form body with package_name and the
        // current token.
        assertTrue(ContentServer.posts.contains("/Api/save_token package_name=com.usefulappsbd.war71&token="
                + FirebaseInstanceId.getInstance().getToken()));
    }
}
