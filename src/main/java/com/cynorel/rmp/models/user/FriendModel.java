/*
 * Describes a friend link for Firestore: the friend's id, pseudo, avatar, latest token id, status,
 * a newFriends flag and a timestamp. The no-argument constructor and the getters and setters let
 * Firestore map documents onto this class. Three toMap variants build field maps of different
 * scope.
 */
package com.cynorel.rmp.models.user;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.LinkedHashMap;

public class FriendModel {

    private String friendId;
    private String friendLatestTokenId;
    private String friendPseudo;
    /**
     * When this object itself is written with a null timestamp, Firestore fills in the server
     * time. The toMap methods below skip this and put the device's current time instead.
     */
    @ServerTimestamp
    private Date timestamp;
    private String status;
    private boolean newFriends;
    private String friendAvatar;

    public FriendModel() {
    }

    /**
     * Only id and pseudo are set, so the token id also stays null.
     */
    public FriendModel(String userId, String userPseudo) {
        this.friendId = userId;
        this.friendPseudo = userPseudo;
        this.timestamp = null;
        this.status = null;
        this.newFriends = false;
        this.friendAvatar = null;
    }

    public FriendModel(String userId, String userPseudo, Date timestamp, String status, boolean newFriends) {
        this.friendId = userId;
        this.friendPseudo = userPseudo;
        this.timestamp = timestamp;
        this.status = status;
        this.newFriends = newFriends;
        this.friendAvatar = null;
    }

    /**
     * timestamp stays null and newFriends stays false.
     */
    public FriendModel(String userId, String userPseudo, String status, String latestTokenId, String friendAvatar) {
        this.friendId = userId;
        this.friendPseudo = userPseudo;
        this.status = status;
        this.friendLatestTokenId = latestTokenId;
        this.friendAvatar = friendAvatar;
    }

    /**
     * No pseudo is set, so pseudo and timestamp stay null.
     */
    public FriendModel(String userId, String status, boolean newFriends, String latestTokenId) {
        this.friendId = userId;
        this.status = status;
        this.newFriends = newFriends;
        this.friendLatestTokenId = latestTokenId;
        this.friendAvatar = null;
    }

    /**
     * Holds all seven fields in insertion order. Its timestamp is the device clock at the moment
     * of the call, not the stored timestamp field.
     */
    public LinkedHashMap<String, Object> toMap() {
        LinkedHashMap<String, Object> user = new LinkedHashMap<>();
        user.put("friendId", this.getFriendId());
        user.put("friendPseudo", this.getFriendPseudo());
        user.put("status", this.getStatus());
        user.put("timestamp", Timestamp.now().toDate());
        user.put("newFriends", this.isNewFriends());
        user.put("friendLatestTokenId", this.getFriendLatestTokenId());
        user.put("friendAvatar", this.getFriendAvatar());
        return user;
    }

    /**
     * Same as toMap without newFriends, so a map built here never carries that key.
     */
    public LinkedHashMap<String, Object> toMapCreate() {
        LinkedHashMap<String, Object> user = new LinkedHashMap<>();
        user.put("friendId", this.getFriendId());
        user.put("friendPseudo", this.getFriendPseudo());
        user.put("status", this.getStatus());
        user.put("timestamp", Timestamp.now().toDate());
        user.put("friendLatestTokenId", this.getFriendLatestTokenId());
        user.put("friendAvatar", this.getFriendAvatar());
        return user;
    }

    /**
     * Holds only status, newFriends and token id. Id, pseudo, avatar and timestamp are not
     * included.
     */
    public LinkedHashMap<String, Object> toMapAccept() {
        LinkedHashMap<String, Object> user = new LinkedHashMap<>();
        user.put("status", this.getStatus());
        user.put("newFriends", this.newFriends);
        user.put("friendLatestTokenId", this.getFriendLatestTokenId());
        return user;
    }


    public String getFriendLatestTokenId() {
        return friendLatestTokenId;
    }

    public void setFriendLatestTokenId(String friendLatestTokenId) {
        this.friendLatestTokenId = friendLatestTokenId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendPseudo() {
        return friendPseudo;
    }

    public void setFriendPseudo(String friendPseudo) {
        this.friendPseudo = friendPseudo;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNewFriends() {
        return newFriends;
    }

    public void setNewFriends(boolean newFriends) {
        this.newFriends = newFriends;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

}
