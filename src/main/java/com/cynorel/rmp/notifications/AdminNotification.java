/*
 * Builds the notification for an admin push message. ADMIN_NOTIFICATION_TYPE in the message data
 * picks a localized title and body, and the sender's pseudo is put in front of each. A non-empty
 * IMAGE_URL is shown as a big picture, and the same URL is used for the large icon. The base class
 * runs the flow from show and calls these overrides for group, id, channel and text. Each of
 * getNotificationStyle and getNotificationBuilder starts its own Glide load through getImage.
 */
package com.cynorel.rmp.notifications;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.Timestamp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomandrieu.utilities.LookupUtil;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AdminNotification extends RmpNotificationBase {

    public static final String CHANNEL_ID = "300";
    private static final int GROUP_ID_ADMIN = 1;
    private static final String GROUP_KEY = NotificationConfig.Constants.GROUP_KEY + "ADMIN";

    public AdminNotification(Map<String, String> remoteMessageData) {
        super(remoteMessageData);
    }

    @Override
    protected String getGroup() {
        return GROUP_KEY;
    }

    @Override
    protected int getId() {
        // The id is the nanoseconds field of the current time, from 0 to 999,999,999. It changes
        // from call to call, so admin notifications do not reuse one fixed id.
        return Timestamp.now().getNanoseconds();
    }

    @Override
    protected String getTitle() {
        // The resource name comes from the lower-cased type, so PHOTO_WAITING_TO_VERIF reads
        // admin_notification_title_photo_waiting_to_verif. The string found is lower-cased and
        // placed after the sender's pseudo.
        int stringId = SeeykoUtils.getIdentifier("admin_notification_title_" + getAdminNotificationType().name().toLowerCase(), "string", mContext);
        return getSenderPseudo() + " " + mContext.getString(stringId).toLowerCase();
    }

    @Override
    protected String getContent() {
        // Uses the same lookup as the title, with the admin_notification_content_ prefix.
        int stringId = SeeykoUtils.getIdentifier("admin_notification_content_" + getAdminNotificationType().name().toLowerCase(), "string", mContext);
        return getSenderPseudo() + " " + mContext.getString(stringId).toLowerCase();
    }

    private String getSenderPseudo() {
        // Reads the same key as NotificationConfig.Constants.SENDER_PSEUDO. An absent key gives
        // null, and string concatenation turns that into the text "null".
        return remoteMessageData.get("SENDER_PSEUDO");
    }

    private AdminNotificationType getAdminNotificationType() {
        // The raw value is upper-cased before the lookup, so edit_waiting_to_verif and
        // EDIT_WAITING_TO_VERIF select the same constant.
        return AdminNotificationType.lookup(remoteMessageData.get("ADMIN_NOTIFICATION_TYPE"));
    }

    @Override
    protected NotificationCompat.Style getNotificationStyle() {
        // Only a non-empty image URL switches to the big picture style. Otherwise the base class's
        // null style leaves a plain title and text.
        if(getImageUrl() != null && !getImageUrl().isEmpty()) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

            // A failed or interrupted image load is recorded in Crashlytics, and the style is
            // still returned without a picture.
            try {
                style.bigPicture(getImage());
            } catch (ExecutionException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (InterruptedException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return style;
        }

       return super.getNotificationStyle();
    }

    @Override
    protected NotificationCompat.Builder getNotificationBuilder() {
        NotificationCompat.Builder builder = super.getNotificationBuilder();
        try {
            // The large icon comes from the same IMAGE_URL as the big picture. If the load fails
            // it is recorded, and the builder is returned without an icon.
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
        return super.getIntentFromNotification();
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    int getGroupID() {
        return GROUP_ID_ADMIN;
    }

    enum AdminNotificationType {
        EDIT_WAITING_TO_VERIF,
        ADD_WAITING_TO_VERIF,
        PHOTO_WAITING_TO_VERIF;

        /**
         * Upper-cases the key before passing it to LookupUtil, so the match ignores the case of
         * the incoming value.
         */
        public static AdminNotificationType lookup(String key) throws RuntimeException {
            return LookupUtil.lookup(AdminNotificationType.class, key.toUpperCase());
        }
    }
}
