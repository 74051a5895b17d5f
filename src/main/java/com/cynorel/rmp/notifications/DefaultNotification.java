/*
 * The fallback notification for data messages with no dedicated type and for plain notification
 * payloads. Title, content and tap intent come from the base class. This class supplies only its
 * channel, its group key and a time-based id.
 */
package com.cynorel.rmp.notifications;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DefaultNotification extends RmpNotificationBase {

    public static final String CHANNEL_ID = "150";
    private static final int DEFAULT_GROUP_ID = 2;
    private static final String GROUP = NotificationConfig.Constants.GROUP_KEY + "DEFAULT";

    protected DefaultNotification(Map<String, String> remoteMessageData) {
        super(remoteMessageData);
    }

    @Override
    protected String getGroup() {
        return GROUP;
    }

    @Override
    protected int getId() {
        return Timestamp.now().getNanoseconds();
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    int getGroupID() {
        return DEFAULT_GROUP_ID;
    }
}
