/*
 * Holds the shared vocabulary of the notification classes. It has the keys read from a push
 * message's data map, the prefixes used to build group keys, and the NotificationType enum.
 * NotificationsService uses that enum to pick the notification class from the TYPE value.
 */
package com.cynorel.rmp.notifications;

import androidx.core.app.NotificationCompat;

import com.tomandrieu.utilities.LookupUtil;

public class NotificationConfig {

    static class Constants {

        /**
         * Resolves to the fully qualified name of NotificationConfig. Subclasses append a suffix
         * to it, such as ADMIN or MESSAGE_BY_ followed by a user id.
         */
        static final String GROUP_KEY = NotificationConfig.class.getName();
        static final String GROUP_KEY_FRIEND_REQUEST_BY_USER_ = "com.cynorel.rmp.notifications.FRIEND_REQUEST_BY_USER_";
        static final String GROUP_KEY_CHAT_WITH_USER_ = "com.cynorel.rmp.notifications.CHAT_WITH_USER_";
        static final String GROUP_KEY_SESSION_ = "com.cynorel.rmp.notifications.SESSION_";

        /**
         * Keys expected in the message data map. They are read with plain, case-sensitive Map.get
         * calls, so the sender must use exactly these names.
         */
        static final String TYPE = "TYPE";
        static final String TITLE = "TITLE";
        static final String CONTENT = "CONTENT";
        static final String IMAGE_URL = "IMAGE_URL";
        static final String ACTIVITY = "ACTIVITY";
        static final String FRIENDSHIP_STATUS = "FRIENDSHIP_STATUS";
        static final String FRIEND_ID = "FRIEND_ID";
        static final String FRIEND_PSEUDO = "FRIEND_PSEUDO";
        static final String SENDER_ID = "SENDER_ID";
        static final String RECEIVER_ID = "RECEIVER_ID";
        static final String SENDER_PSEUDO = "SENDER_PSEUDO";
        static final String ADMIN_NOTIFICATION_TYPE = "ADMIN_NOTIFICATION_TYPE";

        static final String SESSION_NOTIFICATION_TYPE = "SESSION_NOTIFICATION_TYPE";
        static final String SESSION_CREATOR_PSEUDO = "SESSION_CREATOR_PSEUDO";
        static final String SESSION_DATE = "SESSION_DATE";
        static final String SESSION_SPORT = "SESSION_SPORT";
        static final String SESSION_ID = "SESSION_ID";
        static final String SKATEPARK_NAME = "SKATEPARK_NAME";
    }

    enum NotificationType {
        DEFAULT,
        PRIVATE_MESSAGE,
        FRIEND_REQUEST,
        ADMIN,
        SESSION;

        /**
         * Matches the TYPE value against the constant names. Unlike the admin lookup, it does not
         * upper-case the key first.
         */
        public static NotificationType lookup(String key) throws RuntimeException {
            return LookupUtil.lookup(NotificationType.class, key);
        }
    }

    public static NotificationCompat.BigPictureStyle style;
}
