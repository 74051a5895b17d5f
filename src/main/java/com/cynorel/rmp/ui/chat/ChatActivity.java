/*
 * Opens the chat once a user is logged in, either at once or when LoggedUser's listener reports
 * the sign-in. openChat works out the other user's id from the intent, sets the static
 * otherUserId, derives chatId, loads that user's profile for the title and listens to the chat's
 * messages, refilling the shared messages list on each snapshot. sendMessage needs chatId, so
 * nothing is sent before openChat has run. onDestroy removes the listener and clears otherUserId
 * only while it still names this chat's user.
 */
package com.cynorel.rmp.ui.chat;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.constant.RmpConstant;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.user.UserHelper;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat between the logged-in user and one other user. Opened with "extra_uids" (the two user ids,
 * from a message notification) or RmpConstant.EXTRA_CHAT_ID (from a chat link). Shows the last
 * messages of chats/{chatId}/messages and sends new ones through MessageHelper.
 */
public class ChatActivity extends RmpActivity {

    /**
     * The user chatted with on the open chat; MessageNotification shows no notification for them.
     */
    public static String otherUserId;

    /**
     * Shared between the snapshot listener, which refills it, and MessageAdapter, which reads it;
     * it is kept oldest first.
     */
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private EditText messageInput;
    private String chatId;
    private String chatOtherUserId;
    private UserModel otherUser;
    private ListenerRegistration messagesRegistration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        messageInput = findViewById(R.id.chat_message_input);
        recyclerView = findViewById(R.id.chat_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(Glide.with(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.chat_send_btn).setOnClickListener(v -> sendMessage());

        LoggedUser loggedUser = LoggedUser.getInstance(this);
        if (loggedUser.userIsLoggedIn()) {
            openChat(loggedUser.getUser());
        } else {
            // Opened from a notification the stored user may still be signing in.
            setTitle(R.string.need_user_connect);
            loggedUser.registerListener(this, user -> {
                // The chatId == null check stops a second openChat, and with it a second snapshot
                // listener, if the listener fires again after the chat is open.
                if (chatId == null && loggedUser.userIsLoggedIn()) {
                    openChat(user);
                }
            });
        }
    }

    private void openChat(UserModel currentUser) {
        String myId = currentUser.getId();
        List<String> ids = getIntent().getStringArrayListExtra(RmpConstant.EXTRA_UIDS);
        String linkChatId = getIntent().getStringExtra(RmpConstant.EXTRA_CHAT_ID);
        // A chat link carries only the chat id; splitting it on "_" gives the ids used when no id
        // list was passed.
        if (ids == null && linkChatId != null) {
            ids = new ArrayList<>();
            for (String id : linkChatId.split("_")) {
                ids.add(id);
            }
        }
        // With no ids there is no chat to show, so the activity closes.
        if (ids == null || ids.isEmpty()) {
            finish();
            return;
        }
        // Starts from the last id, then takes the last id that differs from the logged-in user's:
        // with myId a, ids [a, b] give b, while [a, a] give a.
        chatOtherUserId = ids.get(ids.size() - 1);
        for (String id : ids) {
            if (!id.equals(myId)) {
                chatOtherUserId = id;
            }
        }
        // Set before any message arrives, so MessageNotification stays silent for this user while
        // the chat is open.
        otherUserId = chatOtherUserId;
        chatId = ChatHelper.getChatId(myId, chatOtherUserId);
        setTitle("");

        UserHelper.getUser(chatOtherUserId).get().addOnSuccessListener(doc -> {
            // A missing user document leaves otherUser null, so the title stays empty and
            // sendMessage falls back to a receiver that has only an id.
            otherUser = doc.exists() ? doc.toObject(UserModel.class) : null;
            if (otherUser != null) {
                setTitle(otherUser.getName());
            }
        });

        messagesRegistration = MessageHelper.getAllMessageForChat(chatId).addSnapshotListener((snapshot, e) -> {
            // A null snapshot comes with an error, and the list is then left as it was.
            if (snapshot == null) {
                return;
            }
            // The query gives the newest first; the list shows them oldest first.
            messages.clear();
            for (DocumentSnapshot document : snapshot.getDocuments()) {
                // Inserting each document at index 0 reverses the newest-first order, so documents
                // [c, b, a] become [a, b, c].
                messages.add(0, document.toObject(Message.class));
            }
            adapter.notifyDataSetChanged();
            if (!messages.isEmpty()) {
                // Scrolls to the last, newest message after each refresh.
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        });
    }

    private void sendMessage() {
        String text = messageInput.getText().toString().trim();
        // Nothing is sent before openChat has set chatId, or for blank text; for example "   "
        // trims to empty.
        if (chatId == null || text.isEmpty()) {
            return;
        }
        UserModel me = LoggedUser.getInstance(this).getUser();
        // Until the profile has loaded, the receiver carries only the other user's id.
        UserModel receiver = otherUser != null ? inMessage(otherUser) : (UserModel) new UserModel().withId(chatOtherUserId);
        MessageHelper.createMessageForChat(text, chatId, inMessage(me), receiver);
        ChatHelper.updateChat(chatId, me.getId(), chatOtherUserId);
        messageInput.setText("");
    }

    /**
     * The user as a message shows them (id, name, picture): the other user reads the message, so
     * no email or auth token goes into it.
     */
    private static UserModel inMessage(UserModel user) {
        return (UserModel) new UserModel().withId(user.getId()).withName(user.getName()).withPictureUrl(user.getPictureUrl());
    }

    @Override
    protected void onDestroy() {
        if (messagesRegistration != null) {
            messagesRegistration.remove();
        }
        // Another ChatActivity may have set otherUserId since, so it is cleared only while it
        // still names this chat's user, and the other chat keeps its notifications muted.
        if (chatOtherUserId != null && chatOtherUserId.equals(otherUserId)) {
            otherUserId = null;
        }
        super.onDestroy();
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        private static final int CURRENT_USER = 0;
        private static final int OTHER_USER = 1;
        private final RequestManager glide;

        MessageAdapter(RequestManager glide) {
            this.glide = glide;
        }

        @Override
        public int getItemViewType(int position) {
            UserModel me = LoggedUser.getInstance(ChatActivity.this).getUser();
            UserModel sender = messages.get(position).getUserSender();
            // Messages sent by the logged-in user use the current-user layout; a missing sender or
            // no logged-in user gives OTHER_USER.
            return me != null && sender != null && me.getId().equals(sender.getId()) ? CURRENT_USER : OTHER_USER;
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == CURRENT_USER) {
                return new MessageViewHolderCurrentUser(getLayoutInflater().inflate(R.layout.chat_message_current_user, parent, false));
            }
            return new MessageViewHolderOtherUser(getLayoutInflater().inflate(R.layout.chat_message_other_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            // Each holder also gets the following, newer message, or null for the last one, and
            // passes it to updateWithMessage with the message itself.
            Message next = position + 1 < messages.size() ? messages.get(position + 1) : null;
            holder.updateWithMessage(messages.get(position), glide, next);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
