/*
 * Pages sent friend requests from Firestore into rows built from friends_request_send_item_layout.
 * Each bind hands the activity, this adapter and the filter text to FriendsRequestSendViewHolder.
 * That holder loads the friend's user and hides a row when the user's lowercase name does not
 * begin with the lowercased text. filter stores new text and rebinds the rows already loaded.
 */
package com.cynorel.rmp.adapter.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.utils.Log;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;

public class FriendRequestSendAdapter extends FirestorePagingAdapter<FriendModel, FriendsRequestSendViewHolder> {

	private final RmpActivity activity;
	private String filterText;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	public FriendRequestSendAdapter(@NonNull FirestorePagingOptions<FriendModel> options, RmpActivity activity) {
		
		super(options);
		this.activity = activity;
		// Non-null from the start, so the first binds pass a string.
		this.filterText = "";
	}
	
	@Override
	protected void onBindViewHolder(@NonNull FriendsRequestSendViewHolder friendsViewHolder, int i, @NonNull FriendModel friends) {
		
		// Passing this lets the holder call refresh() after cancelling a request, which reloads
		// the pages from the query.
		friendsViewHolder.bind(friends, activity, this, filterText);
	}
	
	@NonNull
	@Override
	public FriendsRequestSendViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.friends_request_send_item_layout, viewGroup, false);
		return new FriendsRequestSendViewHolder(view);
	}
	
	/**
	 * Logs the text at error level, then rebinds. A row with a loaded user called "cat" stays for
	 * "Ca" and hides for "at"; rows whose user has not arrived yet stay shown.
	 */
	public void filter(String text) {
		
		Log.e("filter", "request text "+text);
		this.filterText = text;
		notifyDataSetChanged();
	}
}
