/*
 * Counts calls to show in shared preferences under one key per session value and, once the count
 * reaches that value, resets it and opens a dialog with a rating bar and a feedback field; a
 * Builder sets the session, 1 by default.
 */
package com.cynorel.rmp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.LinkConstant;
import com.cynorel.rmp.repositories.FeedbackHelper;

/**
 * Rating dialog shown every session-th call for the same session value, until the user rates the
 * app or asks never to see it again. The rating and its text go to FeedbackHelper; a good rating
 * also opens the store page.
 */
public class AppRating {

    private static final String PREFS = "rmpAppRating";
    private static final String KEY_NEVER = "show_never";
    /**
     * Suffixed with the session value, so each session value keeps its own counter.
     */
    private static final String KEY_COUNT = "session_count_";
    private static final float GOOD_RATING = 4f;

    private final AppCompatActivity activity;
    private final int session;

    private AppRating(AppCompatActivity activity, int session) {
        this.activity = activity;
        this.session = session;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        // With session 3: the first two calls store 1 and 2 and return; the third computes 3,
        // which is not below 3, so the counter goes back to 0 and the dialog opens. With session 1
        // or less it opens on every call.
        int count = prefs.getInt(KEY_COUNT + session, 0) + 1;
        if (count < session) {
            prefs.edit().putInt(KEY_COUNT + session, count).apply();
            return;
        }
        prefs.edit().putInt(KEY_COUNT + session, 0).apply();

        View view = activity.getLayoutInflater().inflate(R.layout.app_rating_dialog, null);
        RatingBar ratingBar = view.findViewById(R.id.app_rating_bar);
        EditText feedback = view.findViewById(R.id.app_rating_feedback);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_rating_title)
                .setView(view)
                .setPositiveButton(R.string.app_rating_send, (dialog, which) -> {
                    float rating = ratingBar.getRating();
                    FeedbackHelper.createFeedback(LoggedUser.getInstance(activity).getUser(),
                            feedback.getText().toString(), rating);
                    // Sending, whatever the rating, stops all later dialogs just as the never
                    // button does; the later button only closes the dialog, and counting starts
                    // again from 0.
                    prefs.edit().putBoolean(KEY_NEVER, true).apply();
                    // Four stars or more also opens the store page; the feedback is recorded for
                    // every rating.
                    if (rating >= GOOD_RATING) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkConstant.PLAY_STORE_URL)));
                    }
                })
                .setNegativeButton(R.string.app_rating_later, null)
                .setNeutralButton(R.string.app_rating_never, (dialog, which) ->
                        prefs.edit().putBoolean(KEY_NEVER, true).apply())
                .show();
    }

    public static class Builder {
        private final AppCompatActivity activity;
        /**
         * The default 1 shows the dialog on every call until the never flag is set.
         */
        private int session = 1;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public AppRating build() {
            return new AppRating(activity, session);
        }
    }
}
