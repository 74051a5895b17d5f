/*
 * Builds an Android notification for a session event out of a push message's key/value data. The
 * session type in that data picks the string resources for the title and body, and it also picks
 * the screen that a tap opens. Each overridden hook of the base class reads the inherited message
 * map and context when it is called; nothing is cached. Every notification about one session is
 * grouped by the session id, and its numeric id is the hash of that id, so a later message about
 * the same session reuses the same id.
 */
package com.cynorel.rmp.notifications;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomandrieu.utilities.LookupUtil;
import com.tomandrieu.utilities.SeeykoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class SessionNotification extends RmpNotificationBase {

    /**
     * Channel id handed to the base class through getChannelId.
     */
    private static final String CHANNEL_ID = "350";
    private static final int SESSION_GROUP_ID = 5;

    /**
     * Prefix for the group key; getGroup appends the session id to it.
     */
    private static final String GROUP = NotificationConfig.Constants.GROUP_KEY + "SESSION_";

    public SessionNotification(Map<String, String> data) {
        super(data);
    }

    /**
     * The resource name is built from the lowercased type, so INVITATION resolves
     * "session_notification_title_invitation". The title joins the creator pseudo, the lowercased
     * resource text and the sport label with single spaces.
     */
    @Override
    protected String getTitle() {

        int resStringId = SeeykoUtils.getIdentifier("session_notification_title_" +
                getSessionNotificationType().name().toLowerCase(), "string", mContext);
        Log.e("notif tite", "get identifier for : " +  getSessionNotificationType().name().toLowerCase());

        return getSessionCreatorName() + " " + mContext.getString(resStringId).toLowerCase() + " " + getSessionSport();
    }

    @Override
    protected String getGroup() {
        return GROUP + getSessionId();
    }

    /**
     * The hash of the SESSION_ID string is the id, so messages for the same session share it. A
     * message without SESSION_ID throws a NullPointerException here.
     */
    @Override
    protected int getId() {
        return getSessionId().hashCode();
    }

    /**
     * The body always starts with the type's content resource. Only invitations and modifications
     * append the skatepark name and the formatted date; a deletion keeps just the resource text.
     */
    @Override
    protected String getContent() {

        int resStringId = SeeykoUtils.getIdentifier("session_notification_content_" +
                getSessionNotificationType().name().toLowerCase(), "string", mContext);

        String body = "" + mContext.getString(resStringId);

        switch (getSessionNotificationType()) {

            case INVITATION:
            case MODIFICATION:
                body +=  " " + getSessionSkateparkName();
                body += " " + mContext.getString(R.string.on) + " " +  getSessionDateToString();
                break;

            default:
                break;
        }

        return body;
    }

    public String getSessionSkateparkName() {
        return remoteMessageData.get("SKATEPARK_NAME");
    }

    /**
     * SESSION_SPORT carries a string resource name rather than display text, so the label shown is
     * the localized resource it names.
     */
    public String getSessionSport() {
        int id = SeeykoUtils.getIdentifier(remoteMessageData.get("SESSION_SPORT"), "string", mContext);

        return mContext.getString(id);
    }

    /**
     * SESSION_DATE must hold epoch milliseconds as a decimal string. A missing key fails in
     * requireNonNull, and non-digits fail with NumberFormatException. The trailing and leading
     * spaces in the two patterns put spaces on both sides of the "at" word. Both formats use the
     * device's default time zone.
     */
    public String getSessionDateToString() {

        String dateString = remoteMessageData.get("SESSION_DATE");
        long sessionDate = Long.parseLong(Objects.requireNonNull(dateString));

        SimpleDateFormat datePart = new SimpleDateFormat("dd/MM/yyyy ");
        SimpleDateFormat timePart = new SimpleDateFormat(" HH:mm");

        return datePart.format(new Date(sessionDate)) + mContext.getString(R.string.at) + timePart.format(new Date(sessionDate));
    }

    /**
     * Throws if the key is absent or names no known type, because lookup uppercases its input
     * first.
     */
    public SessionNotificationType getSessionNotificationType() {
        return SessionNotificationType.lookup(remoteMessageData.get("SESSION_NOTIFICATION_TYPE"));
    }

    public String getSessionId() {
        return remoteMessageData.get("SESSION_ID");
    }

    public String getSessionCreatorName() {
        return remoteMessageData.get("SESSION_CREATOR_PSEUDO");
    }


    /**
     * getImage can block and throw. Either exception is recorded and the notification is still
     * built, just without a large icon. The group is then set per session, so notifications of one
     * session stack together.
     */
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

        builder.setGroup("com.cynorel.rmp.notifications.SESSION_" + getSessionId());

        return builder;
    }

    /**
     * Invitations and modifications open the session creation screen, and deletions open the main
     * screen on its sessions page. Every branch then gets the same two extras, so the target
     * screen can always read the session uid.
     */
    @Override
    protected Intent getIntentFromNotification() {

        Intent intent;

        switch (getSessionNotificationType()) {
            case INVITATION:
            case MODIFICATION: {

                intent = new Intent(mContext, CreateSessionActivity.class);
                break;
            }
            case DELETION: {
                intent = new Intent(mContext, MainActivity.class);
                // The main screen receives the localized "sessions" label as the fragment
                // selector, not a fixed key.
                intent.putExtra("mainFragment", mContext.getResources().getString(R.string.sessions));
                break;
            }

            default:
                intent = super.getIntentFromNotification();
                break;
        }

        intent.putExtra("c_dp", true);
        intent.putExtra("extra_session_uid", getSessionId());

        return intent;
    }

    @Override
    protected String getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    int getGroupID() {
        return SESSION_GROUP_ID;
    }

    enum SessionNotificationType {
        INVITATION,
        MODIFICATION,
        DELETION;
        /**
         * The id is uppercased before matching, so "invitation" and "INVITATION" both resolve; a
         * null id throws a NullPointerException.
         */
        public static SessionNotificationType lookup(String id) throws RuntimeException {
            return LookupUtil.lookup(SessionNotificationType.class, id.toUpperCase());
        }
    }
}
