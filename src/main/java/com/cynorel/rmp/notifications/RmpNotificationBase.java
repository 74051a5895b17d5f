/*
 * The base of the push notification types. It holds the message data, reads title, content and
 * image from it, and builds and posts the Android notification. show is the entry point and must
 * run first, because it stores the Context that the other methods read. It then asks canBeShow,
 * builds the notification through the overridable getters, creates the channel on Android O and
 * later, and posts under the channel name as tag. Subclasses supply the group, id, channel id and
 * group id, and may override text, style, icon and tap intent.
 */
package com.cynorel.rmp.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public abstract class RmpNotificationBase {

    /**
     * The data map from the push message. Text, ids and the image URL are read from it each time
     * they are needed, never copied into fields.
     */
    protected Map<String, String> remoteMessageData;
    /**
     * Stays null until show assigns it, so getters that touch resources or build intents fail if
     * they are called earlier.
     */
    protected Context mContext;

    public RmpNotificationBase(Map<String, String> remoteMessageData) {
        this.remoteMessageData = remoteMessageData;
        // Calls toString on the map, so a null map fails here during construction.
        Log.e(getClass().getSimpleName(), remoteMessageData.toString());
    }

    protected String getActivity() {
        return remoteMessageData.get(NotificationConfig.Constants.ACTIVITY);
    }

    protected String getTitle() {
        return remoteMessageData.get(NotificationConfig.Constants.TITLE);
    }

    protected String getContent() {
        return remoteMessageData.get(NotificationConfig.Constants.CONTENT);
    }

    protected String getGroupTitle() {
        return getChannelName();
    }

    /**
     * Produces "x : " followed by the channel name. FriendsNotification replaces this text with
     * its own.
     */
    protected String getGroupContent() {
        return "x : " + getGroupTitle();
    }

    protected String getChannelName() {
        // The channel's display name is a string resource named after the channel id, looked up in
        // the com.cynorel.rmp package. For example, channel id "200" reads channel_name_200.
        int stringId = mContext.getResources().getIdentifier("channel_name_" + getChannelId(), "string", "com.cynorel.rmp");
        return mContext.getString(stringId);
    }

    protected NotificationConfig.NotificationType getType() {
        return NotificationConfig.NotificationType.lookup(remoteMessageData.get(NotificationConfig.Constants.TYPE));
    }


    private int getNotificationUUID() {
        // Adds the channel id's hash, the group id and the subclass id. The result serves both as
        // the notification id and as the pending intent request code. For a message,
        // "200".hashCode() is 49586, plus group 3, plus the sender id's hash. The int sum wraps on
        // overflow.
        return getChannelId().hashCode() + getGroupID() + getId();
    }

    protected abstract String getGroup();

    protected abstract int getId();

    protected String getImageUrl() {
        return remoteMessageData.get(NotificationConfig.Constants.IMAGE_URL);
    }

    protected Bitmap getImage() throws ExecutionException, InterruptedException {
        // Waits for Glide to finish loading the bitmap. This blocking get must not run on the main
        // thread; the messaging service callback runs off it.
        return GlideApp
                .with(mContext)
                .asBitmap()
                .load(getImageUrl())
                .dontAnimate()
                .submit()
                .get();
    }

    /**
     * Builds a group summary with the same group key, channel and tap intent as the single
     * notification. getGroupContent is its text in both the short and the expanded view.
     */
    protected NotificationCompat.Builder getGroupNotificationBuilder() {
        return new NotificationCompat.Builder(mContext, getChannelId())
                .setContentTitle(getGroupTitle())
                .setContentText(getGroupContent())
                .setGroupSummary(true)
                .setGroup(getGroup())
                .setSmallIcon(R.drawable.ic_person_two_black)
                .setChannelId(getChannelId()) // Android O
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getGroupContent()))
                .setContentIntent(getPendingIntent(getIntentFromNotification()));
    }

    protected NotificationCompat.Builder getNotificationBuilder() {
        // Both branches set the same fields, including auto-cancel and the default notification
        // sound. The first branch also applies the style, which is non-null only when a subclass
        // provides one.
        if (getNotificationStyle() != null) {
            return new NotificationCompat.Builder(mContext, getChannelId())
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentIntent(getPendingIntent(getIntentFromNotification()))
                    .setContentTitle(getTitle())
                    .setContentText(getContent())
                    .setStyle(getNotificationStyle())
                    .setGroup(getGroup())
                    .setChannelId(getChannelId())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        return new NotificationCompat.Builder(mContext, getChannelId())
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentIntent(getPendingIntent(getIntentFromNotification()))
                .setContentTitle(getTitle())
                .setContentText(getContent())
                .setGroup(getGroup())
                .setChannelId(getChannelId())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    @Nullable
    protected NotificationCompat.Style getNotificationStyle() {
        return null;
    }

    protected void show(Context context) {
        mContext = context;
        // When canBeShow returns false, nothing is built or posted, so no image load is started.
        if (!canBeShow()) {
            return;
        }
        NotificationCompat.Builder notifBuilder = getNotificationBuilder();
        getGroupNotificationBuilder();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

        // Channels exist only from Android O onward. Creating a channel that already exists with
        // the same id is allowed, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
        }
        Log.e("Notification", "new notification : " + getTitle());
        // The tag and the id together identify the notification. A later notify with the same
        // channel name and UUID replaces it, as happens for repeat messages from one sender or
        // about one friend.
        notificationManager.notify(getChannelName(), getNotificationUUID(), notifBuilder.build());
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManagerCompat notificationManager) {
        String title = getChannelName();
        // With IMPORTANCE_HIGH, the channel's notifications make sound and can appear as heads-up
        // alerts.
        NotificationChannel channel = new NotificationChannel(getChannelId(), title, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    protected abstract String getChannelId();

    abstract int getGroupID();

    protected Intent getIntentFromNotification() {
        Intent homeIntent = new Intent(mContext, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.putExtra("c_dp", true);
        return homeIntent;
    }

    protected PendingIntent getPendingIntent(Intent intent) {
        // The request code is the notification's own id. Pending intents match on the intent's
        // target, action and request code, not on extras, so each notification keeps its extras
        // and only its own replacement updates them.
        return PendingIntent.getActivity(mContext, getNotificationUUID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The default allows every notification. MessageNotification overrides this to hide messages
     * for the chat that is open.
     */
    protected boolean canBeShow() {
        return true;
    }
}
