/*
 * Shows one pending friend request as a row. It starts from a placeholder showing the requester's
 * pseudo, then fetches the requester's profile through a UserViewModel observed on the activity.
 * Once the profile arrives, it fades in the name, the picture and the accept and refuse buttons.
 * bind and updateViewWithUserLoaded share the cached profile and the bound friend id, and bind
 * resets that cache when the holder is reused for another requester. The row's height switches
 * between zero and the theme's action bar size, which lets a search collapse it. Accept and refuse
 * call FriendsHelper and refresh the adapter once the task completes.
 */
package com.cynorel.rmp.adapter.user;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.friend.FriendsHelper;
import com.cynorel.rmp.ui.community.user.UserViewModel;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.util.ArrayList;

class FriendsRequestViewHolder extends RecyclerView.ViewHolder {

    private CircularImageView profilePic;
    private AppCompatTextView displayName;
    private AppCompatTextView status;

    private ImageButton acceptRequest;
    private ImageButton refuseRequest;

    private View layout;
    private View layoutData;
    private View placeHolder;
    private AppCompatTextView placeHolderPseudo;
    /**
     * One LayoutParams object is reused by layout_hide and layout_show; only its height changes,
     * and the width stays MATCH_PARENT.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Profile of the requester this holder shows; stays null until the observer delivers a user
     * for the current friend id.
     */
    UserModel userLoaded;
    /**
     * Friend id currently shown; bind uses it to reset the cache on recycling, and the observer
     * uses it to drop emissions meant for a previous requester.
     */
    private String boundFriendId;

    public FriendsRequestViewHolder(View itemView) {
        super(itemView);
        profilePic = itemView.findViewById(R.id.profile_pic);
        displayName = itemView.findViewById(R.id.display_name);
        acceptRequest = itemView.findViewById(R.id.accept_request_btn);
        refuseRequest = itemView.findViewById(R.id.refuse_request_btn);
        layout = itemView.findViewById(R.id.item_friend_request);
        layoutData = itemView.findViewById(R.id.friend_request_data_holder);
        placeHolder = itemView.findViewById(R.id.placeholder);
        placeHolderPseudo = itemView.findViewById(R.id.pseudo_placeholder);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void bind(FriendModel friends, RmpActivity activity, FriendRequestAdapter friendRequestAdapter, String search) {
        // A recycled holder drops the profile it cached for another requester.
        if (!friends.getFriendId().equals(boundFriendId)) {
            boundFriendId = friends.getFriendId();
            userLoaded = null;
        }
        // Every bind starts from the placeholder state; updateViewWithUserLoaded fades the data
        // back in when a profile is cached.
        layoutData.setVisibility(View.GONE);
        placeHolder.setVisibility(View.VISIBLE);
        placeHolderPseudo.setText("(@" + friends.getFriendPseudo() + ")");

        // The row is hidden only when a search is set, the profile has loaded and its lowercase
        // name doesn't start with the lowercased search. When the profile loads, the row binds
        // again.
        if (search != null && userLoaded != null && userLoaded.getNameLowerCase() != null && !userLoaded.getNameLowerCase().startsWith(search.toLowerCase())) {
            layout_hide();
            return;
        } else {
            layout_show();
            // The profile is cached on the holder, so the fetch runs only on the first bind of a
            // requester. Later binds of the same requester reuse it.
            if (userLoaded == null) {
                // A provider scoped to the activity returns the same UserViewModel to every holder
                // bound in that activity.
                UserViewModel model = new ViewModelProvider(activity).get(UserViewModel.class);
                // The observer is tied to the activity lifecycle. Each emission replaces
                // userLoaded and binds the row again, unless no user came or the holder now
                // shows another requester.
                model.getUser(friends.getFriendId()).observe(activity, user -> {
                    if (user == null || !friends.getFriendId().equals(boundFriendId)) return;
                    userLoaded = user;
                    // The click reads userLoaded when it fires, so it opens the latest profile
                    // delivered for this requester.
                    layoutData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.showUser(itemView.getContext(), userLoaded, new ArrayList<>());
                        }
                    });
                    // userLoaded is now set, so this call skips the fetch and either collapses the
                    // row on a search mismatch or fills it through updateViewWithUserLoaded.
                    bind(friends, activity, friendRequestAdapter, search);
                });
            } else {
                updateViewWithUserLoaded(activity, friendRequestAdapter, friends);
            }
        }
        // Not reached when the row is hidden, because that branch returns first.
        Log.e("=>", "new friend request : " + friends.getFriendPseudo());

    }

    /**
     * Requires userLoaded to be non-null. The data view fades to full alpha while the placeholder
     * fades out, both over 250 ms. The buttons get new listeners on each call, capturing the
     * current request and adapter.
     */
    private void updateViewWithUserLoaded(RmpActivity activity, FriendRequestAdapter friendRequestAdapter, FriendModel friends) {
        SeeykoViewUtils.fadeView(layoutData, View.VISIBLE, 1f, 250);
        SeeykoViewUtils.fadeView(placeHolder, View.GONE, 0f, 250);
        GlideApp.with(activity)
                .load(userLoaded.getPictureUrl())
                .dontAnimate()
                .placeholder(R.drawable.default_user_photo)
                .error(R.drawable.default_user_photo)
                .into(profilePic);
        displayName.setText(userLoaded.getName());

        acceptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the logged-in user's id, the requester's id and the requester's latest
                // token id; the refresh runs on completion, whether the task succeeded or failed.
                FriendsHelper.acceptFriendRequest(LoggedUser.getInstance(activity).getUser().getId(), friends.getFriendId(), friends.getFriendLatestTokenId())
                        .addOnCompleteListener(task -> friendRequestAdapter.refresh());
            }
        });
        refuseRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing removes the friend entry for this pair of ids, and the list is
                // refreshed on any completion.
                FriendsHelper.deleteFriend(LoggedUser.getInstance(activity).getUser().getId(), friends.getFriendId())
                        .addOnCompleteListener(task -> friendRequestAdapter.refresh());
            }
        });
    }

    /**
     * Zero height collapses the row while the item stays in the adapter, so positions don't shift.
     * The null check covers a layout without item_friend_request.
     */
    private void layout_hide() {
        if (layout != null) {
            params.height = 0;
            layout.setLayoutParams(params);
        }
    }

    private void layout_show() {
        if (layout != null) {
            params.height = getToolBarHeight();
            layout.setLayoutParams(params);
        }
    }

    /**
     * Reads actionBarSize from the current theme, e.g. 56dp at density 3 gives 168 px. If the
     * attribute can't be resolved the default -1 is returned, which as a layout height equals
     * MATCH_PARENT.
     */
    public int getToolBarHeight() {

        final int[] ATTRS = new int[]{R.attr.actionBarSize};

        final TypedArray ta = itemView.getContext().obtainStyledAttributes(ATTRS);


        int toolBarHeight = ta.getDimensionPixelSize(0, -1);

        // Returns the TypedArray to the system; it must not be read after this.
        ta.recycle();

        return toolBarHeight;
    }
}
