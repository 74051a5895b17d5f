/*
 * Binds a friend row in two passes. The first pass shows a placeholder and fetches the friend's
 * user document through UserHelper. The fetch callback stores that user and calls bind again,
 * which fades in the name and photo and sets a click that opens that user. A filter text collapses
 * rows whose loaded name does not start with it by setting the row height to zero, and restores
 * the action-bar height otherwise. boundFriendId ties each async result to the friend currently
 * shown, so results that arrive after recycling are dropped.
 */
package com.cynorel.rmp.ui.community.friend;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.user.UserHelper;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.util.ArrayList;

/**
 * One friend row. The user document is fetched once per bound friend and kept in userLoaded for
 * later binds of that friend.
 */
public class FriendsViewHolder extends RecyclerView.ViewHolder {

    private CircularImageView profilePic;
    private AppCompatTextView displayName;
    private View layoutData;
    private View placeHolder;
    private AppCompatTextView placeHolderPseudo;
    private UserModel userLoaded;
    /**
     * Id of the friend last bound here; bind and the fetch callback compare against it to detect
     * recycling.
     */
    private String boundFriendId;
    private final View layout;
    private LinearLayout.LayoutParams params;

    public FriendsViewHolder(View itemView) {
        super(itemView);
        profilePic = itemView.findViewById(R.id.profile_pic);
        displayName = itemView.findViewById(R.id.display_name);
        layoutData = itemView.findViewById(R.id.layout_data);
        placeHolder = itemView.findViewById(R.id.placeholder);
        placeHolderPseudo = itemView.findViewById(R.id.pseudo_placeholder);
        layout = itemView.findViewById(R.id.item_friend);
        // One params object is reused by layout_hide and layout_show, which only change its height
        // and reassign it.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void bind(final FriendModel friendModel, RequestManager glide, String filterText) {
        Log.e(this.getClass().getSimpleName(), "bind friend view holder : " + friendModel.toMap().toString());
        // A recycled holder drops the user it loaded for another friend, and its click.
        if (!friendModel.getFriendId().equals(boundFriendId)) {
            boundFriendId = friendModel.getFriendId();
            userLoaded = null;
            itemView.setOnClickListener(null);
        }

        // Each pass starts from the placeholder; updateViewWithUserLoaded fades the data back in
        // on the pass where the user is known.
        layoutData.setVisibility(View.GONE);
        placeHolder.setVisibility(View.VISIBLE);

        // Hiding needs the user already loaded; the row binds again when the user arrives. The
        // match is a lowercase prefix match on the name.
        if (filterText != null && userLoaded != null && userLoaded.getNameLowerCase() != null && !userLoaded.getNameLowerCase().startsWith(filterText.toLowerCase())) {
            layout_hide();
            return;
        }

        // The height is restored on every visible pass because an earlier filter may have
        // collapsed this same holder to zero.
        layout_show();
        if (userLoaded == null) {
            UserHelper.getUser(friendModel.getFriendId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // A failed fetch, a missing user or a holder now bound to another friend
                    // keeps the placeholder.
                    if (!task.isSuccessful() || !task.getResult().exists() || !friendModel.getFriendId().equals(boundFriendId)) return;
                    userLoaded = task.getResult().toObject(UserModel.class);
                    // The second pass reuses the filter text captured by the first call, so a row
                    // can collapse only once this pass runs.
                    bind(friendModel, glide, filterText);

                }
            });
        } else {
            updateViewWithUserLoaded(glide);
        }

    }

    private void updateViewWithUserLoaded(RequestManager glide) {
        SeeykoViewUtils.fadeView(layoutData, View.VISIBLE, 1f, 250);
        SeeykoViewUtils.fadeView(placeHolder, View.GONE, 0f, 250);

        // The listener reads userLoaded at click time, and bind clears it when the holder moves to
        // another friend.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showUser(itemView.getContext(), userLoaded, new ArrayList<>());
            }
        });
        glide.load(userLoaded.getPictureUrl())
                .placeholder(R.drawable.default_user_photo)
                .error(R.drawable.default_user_photo)
                .dontAnimate()
                .into(profilePic);

        displayName.setText(userLoaded.getName());
    }

    private void layout_hide() {
        params.height = 0;
        layout.setLayoutParams(params);
    }

    private void layout_show() {
        params.height = getToolBarHeight();
        layout.setLayoutParams(params);
    }

    /**
     * Reads actionBarSize from the context's theme; if the theme has no such value the default -1
     * is returned, which as a layout height equals MATCH_PARENT.
     */
    public int getToolBarHeight() {
        final int[] abSzAttr = new int[]{android.R.attr.actionBarSize};
        TypedArray a = itemView.getContext().obtainStyledAttributes(abSzAttr);
        int tbHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return tbHeight;
    }

}
