/*
 * Turns each incoming Firebase data message into one system notification that opens the message in
 * NewsEventsRowActivity. onMessageReceived copies the payload into instance fields and may fetch
 * an image on the same thread; showNotification then builds the notification from those fields, so
 * they must be filled before it runs. A "push" counter in PreferenceStore goes up by one per
 * notification and is shown as the launcher badge, and NewsEventsRowActivity resets it. Refreshed
 * tokens are handed to FcmTokenHelper.
 */
package bd.com.primebank.pib.altitudemobile.push_notification.FirebasePushNotification;

import messaging.FcmTokenHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import bd.com.primebank.pib.altitudemobile.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import app.common.BitmapFetcher;
import app.core.PreferenceStore;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    Bitmap largeIcon;
    String imageUrl;
    String messageId;
    String title;
    String body;
    /**
     * Set to 200 after a successful image fetch and to 500 when there is no image URL or the fetch
     * fails; showNotification shows the big picture only for 200.
     */
    int imageStatus;
    PreferenceStore preferences;
    /**
     * Passed to setVibrate; on Android O and later the channel's own pattern set in
     * showNotification governs vibration instead.
     */
    private long[] vibrationPattern = {100, 0, 0, 0, 0, 0, 200, 200, 500, 0, 0, 0, 0, 0, 200, 200, 500, 0, 0, 0, 0, 0, 50, 50, 1000};

    /**
     * Reads the image, messageId, title and body keys, and any absent key leaves its field null;
     * with no image key control goes straight to showNotification without a fetch.
     */
    private void storeMessageData(Map<String , String> data) {
        imageUrl = data.get("image");
        messageId = data.get("messageId");
        title = data.get("title");
        body = data.get("body");
        if (imageUrl != null) {
            // run() is called directly rather than on a new thread, so the fetch and the
            // notification both finish before this method returns.
            new ImageDownloadTask().run();
        } else {
            imageStatus = 500;
            showNotification();
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){

        Map<String , String> data = remoteMessage.getData();
        storeMessageData(data);
    }
    @Override
    public void onNewToken(String token){

        Log.d("FCM Service", "Refreshed token received");
        FcmTokenHelper.updateToken(this, token);
    }
    public void showNotification() {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        Intent intent;
        intent = new Intent(this, NewsEventsRowActivity.class);
        intent.putExtra("message_id", messageId);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent;
        TaskStackBuilder stackBuilder;
        stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);

        // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused, and each
        // new notification overwrites its message_id extra.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        resultPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"channel_id");
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();

        // The picture is only shown when the image download succeeded
        Bitmap picture;
        if (imageUrl != null && imageStatus == 200 && largeIcon != null) {
            picture = largeIcon;
        } else {
            picture = null;
        }


        NotificationCompat.Builder notificationBuilder =
                builder.setStyle(s.bigPicture(picture))
                        .setLargeIcon(largeIcon)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setVibrate(vibrationPattern)
                        .setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = new PreferenceStore(this);
        // getInt defaults to 0, so the first notification after a reset gives a badge count of 1;
        // the value putInt returns is used as the badge number.
        int push =  preferences.getInt("push",0);
        int counter = preferences.putInt("push", push + 1);

        ShortcutBadger.applyCount(this, counter);

        try {
            // Channels exist only from Android O; there the channel is created or updated on every
            // notification, and its id replaces the "channel_id" given to the builder.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String CHANNEL_ID = getString(R.string.default_notification_channel_id);// The id of the channel.
                CharSequence name = title;// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                // Configure the notification channel.
                mChannel.setDescription(body);

                mChannel.setSound(alarmSound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);

                notificationManager.createNotificationChannel(mChannel);

                notificationBuilder.setChannelId(CHANNEL_ID);
            }

            // The fixed id 90 makes each new notification replace the one still shown instead of
            // adding another.
            notificationManager.notify(90, notificationBuilder.build());
        } catch (Exception e) {
            Log.e("exception", String.valueOf(e.getMessage()));
        }
    }


    /**
     * Fetches the bitmap for imageUrl into largeIcon and records the outcome in imageStatus, then
     * calls showNotification on every path, including when the fetch throws.
     */
    private class ImageDownloadTask implements Runnable {
        @Override
        public void run() {
            // Cleared first so a bitmap left from an earlier message is never shown with this one.
            largeIcon = null;
            try {
                BitmapFetcher bitmapFetcher = new BitmapFetcher();
                largeIcon = bitmapFetcher.fetchBitmap(imageUrl,MyFirebaseMessagingService.this);
                if (largeIcon == null) {
                    imageStatus = 500;
                } else {
                    imageStatus = 200;
                }
                showNotification();
            } catch (Exception e) {
                imageStatus = 500;
                showNotification();
                e.printStackTrace();
            }
        }
    }
}
