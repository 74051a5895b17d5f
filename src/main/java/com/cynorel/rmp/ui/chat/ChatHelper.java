package com.cynorel.rmp.ui.chat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Chats are documents of "chats", one per pair of users, with the ids in "usersInChat" and the
 * time of the last message in "lastMessageTimeStamp"; their messages are in "messages" below.
 */
public class ChatHelper {

    private static final String COLLECTION_NAME = "chats";

    public static CollectionReference getChatCollection() {
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }

    /**
     * The chat of two users has the same id whoever opens it: both ids sorted, joined by "_".
     */
    public static String getChatId(String userId, String otherUserId) {
        return userId.compareTo(otherUserId) < 0 ? userId + "_" + otherUserId : otherUserId + "_" + userId;
    }

    public static Task<Void> updateChat(String chatId, String userId, String otherUserId) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("usersInChat", Arrays.asList(userId, otherUserId));
        chat.put("lastMessageTimeStamp", Timestamp.now());
        return getChatCollection().document(chatId).set(chat, SetOptions.merge());
    }
}
