/*
 * Builds Firestore queries and writes for chat messages, which sit in a "messages" subcollection
 * under each chat document of ChatHelper's chat collection. Reads and writes reach that
 * subcollection through the same COLLECTION_NAME, so changing it moves both.
 */
package com.cynorel.rmp.ui.chat;

import com.cynorel.rmp.models.user.UserModel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Query;

public class MessageHelper {

    private static final String COLLECTION_NAME = "messages";

    // --- GET ---
    public static Query getAllMessageForChat(String chat){
        // The query returns newest first and stops at 25, so callers get the latest 25 messages in
        // reverse time order.
        return ChatHelper.getChatCollection()
                .document(chat)
                .collection(COLLECTION_NAME)
                .orderBy("dateCreated", Query.Direction.DESCENDING)
                .limit(25);
    }

    // --- CREATE ---
    public static Task<DocumentReference> createMessageForChat(String textMessage, String idChat, UserModel userSender, UserModel userReceiver){
        // 1 - Create the Message object
        Message message = new Message(textMessage, userSender, userReceiver);
        // 2 - Store Message to Firestore
        return ChatHelper.getChatCollection().document(idChat).collection(COLLECTION_NAME).add(message);
    }
    
    //Get all chats for the current user
    public static Query getAllChatForUser(String currentUserId){
        // Matches chats whose usersInChat array holds the user's id. No direction is given, so
        // Firestore sorts ascending and the chat with the oldest lastMessageTimeStamp comes first.
        return ChatHelper.getChatCollection()
                .whereArrayContains("usersInChat", currentUserId)
                .orderBy("lastMessageTimeStamp");
    }
}
