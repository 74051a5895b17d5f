/*
 * Saves user feedback and a rating as a new auto-id document in the Firestore "feedbacks"
 * collection; the write is not awaited, so callers are not told of failures.
 */
package com.cynorel.rmp.repositories;

import com.cynorel.rmp.models.FeedbackModel;
import com.cynorel.rmp.models.user.UserModel;
import com.google.firebase.firestore.FirebaseFirestore;

public class FeedbackHelper {

    private static final String FEEDBACK_COLLECTION = "feedbacks";

    public static void createFeedback(UserModel user, String feedbackString, float rating) {

        FeedbackModel feedback = new FeedbackModel(user, feedbackString, rating);
        FirebaseFirestore.getInstance().collection(FEEDBACK_COLLECTION).add(feedback.toMap());
    }

}
