/*
 * Holds a sender, a subject and a message text, and turns them into a map for Firestore;
 * subclasses such as BugReport call toMap and add their own keys.
 */
package com.cynorel.rmp.models;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message sent from the app to a Firestore collection, with its client date.
 */
public class FirestoreBaseMessage {

    private final String from;
    private final String subject;
    private final String message;

    public FirestoreBaseMessage(String from, String subject, String message) {
        this.from = from;
        this.subject = subject;
        this.message = message;
    }

    public Map<String, Object> toMap() {
        // LinkedHashMap keeps keys in the order they are put, so keys a subclass adds come after
        // these four.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("from", from);
        map.put("subject", subject);
        map.put("message", message);
        // The date is taken from the device clock at each toMap call, not at construction.
        map.put("date", new Date());
        return map;
    }
}
