/*
 * Builds the private-message notification. The sender and receiver ids from the message data set
 * the group, the id and the chat screen opened on tap, and the sender's picture becomes the large
 * icon. The id comes from the sender id, so another message from the same sender replaces the
 * previous notification. canBeShow hides the notification while a ChatActivity is in front with
 * that sender as its other user.
 */
package com.cynorel.rmp.notifications;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cynorel.rmp.ui.chat.ChatActivity;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MessageNotification extends RmpNotificationBase {

    public static final String CHANNEL_ID = "200";
    private static final int MESSAGE_GROUP_ID = 3;
    private static final String GROUP = NotificationConfig.Constants.GROUP_KEY + "MESSAGE_BY_";

    public MessageNotification(Map<String, String> remoteMessageData) {
        super(remoteMessageData);
    }

    @Override
    protected String getGroup() {
        return GROUP + getSenderId();
    }

    @Override
    protected int getId() {
        return getSenderId().hashCode();
    }

    public String getSenderId() {
        return remoteMessageData.get(NotificationConfig.Constants.SENDER_ID);
    }

    public String getReceiverId() {
        return remoteMessageData.get(NotificationConfig.Constants.RECEIVER_ID);
    }

    @Override
    protected NotificationCompat.Style getNotificationStyle() {
        // Returning a non-null style makes the base getNotificationBuilder take its styled branch.
        return new NotificationCompat.BigTextStyle();
    }

    @Override
    protected NotificationCompat.Builder getNotificationBuilder() {
        NotificationCompat.Builder builder = super.getNotificationBuilder();

        try {
            builder.setLargeIcon(getImage());
        } catch (ExecutionException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Replaces the group set by the base builder with the chat-with-user key plus the sender
        // id. The posted notification therefore carries this group, not the value getGroup
        // returns.
        builder.setGroup(NotificationConfig.Constants.GROUP_KEY_CHAT_WITH_USER_ + getSenderId());

        return builder;
    }

    @Override
    protected Intent getIntentFromNotification() {
        Intent getChatIntent = new Intent(mContext, ChatActivity.class);
        // The list passed to ChatActivity holds the receiver first and the sender second.
        ArrayList<String> users = new ArrayList<>();
        users.add(getReceiverId());
        users.add(getSenderId());
        getChatIntent.putExtra("extra_uids", users);
        getChatIntent.putExtra("c_dp", true);
        return getChatIntent;
    }

    @Override
    public boolean canBeShow() {
        // Starts from the base answer, which is true, and can only turn it to false.
        boolean canBe = super.canBeShow();
        try {
            // No notification for the conversation that is currently open
            if (SeeykoUtils.getActivity() instanceof ChatActivity) {
                Log.e("=>", getSenderId() + " : " + ChatActivity.otherUserId);
                if (getSenderId().equals(ChatActivity.otherUserId)) {
                    canBe = false;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return canBe;
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    int getGroupID() {
        return MESSAGE_GROUP_ID;
    }
}
