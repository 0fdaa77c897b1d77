/*
 * Turns push data messages into local notifications. onMessageReceived resets the per-message
 * fields, fills them from short data keys and builds the tap intent, either a deep link or
 * MenuActivity. It drops the message when the link points to another installed app or the promo
 * key has been seen before. dispatchNotification then picks a big-picture, custom-layout or basic
 * notification. Each one may load a large image asynchronously before posting under
 * notificationId, so a later message with the same nid replaces the earlier one.
 */
package com.lanrovex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanrovex.utils.AppUtils;
import com.lanrovex.utils.PromoStore;
import com.usefulappsbd.war71.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Instance state shared by the build methods; it is reset at the start of each message so
     * values from the previous one don't leak.
     */
    private String title = "", message = "", bigText = "", largeImageUrl = "", bigPictureUrl = "", deepLink = "", promoKey = "";
    private Intent contentIntent;
    /**
     * inBackground starts from "ibg", may be overwritten by tryShowPromo, and when true stops any
     * notification.
     */
    boolean inBackground = false, ongoing = false;
    /**
     * Defaults: id 100 and type 2. Only type 3 selects the custom layout.
     */
    private int notificationId = 100, messageType = 2;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();

        inBackground = false;
        ongoing = false;

        title = "";
        message = "";
        bigText = "";
        largeImageUrl = "";
        bigPictureUrl = "";
        deepLink = "";
        promoKey = "";
        notificationId = 100;
        messageType = 2;

        // parseBoolean gives true only for "true" in any case. A non-numeric "nid" or "mt" makes
        // parseInt throw and ends handling.
        if (data.containsKey("ibg")) inBackground = Boolean.parseBoolean(data.get("ibg").toString());
        if (data.containsKey("nid"))
            notificationId = Integer.parseInt(data.get("nid").toString());
        if (data.containsKey("mt")) messageType = Integer.parseInt(data.get("mt").toString());
        if (data.containsKey("ttl")) title = data.get("ttl").toString();
        if (data.containsKey("msg")) message = data.get("msg").toString();
        if (data.containsKey("bmsg")) bigText = data.get("bmsg").toString();
        // "msg1" replaces "msg", and "msg2" is added on a new line only when "msg1" is present.
        // For example "A" and "B" give "A\nB".
        if (data.containsKey("msg1")) {
            message = data.get("msg1").toString();
            if (data.containsKey("msg2")) {
                message += "\n" + data.get("msg2").toString();
            }
        }
        if (data.containsKey("pm")) ongoing = Boolean.parseBoolean(data.get("pm").toString());
        if (data.containsKey("iul")) largeImageUrl = data.get("iul").toString();
        if (data.containsKey("bul")) bigPictureUrl = data.get("bul").toString();
        if (data.containsKey("pt")) promoKey = data.get("pt").toString();
        if (data.containsKey("dl")) {
            deepLink = data.get("dl").toString();
            if (deepLink.contains("market:")) {
                String packageID = deepLink.substring(deepLink.indexOf("?id=") + 4, deepLink.length());
                // Skip links to other apps that are already installed
                if (!packageID.equalsIgnoreCase(getApplicationContext().getPackageName())
                        && AppUtils.getInstalledPackages(getApplicationContext(), true).contains(packageID)) {
                    return;
                }
            }
            Uri link = Uri.parse(deepLink);
            contentIntent = new Intent(Intent.ACTION_VIEW, link);
        } else {
            contentIntent = new Intent(this, MenuActivity.class);
        }

        // Overrides any "ibg" value. The first time a promo key is seen it is stored and the
        // notification shows; on repeats it is suppressed.
        if (promoKey.length() > 0) inBackground = tryShowPromo();
        if (!inBackground) dispatchNotification(getApplicationContext());
    }

    /**
     * Returns true only when the key was already stored; otherwise it stores the key as a side
     * effect and returns false.
     */
    public boolean tryShowPromo() {
        if (!PromoStore.isStored(getApplicationContext(), promoKey)) {
            PromoStore.store(getApplicationContext(), promoKey);
            return false;
        } else {
            return true;
        }
    }

    private void dispatchNotification(final Context context) {
        // Only onLoadingComplete posts anything, so a failed or cancelled big-picture load
        // produces no notification.
        if (bigPictureUrl != null && bigPictureUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(bigPictureUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {

                    postNotification(context, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else if (messageType == 3) {
            postRemoteViewNotification(context);
        } else {
            postBasicNotification(context);
        }
    }

    public void postNotification(final Context context, Bitmap bitmap) {
        // Ongoing messages use a different small icon.
        int icon = R.drawable.ic_stat_file_cloud_circle;
        if (ongoing) {
            icon = R.drawable.ic_stat_notification_play_download;
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        // A null bitmap leaves the style without a picture, but the notification is still posted.
        if (bitmap != null) bigPictureStyle.bigPicture(bitmap);

        // The flags go onto the shared contentIntent before it is wrapped in a PendingIntent.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(context, -1, contentIntent, 0)).setContentTitle(title).setContentText(message).setStyle(bigPictureStyle);

        // Ongoing notifications get setOngoing, others auto-cancel. Ongoing ones also get
        // FLAG_AUTO_CANCEL ORed in, both here and again on each built notification.
        if (ongoing) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }

        if (ongoing) {
            builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // With no large-image URL the default large icon is set now. With a URL the icon is set in
        // the callbacks: the loaded image, or the default on failure.
        if (largeImageUrl == null || largeImageUrl.length() <= 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large));
        }

        if (largeImageUrl != null && largeImageUrl.length() > 0) {
            // Posting happens inside the listener, so a cancelled load posts nothing.
            ImageLoader.getInstance().loadImage(largeImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large));

                    Notification notification = builder.build();
                    if (ongoing) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {


                    builder.setLargeIcon(loadedImage);

                    Notification notification = builder.build();
                    if (ongoing) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Issue the notification
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            Notification notification = builder.build();
            if (ongoing) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Issue the notification
            notificationManager.notify(notificationId, notification);
        }


    }

    /**
     * Builds a custom layout showing the title, message and a photo. Tapping any of the three
     * opens the content intent.
     */
    private void postRemoteViewNotification(final Context context) {
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT is for the whole notification; the views get
        // separate PendingIntents with request code -1.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(),
                0,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.ic_stat_file_cloud_circle;
        if (ongoing) {
            icon = R.drawable.ic_stat_notification_play_download;
        }

        final RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_view);
        remoteViews.setTextViewText(R.id.notify_txt1, title);
        remoteViews.setTextViewText(R.id.notify_txt2, message);
        remoteViews.setOnClickPendingIntent(R.id.notify_txt1, PendingIntent.getActivity(context, -1, contentIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.notify_txt2, PendingIntent.getActivity(context, -1, contentIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.photo, PendingIntent.getActivity(context, -1, contentIntent, 0));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent).setContentTitle(title).setContentText(message).setContent(remoteViews);

        if (this.ongoing) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }

        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);
            bigTextStyle.bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        // The layout is also set directly on the builder's notification.
        builder.mNotification.contentView = remoteViews;
        if (ongoing) {
            builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // On success the image goes into the layout's photo view, not the large icon. On failure
        // the default large icon is used.
        if (largeImageUrl != null && largeImageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(largeImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large));

                    // Issue the notification
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    // remoteViews is held by the builder, so the bitmap set here is included when
                    // build runs just below.
                    remoteViews.setImageViewBitmap(R.id.photo, loadedImage);

                    // Issue the notification
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large));

            // Issue the notification
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Builds a plain notification with title, message, sound and tap intent, adding a big-text
     * style when "bmsg" was sent.
     */
    private void postBasicNotification(final Context context) {
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This PendingIntent uses the service itself as its context.
        PendingIntent intent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = R.drawable.ic_stat_file_cloud_circle;
        if (ongoing) {
            icon = R.drawable.ic_stat_notification_play_download;
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(icon).setContentTitle(title).setContentText(message).setSound(soundUri).setContentIntent(intent);
        if (ongoing) {
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
        }
        if (ongoing) {
            builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);
            bigTextStyle.bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is posted from the listener with either the loaded image or the default
        // icon; a cancelled load posts nothing.
        if (largeImageUrl != null && largeImageUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(largeImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large));

                    // Issue the notification
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    builder.setLargeIcon(loadedImage);

                    // Issue the notification
                    notificationManager.notify(notificationId, builder.build());
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push_large));

            // Issue the notification
            notificationManager.notify(notificationId, builder.build());
        }
    }

}
