/*
 * A plain model of one chat message holding its text, the sending and receiving users and its
 * creation time, with a getter and setter for each.
 */
package com.cynorel.rmp.ui.chat;

import com.cynorel.rmp.models.user.UserModel;

import java.util.Date;

/**
 * A chat message, stored in chats/{chatId}/messages and ordered by dateCreated.
 */
public class Message {

    private String textMessage;
    private UserModel userSender;
    private UserModel userReceiver;
    private Date dateCreated;

    /**
     * Leaves every field null, for a mapper that creates the object empty and fills it through the
     * setters, as Firestore's object mapping does.
     */
    public Message() {
    }

    public Message(String textMessage, UserModel userSender, UserModel userReceiver) {
        this.textMessage = textMessage;
        this.userSender = userSender;
        this.userReceiver = userReceiver;
        // The time is read from the device clock when the object is built, not when it is stored,
        // so the ordering follows the sender's clock.
        this.dateCreated = new Date();
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public UserModel getUserSender() {
        return userSender;
    }

    public void setUserSender(UserModel userSender) {
        this.userSender = userSender;
    }

    public UserModel getUserReceiver() {
        return userReceiver;
    }

    public void setUserReceiver(UserModel userReceiver) {
        this.userReceiver = userReceiver;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }
}
