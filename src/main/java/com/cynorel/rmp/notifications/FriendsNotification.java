/*
 * Builds the notification for friendship events. FRIENDSHIP_STATUS in the message data picks a
 * localized title and body, and FRIEND_PSEUDO goes in front of the body. FRIEND_ID sets the group,
 * the id and the profile opened on tap. Because the id comes from the friend id, a new event about
 * the same friend replaces the earlier notification instead of adding another. The picture at
 * IMAGE_URL becomes the large icon.
 */
package com.cynorel.rmp.notifications;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cynorel.rmp.ui.community.user.UserActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomandrieu.utilities.LookupUtil;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FriendsNotification extends RmpNotificationBase {

    public static final String CHANNEL_ID = "250";
    private static final int FRIEND_GROUP_ID = 4;
    private static final String GROUP = NotificationConfig.Constants.GROUP_KEY + "FRIEND_REQUEST_BY_USER_";

    public FriendsNotification(Map<String, String> remoteMessageData) {
        super(remoteMessageData);
    }

    @Override
    protected String getTitle() {
        // The lower-cased status name selects the string, so NEW_FRIEND_REQUEST reads
        // friend_notification_title_new_friend_request. Unlike the content, the title has no
        // pseudo and keeps the resource's case.
        int stringId = SeeykoUtils.getIdentifier("friend_notification_title_" + getFriendshipStatus().name().toLowerCase(), "string", mContext);
        return mContext.getString(stringId);

    }

    @Override
    protected String getContent() {
        int stringId = SeeykoUtils.getIdentifier("friend_notification_content_" + getFriendshipStatus().name().toLowerCase(), "string", mContext);
        return getFriendPseudo() + " " + mContext.getString(stringId).toLowerCase();
    }

    private String getFriendPseudo() {
        return remoteMessageData.get(NotificationConfig.Constants.FRIEND_PSEUDO);
    }

    public String getFriendId() {
        return remoteMessageData.get(NotificationConfig.Constants.FRIEND_ID);
    }

    protected FriendshipStatus getFriendshipStatus() {
        // The status value must match a constant name exactly, because this lookup does not change
        // case the way the admin lookup does.
        return FriendshipStatus.lookup(remoteMessageData.get(NotificationConfig.Constants.FRIENDSHIP_STATUS));
    }

    @Override
    protected String getGroup() {
        // Each friend gets its own group, so notifications about different friends are grouped
        // apart.
        return GROUP + getFriendId();
    }

    @Override
    protected int getId() {
        // The hash of the friend id is the same for every message about that friend. Repeat
        // notifications therefore share an id, and the later one replaces the earlier.
        return getFriendId().hashCode();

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

        return builder;
    }

    @Override
    protected Intent getIntentFromNotification() {
        Intent getUserIntent = new Intent(mContext, UserActivity.class);
        // The friend id goes in EXTRA_UID so that UserActivity can open that user's profile. c_dp
        // is set here as in the other notification intents.
        getUserIntent.putExtra(Intent.EXTRA_UID, getFriendId());
        getUserIntent.putExtra("c_dp", true);
        return getUserIntent;
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    protected String getGroupContent() {
        return "x notifications d'amis";
    }

    @Override
    int getGroupID() {
        return FRIEND_GROUP_ID;
    }

    enum FriendshipStatus {
        NEW_FRIENDSHIP,
        NEW_FRIEND_REQUEST,
        WAITING,
        FRIEND,
        REQUEST;

        public static FriendshipStatus lookup(String key) throws RuntimeException {
            return LookupUtil.lookup(FriendshipStatus.class, key);
        }

        /**
         * Maps the numeric codes "0", "1" and "2" to FRIEND, WAITING and REQUEST. Any other string
         * falls back to WAITING, and a null argument makes the string switch throw
         * NullPointerException.
         */
        public static FriendshipStatus getStatusFromStatusInt(String status) {
            switch (status) {
                case "0":
                    return FRIEND;
                case "1":
                    return WAITING;
                case "2":
                    return REQUEST;
            }
            return WAITING;
        }
    }
}
