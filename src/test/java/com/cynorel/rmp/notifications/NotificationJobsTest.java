/*
 * Tests how NotificationsService turns a push into a posted notification: its title, text and
 * channel, the screen its content intent opens, and which notifications replace earlier ones.
 * receive gives a built service a RemoteMessage made from a Bundle and returns the notification
 * that was not posted before; tap reads the intent saved in the notification's PendingIntent.
 * message, session and push assemble the key-value data each push type carries.
 */
package com.cynorel.rmp.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.chat.ChatActivity;
import com.cynorel.rmp.ui.community.user.UserActivity;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.google.firebase.messaging.RemoteMessage;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of the push notifications (JOBS.md J60). */
public class NotificationJobsTest extends AppTestCase {

    /**
     * The same instant goes into each session push and into the expected text, so both format one
     * value.
     */
    private static final long SESSION_DATE = 1_750_000_000_000L;

    @Test
    public void j60ReceiveAPushAndOpenIt() {
        // A message from "1" to "2" opens the chat with the receiver first: extra_uids is ["2",
        // "1"].
        Intent chat = tap(receive(message("1", "2")));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "1"), chat.getStringArrayListExtra("extra_uids"));

        // two friend requests: the first one's notification still opens its own sender
        Notification first = receive(push("TYPE", "FRIEND_REQUEST", "FRIENDSHIP_STATUS", "NEW_FRIEND_REQUEST",
                "FRIEND_ID", "3", "FRIEND_PSEUDO", "Sam"));
        // A second request from another sender; tapping the first must still open "3", which fails
        // if this push replaced the intent behind the first.
        receive(push("TYPE", "FRIEND_REQUEST", "FRIENDSHIP_STATUS", "NEW_FRIEND_REQUEST", "FRIEND_ID", "4", "FRIEND_PSEUDO", "Kim"));
        Intent user = tap(first);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("3", user.getStringExtra(Intent.EXTRA_UID));

        // Invitation and modification both open the session by its full path.
        for (String change : new String[] {"INVITATION", "MODIFICATION"}) {
            Intent session = tap(receive(session(change, "sessions_GLOBAL/s1")));
            assertEquals(CreateSessionActivity.class.getName(), session.getComponent().getClassName());
            assertEquals("sessions_GLOBAL/s1", session.getStringExtra("extra_session_uid"));
        }
        // A deletion has no session left to open, so it goes to MainActivity with mainFragment
        // "Sessions", which selects pager page 2.
        Intent cancelled = tap(receive(session("DELETION", "sessions_GLOBAL/s1")));
        assertEquals(MainActivity.class.getName(), cancelled.getComponent().getClassName());
        assertEquals("Sessions", cancelled.getStringExtra("mainFragment"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, cancelled).setup().get();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.activity_main_view_pager)).getCurrentItem());

        Bundle[] toHome = {
                push("TYPE", "DEFAULT", "TITLE", "New spots", "CONTENT", "Three parks near you"),
                push("TYPE", "ADMIN", "ADMIN_NOTIFICATION_TYPE", "ADD_WAITING_TO_VERIF", "SENDER_PSEUDO", "Lea")};
        for (Bundle push : toHome) {
            // Default and admin pushes open MainActivity with no target screen.
            assertEquals(MainActivity.class.getName(), tap(receive(push)).getComponent().getClassName());
        }
    }

    @Test
    public void eachTypeHasItsTitleTextAndChannel() {
        assertShown(receive(push("TYPE", "DEFAULT", "TITLE", "New spots", "CONTENT", "Three parks near you")),
                "150", "New spots", "Three parks near you");
        // A push with no TYPE key, holding only notification title and body keys, still posts on
        // the same channel "150" as a default push.
        Bundle notificationOnly = new Bundle();
        notificationOnly.putString("gcm.n.e", "1");
        notificationOnly.putString("gcm.n.title", "Update");
        notificationOnly.putString("gcm.n.body", "Version 2.5 is out");
        assertShown(receive(notificationOnly), "150", "Update", "Version 2.5 is out");

        Notification message = receive(message("1", "2"));
        assertShown(message, "200", "Alex", "See you at the bowl?");
        // Channel "200" exists once a message notification is posted, under the name "Messages".
        assertEquals("Messages", app.getSystemService(NotificationManager.class).getNotificationChannel("200").getName());
        assertShown(receive(push("TYPE", "FRIEND_REQUEST", "FRIENDSHIP_STATUS", "NEW_FRIEND_REQUEST",
                "FRIEND_ID", "3", "FRIEND_PSEUDO", "Sam")), "250", "New friend request", "Sam wants to be your friend");
        // The lowercase admin type still gives the pictures text, so case does not change the
        // admin match.
        assertShown(receive(push("TYPE", "ADMIN", "ADMIN_NOTIFICATION_TYPE", "photo_waiting_to_verif", "SENDER_PSEUDO", "Lea")),
                "300", "Lea added pictures", "Lea added pictures that wait for a check");

        // Formatted with the default locale and time zone, as the expected text must match the
        // app's own formatting on the same machine.
        String when = new SimpleDateFormat("dd/MM/yyyy 'at' HH:mm").format(new Date(SESSION_DATE));
        // The lowercase "invitation" gives the same text as the uppercase form, and the sport
        // "skateboard" is shown as "Skateboard".
        assertShown(receive(session("invitation", "sessions_GLOBAL/s1")), "350",
                "Alex invites you to a session of Skateboard", "Session at Harbour Bowl on " + when);
        assertShown(receive(session("DELETION", "sessions_GLOBAL/s2")), "350",
                "Alex cancelled the session of Skateboard", "The session has been cancelled.");
    }

    @Test
    public void aSendersOrASessionsNextPushReplacesItsNotification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        receive(message("1", "2"));
        receive(message("3", "2"));
        receive(message("1", "2"));
        receive(session("INVITATION", "sessions_GLOBAL/s1"));
        receive(session("MODIFICATION", "sessions_GLOBAL/s1"));
        receive(session("INVITATION", "sessions_GLOBAL/s2"));
        // Six pushes leave four notifications: sender "1" twice and session s1 twice each replace
        // their earlier one, beside sender "3" and session s2.
        assertEquals(4, shadowOf(manager).size());
    }

    /** The host hands the push to the app's messaging service; the notification it posted. */
    private Notification receive(Bundle push) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A snapshot taken before the push; a replacing notification is a different object, so
        // contains, which compares Notification by identity, still spots it.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // A fresh service handles each push, and onMessageReceived is called directly rather than
        // through the messaging library.
        Robolectric.buildService(NotificationsService.class).create().get().onMessageReceived(new RemoteMessage(push));
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(posted)) return posted;
        }
        // Reached when the push posted nothing or the service dropped it.
        throw new AssertionError("no notification posted for " + push);
    }

    /** Tapping the notification: the screen it opens. */
    private static Intent tap(Notification notification) {
        assertNotNull(notification.contentIntent);
        // The Robolectric shadow returns the Intent the PendingIntent was built with, without
        // starting it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void assertShown(Notification n, String channel, String title, String text) {
        assertEquals(channel, n.getChannelId());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static Bundle message(String sender, String receiver) {
        // Sender "1" gets one fixed display name and any other sender gets the other.
        return push("TYPE", "PRIVATE_MESSAGE", "TITLE", sender.equals("1") ? "Alex" : "Sam",
                "CONTENT", "See you at the bowl?", "SENDER_ID", sender, "RECEIVER_ID", receiver);
    }

    private static Bundle session(String change, String sessionId) {
        // Every session push carries the same creator, sport, date and spot; only the change type
        // and session path vary.
        return push("TYPE", "SESSION", "SESSION_NOTIFICATION_TYPE", change, "SESSION_ID", sessionId,
                "SESSION_CREATOR_PSEUDO", "Alex", "SESSION_SPORT", "skateboard",
                "SESSION_DATE", Long.toString(SESSION_DATE), "SKATEPARK_NAME", "Harbour Bowl");
    }

    /** An FCM data message: key, value, key, value... */
    private static Bundle push(String... data) {
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return bundle;
    }
}
