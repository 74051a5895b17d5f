package com.cynorel.rmp.ui.community.friend;

import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.ui.community.user.UserHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Query;

import javax.annotation.Nullable;

/**
 * Friendships are stored per user, in a "friends_id" subcollection under the user's document. Each
 * document there is keyed by the other user's id.
 */
public class FriendsHelper {

    private static final String COLLECTION_NAME = "friends_id";

    /**
     * Statuses are stored as these strings in the "status" field. Queries compare against the
     * exact strings, so the stored values must be strings, not numbers.
     */
    public static final String FRIEND = "0";
    public static final String WAITING = "1";
    public static final String REQUEST = "2";

    /**
     * Get the Collection Reference
     * @return the collection reference
     */
    public static CollectionReference getFriendsCollection(String userId){
        return UserHelper.getUsersCollection().document(userId).collection(COLLECTION_NAME);
    }

    /**
     * Send a friend request (more precisely add the friend request in the creator collection)
     * @param userId the id of the user requesting friendship
     * @param userPseudo the pseudo of the user
     * @param userIdRequested the id of the user request
     * @return void
     */
    public static Task<Void> sendFriendRequest(String userId, String userPseudo, String userIdRequested,
                                               @Nullable String registrationToken, @Nullable String avatar){
        FriendModel friendModel = new FriendModel(
                userIdRequested,
                userPseudo, WAITING,
                registrationToken,
                avatar);
        // set replaces any existing document for this pair. Only the requester's side is written,
        // with status WAITING.
        return getFriendsCollection(userId).document(userIdRequested).set(friendModel.toMapCreate());
    }

    /**
     * Accept a friend request (more precisely change the status of the requester in the collection of the accepter)
     * @param currentUserId the userId of the current user accepting the request
     * @param requesterId the id of the user who sent the request
     * @return void
     */
    public static Task<Void> acceptFriendRequest(String currentUserId, String requesterId,
                                                 @Nullable String registrationToken){
        FriendModel friendModel = new FriendModel(
                requesterId,
                FRIEND, true,
                registrationToken);
        // A Firestore update fails when the document does not exist. Only the accepter's side is
        // changed.
        return getFriendsCollection(currentUserId).document(requesterId).update(friendModel.toMapAccept());
    }

    /**
     * Return a document of a friendShip
     * @param userId the id of the user
     * @param idFriend the id of the requested document
     * @return the documentRef of the friendship
     */
    public static DocumentReference getFriendShip(String userId, String idFriend){
        return getFriendsCollection(userId).document(idFriend);
    }

    public static Query getFriendsRequest(String refUserId){
        // REQUEST marks requests received and WAITING marks requests sent, matching the method
        // names below.
        return getFriendsCollection(refUserId).whereEqualTo("status", REQUEST);
    }

    public static Query getFriendsRequestSend(String refUserId){
        return getFriendsCollection(refUserId).whereEqualTo("status", WAITING);
    }

    public static Query getFriends(String refUserId){
        return getFriendsCollection(refUserId).whereEqualTo("status", FRIEND);
    }

    public static Task<Void> deleteFriend(String refUserId, String requesterId){
        // Only refUserId's side is removed. Deleting a document that does not exist still succeeds
        // in Firestore.
        return getFriendsCollection(refUserId).document(requesterId).delete();
    }
}
