/*
 * Drives the chat screen against the in-memory Firestore: before each test, alexWroteToLea stores
 * user "1" and two messages from "1" to "2" under chats/1_2/messages. Each test signs in on a
 * MainActivity that is then stopped, opens ChatActivity from a tapped push, an explicit intent or
 * a link, and reads the rows of the chat RecyclerView through shown. One test sends a message and
 * checks the stored document and the chat's member list. Another checks that a push for the chat
 * on screen posts nothing, and the last checks the avatar size of a run's last message after a
 * redraw.
 */
package com.cynorel.rmp.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpAccountNetwork;
import com.cynorel.rmp.notifications.NotificationsService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs of the chat (JOBS.md J61). */
public class ChatJobsTest extends AppTestCase {

    /**
     * The messages subcollection of chat "1_2", set before each test and queried to find what a
     * test sent.
     */
    private CollectionReference messages;

    @Before
    public void alexWroteToLea() {
        // Stored as plain maps, so the documents hold only id and name fields.
        FirebaseFirestore.getInstance().collection("users").document("1").set(user("1", "Alex"));
        messages = FirebaseFirestore.getInstance().collection("chats").document("1_2").collection("messages");
        // dateCreated values of 1,000 and 2,000 ms fix the order in which the two messages are
        // shown.
        messages.add(message("See you at the bowl?", "1", "2", 1_000));
        messages.add(message("Bring the wax", "1", "2", 2_000));
    }

    @Test
    public void j61Chat() {
        signInOnTheMainScreen("lea@example.com", "Skate2021");
        // The push goes from "1" to "2", and tapping it opens the chat between them.
        ChatActivity chat = open(tap(receive(push("1", "2", "Bring the wax"))));
        waitUntil("the chat with Alex is shown", () -> "Alex".equals(chat.getTitle().toString()));
        assertEquals(Arrays.asList("See you at the bowl?", "Bring the wax"), shown(chat));

        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("On my way");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitUntil("the message is shown", () -> shown(chat).size() == 3);
        assertEquals("On my way", shown(chat).get(2));
        // The sent message is found by its text; get(0) throws if the send stored nothing.
        DocumentSnapshot sent = result(messages.whereEqualTo("textMessage", "On my way").get()).getDocuments().get(0);
        assertEquals("2", sent.getString("userSender.id"));
        assertEquals("1", sent.getString("userReceiver.id"));
        // The sender's auth token must not be stored with the message.
        assertNull(sent.get("userSender.rmpAuthToken"));
        // The chat document lists its members with the sender "2" first.
        assertEquals(Arrays.asList("2", "1"),
                result(FirebaseFirestore.getInstance().collection("chats").document("1_2").get()).get("usersInChat"));

        // The link's link parameter carries the percent-encoded chat URL, so MainActivity must
        // decode it to reach chat "1_2".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.app.example/?link=https%3A%2F%2Fwww.app.example%2Fchats%2F1_2"));
        MainActivity links = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatActivity fromLink = open(shadowOf(links).getNextStartedActivity());
        // Three rows show that the message sent earlier is read back from the store.
        waitUntil("the chat is shown from its link", () -> shown(fromLink).size() == 3);
    }

    @Test
    public void theOpenChatsMessagesPostNoNotification() {
        signInOnTheMainScreen("lea@example.com", "Skate2021");
        // The chat between "2" and "1" is on screen before the pushes arrive.
        open(new Intent(app, ChatActivity.class).putStringArrayListExtra("extra_uids", new ArrayList<>(Arrays.asList("2", "1"))));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        receive(push("1", "2", "Are you there?"));
        // A push from "1" to "2" belongs to the open chat, so nothing is posted; a push from "3"
        // is for another chat and posts one.
        assertEquals(0, shadowOf(manager).size());
        receive(push("3", "2", "Hi Lea"));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void theLastMessageOfARunKeepsItsAvatarWhenTheListRedraws() {
        signInOnTheMainScreen("lea@example.com", "Skate2021");
        ChatActivity chat = open(new Intent(app, ChatActivity.class).putStringArrayListExtra("extra_uids", new ArrayList<>(Arrays.asList("2", "1"))));
        waitUntil("Alex's messages are shown", () -> shown(chat).size() == 2);
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("On my way");
        chat.findViewById(R.id.chat_send_btn).performClick();
        waitUntil("the message is shown", () -> shown(chat).size() == 3);
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        // Row index is the message's position in shown; if the rows are not all laid out as
        // children, indexOf gives -1 and getChildAt returns null.
        View last = list.getChildAt(shown(chat).indexOf("Bring the wax")).findViewById(R.id.message_user_picture);
        assertEquals(View.VISIBLE, last.getVisibility());
        // 32 dp in pixels: density 1.0 gives 32, density 2.5 gives 80.
        assertEquals(Math.round(32 * app.getResources().getDisplayMetrics().density), last.getLayoutParams().height);
    }

    /** Signs in on the main screen, which then goes to the background. */
    private void signInOnTheMainScreen(String email, String password) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The NETWORK_RIDEMYPARK account type signs in with email and password and no third
        // argument.
        LoggedUser.getInstance(app).loggedUser(new RmpAccountNetwork(RmpAccountNetwork.NETWORK_RIDEMYPARK, email, null, password), main.get());
        waitUntil(email + " is signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        // Pausing and stopping MainActivity leaves the chat screen opened next as the one in
        // front.
        main.pause().stop();
    }

    private static ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The texts of the messages on screen, top to bottom. */
    private static List<String> shown(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.message_textview)).getText().toString());
        }
        return texts;
    }

    private Notification receive(Bundle push) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        int before = shadowOf(manager).size();
        Robolectric.buildService(NotificationsService.class).create().get().onMessageReceived(new RemoteMessage(push));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Returns the newest notification only when the count grew; a push that replaced one, or
        // posted none, gives null.
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    private static Intent tap(Notification notification) {
        // No null check: a null notification, as receive can return, throws here.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static <T> T result(Task<T> task) {
        waitUntil("the store answered", task::isComplete);
        // getResult is read only after isComplete, since Task.getResult throws on a task still
        // running.
        return task.getResult();
    }

    private static Bundle push(String sender, String receiver, String text) {
        Bundle push = new Bundle();
        push.putString("TYPE", "PRIVATE_MESSAGE");
        // TITLE holds the sender's id rather than a name.
        push.putString("TITLE", sender);
        push.putString("CONTENT", text);
        push.putString("SENDER_ID", sender);
        push.putString("RECEIVER_ID", receiver);
        return push;
    }

    private static Map<String, Object> user(String id, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        return user;
    }

    private static Map<String, Object> message(String text, String sender, String receiver, long time) {
        Map<String, Object> message = new HashMap<>();
        message.put("textMessage", text);
        // Sender and receiver "1" get one fixed name and any other id the other.
        message.put("userSender", user(sender, sender.equals("1") ? "Alex" : "Lea"));
        message.put("userReceiver", user(receiver, receiver.equals("1") ? "Alex" : "Lea"));
        // Stored as a Date, so the store keeps it as a timestamp the chat can order by.
        message.put("dateCreated", new Date(time));
        return message;
    }
}
