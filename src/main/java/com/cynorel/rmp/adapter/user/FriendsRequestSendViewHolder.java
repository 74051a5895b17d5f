package com.cynorel.rmp.adapter.user;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.util.ArrayList;

/**
 * Row for a sent friend request. The user is fetched once per bound friend, and later binds of
 * the same friend reuse userLoaded without fetching again.
 */
class FriendsRequestSendViewHolder extends RecyclerView.ViewHolder {
    UserModel userLoaded;
    private String boundFriendId;
    private CircularImageView profilePic;
    private AppCompatTextView displayName;
    private AppCompatTextView cancelRequestBtn;
	
	private View layout;
	private View layoutData;
	private View placeHolder;
	private AppCompatTextView placeHolderPseudo;
	private LinearLayout.LayoutParams params;

    public FriendsRequestSendViewHolder(View itemView) {
        super(itemView);

        profilePic = itemView.findViewById(R.id.profile_pic);
        displayName = itemView.findViewById(R.id.display_name);
        cancelRequestBtn = itemView.findViewById(R.id.cancel_friendrequest_btn);
        layout = itemView.findViewById(R.id.item_friend_request);
		layoutData = itemView.findViewById(R.id.friend_request_data_holder);
		placeHolder = itemView.findViewById(R.id.placeholder);
		placeHolderPseudo = itemView.findViewById(R.id.pseudo_placeholder);
        
		// One params object per holder. Only its height changes between show and hide, and width
		// is always match-parent.
		params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	}

    /**
     * The placeholder with the stored pseudo shows first, and real data fades in once the user is
     * available.
     */
    public void bind(FriendModel friends, final RmpActivity activity, FriendRequestSendAdapter friendRequestAdapter, String filterText) {
	
		// A recycled holder drops the user it loaded for another friend.
		if (!friends.getFriendId().equals(boundFriendId)) {
			boundFriendId = friends.getFriendId();
			userLoaded = null;
		}
		layoutData.setVisibility(View.GONE);
		placeHolder.setVisibility(View.VISIBLE);
		placeHolderPseudo.setText(friends.getFriendPseudo());
	
		// Filtering applies only after a user is loaded and has a lowercase name; the row binds
		// again when the user arrives. It is a prefix match: "ab" keeps "abc" but hides "xab".
		if (filterText != null && userLoaded != null && userLoaded.getNameLowerCase() != null && !userLoaded.getNameLowerCase().startsWith(filterText.toLowerCase())) {
			// Height 0 hides the row but keeps it in the pager, so positions do not shift.
			layout_hide();
		} else {
			layout_show();
		
			if (userLoaded == null) {
				// The observer is tied to the activity lifecycle. Each emission replaces
				// userLoaded and binds the row again, unless no user came or the holder now shows
				// another friend.
				new ViewModelProvider(activity).get(UserViewModel.class).getUser(friends.getFriendId()).observe(activity, user -> {
					if (user == null || !friends.getFriendId().equals(boundFriendId)) return;
					userLoaded = user;
				
					// open modal detail on click
					layoutData.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							AppUtils.showUser(itemView.getContext(), userLoaded, new ArrayList<>());
						}
					});
					bind(friends, activity, friendRequestAdapter, filterText);
				});
			} else {
				updateViewWithUserLoaded(activity, friendRequestAdapter, friends);
			}
			Log.e("=>","new friend request send : "+friends.getFriendPseudo());
		}
    }
	
	private void updateViewWithUserLoaded(RmpActivity activity, FriendRequestSendAdapter friendRequestAdapter, FriendModel friends) {
		
		// 250 ms crossfade from placeholder to data.
		SeeykoViewUtils.fadeView(layoutData, View.VISIBLE, 1.0F, 250);
		SeeykoViewUtils.fadeView(placeHolder, View.GONE, 0.0F, 250);
		
		GlideApp.with(activity)
				.load(userLoaded.getPictureUrl())
				.dontAnimate()
				.placeholder(R.drawable.default_user_photo)
				.error(R.drawable.default_user_photo)
				.into(profilePic);
		displayName.setText(userLoaded.getName());
		
		// delete contact request
		cancelRequestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the link between the logged-in user and this friend id. onComplete runs
				// on success or failure, so the list reloads either way.
				FriendsHelper.deleteFriend(LoggedUser.getInstance(activity).getUser().getId(), friends.getFriendId()).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						
						friendRequestAdapter.refresh();
					}
				});
			}
		});
	}
	
	private void layout_hide() {
		if (layout != null) {
			params.height = 0;
			layout.setLayoutParams(params);
		}
	}
	private void layout_show() {
		if (layout != null) {
			// A visible row is exactly one action-bar height tall.
			params.height = getToolBarHeight();
			layout.setLayoutParams(params);
		}
	}
	/**
	 * Reads the theme's actionBarSize and returns -1 if it is absent. The TypedArray must be
	 * recycled after reading.
	 */
	public int getToolBarHeight() {
		int[] abSzAttr = {R.attr.actionBarSize};
		TypedArray a = itemView.getContext().obtainStyledAttributes(abSzAttr);
		int toolBarHeight = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return toolBarHeight;
	}
}
