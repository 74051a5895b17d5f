/*
 * Routes incoming links to the matching screen. On create and on each new intent, it asks Firebase
 * Dynamic Links to resolve the intent, with this activity as both the success and the failure
 * listener. On success it chooses a target from the link path (post details, chat, session
 * creation or the main screen) and starts it for a result. If no dynamic link resolves, it falls
 * back to the data string of a plain VIEW intent. A failure logs and closes the activity.
 */
package com.cynorel.rmp.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.ui.chat.ChatActivity;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.utils.Log;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Arrays;
import java.util.List;

public class DeepNavigationActivity extends RmpActivity implements OnSuccessListener<PendingDynamicLinkData> {

    private static final String TAG = "DeepNavigationActivity";
    private Intent deepLinkIntent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            handleDeepLink(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            handleDeepLink(intent);
        }
    }

    private void handleDeepLink(Intent intent) {
        // Listeners registered with an activity are removed when that activity stops, so a link
        // resolved after that is not handled.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, this)
                .addOnFailureListener(this, this);
    }


    @Override
    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

        if (pendingDynamicLinkData != null) {
            // deepLink is not cleared when no link data arrives, so a value set by an earlier call
            // is used again.
            deepLink = pendingDynamicLinkData.getLink();
        }

        if (deepLink != null) {
            String deepLinkPath = deepLink.getPath();
            Bundle params = new Bundle();
            // Logs a share_open analytics event whose source is the link path.
            params.putString("source", deepLinkPath);
            Log.e(TAG, "dynamics links on : " + deepLinkPath);
            FirebaseAnalytics.getInstance(this).logEvent("share_open", params);

            // Matching is by substring. For the path "/spot/abc123", the last segment "abc123" is
            // passed as EXTRA_TITLE.
            if (deepLinkPath.contains("/spot/") || deepLinkPath.contains("/events/") || deepLinkPath.contains("/shops/")) {
                deepLinkIntent = new Intent(this, PostDetailsActivity.class);
                List<String> pathsegments = deepLink.getPathSegments();
                String poisID = pathsegments.get(pathsegments.size() - 1);
                deepLinkIntent.putExtra(Intent.EXTRA_TITLE, poisID);
            } else if (deepLinkPath.contains("chats")) {
                deepLinkIntent = new Intent(this, ChatActivity.class);
                deepLinkIntent.putExtra("extra_chat_id", deepLink.getLastPathSegment());
            } else if (deepLinkPath.contains("sessions")) {
                deepLinkIntent = new Intent(this, CreateSessionActivity.class);
                List<String> pathsegments = deepLink.getPathSegments();
                // Joins the last two path segments, so "/sessions/u1/s9" gives "u1/s9"; the path
                // needs at least two segments.
                String sessionUid = pathsegments.get(pathsegments.size() - 2) + "/" + pathsegments.get(pathsegments.size() - 1);
                deepLinkIntent.putExtra("extra_session_uid", sessionUid);
            } else {
                deepLinkIntent = new Intent(this, MainActivity.class);
            }
            launchDeepLinkActivity();

        } else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getDataString() != null) {
            String dataString = getIntent().getDataString();
            if (dataString.contains("/spot/") || dataString.contains("/events/") || dataString.contains("/shops/")) {
                deepLinkIntent = new Intent(this, PostDetailsActivity.class);
                // String.split drops trailing empty strings, so both ".../spot/42" and
                // ".../spot/42/" yield "42".
                List<String> pathSegments = Arrays.asList(dataString.split("/"));
                String poisID = pathSegments.get(pathSegments.size() - 1);
                deepLinkIntent.putExtra(Intent.EXTRA_TITLE, poisID);
                launchDeepLinkActivity();
            } else {
                // This branch and the final else only set deepLinkIntent; neither starts an
                // activity.
                deepLinkIntent = new Intent(this, MainActivity.class);
            }
        } else {
            deepLinkIntent = new Intent(this, MainActivity.class);
        }
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // A failed resolution closes the activity without navigating anywhere.
        Log.e(TAG, "fail dynamic link " + e.getMessage());
        finish();
    }


    /**
     * Falls back to MainActivity when no target was chosen.
     */
    protected void launchDeepLinkActivity() {
        if (deepLinkIntent == null) {
            deepLinkIntent = new Intent(this, MainActivity.class);
        }

        // Started for a result with RC_DEEP_LINK_ACTIVITY, so the result comes back to this
        // activity.
        this.startActivityForResult(deepLinkIntent, RequestCode.RC_DEEP_LINK_ACTIVITY);
    }
}
