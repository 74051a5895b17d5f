package com.cynorel.rmp.models;

import com.cynorel.rmp.models.user.UserModel;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's rating of the app with a comment, stored in Firestore.
 */
public class FeedbackModel {

    private final UserModel user;
    private final String feedback;
    private final float rating;

    public FeedbackModel(UserModel user, String feedback, float rating) {
        this.user = user;
        this.feedback = feedback;
        this.rating = rating;
    }

    /**
     * userId is null for a user who is not logged in.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userId", user != null ? user.getId() : null);
        map.put("feedback", feedback);
        map.put("rating", rating);
        map.put("date", new Date());
        return map;
    }
}
