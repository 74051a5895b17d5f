/*
 * Pages FriendModel documents from Firestore through FirebaseUI paging into rows built from
 * friends_request_item_layout. Each bind passes the activity, this adapter and the current filter
 * text to FriendsRequestViewHolder. filter stores new text and rebinds the rows already loaded, so
 * any filtering runs in the holders and not in the query.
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
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;

public class FriendRequestAdapter extends FirestorePagingAdapter<FriendModel, FriendsRequestViewHolder> {

	private final RmpActivity activity;
	private String filterText;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	public FriendRequestAdapter(@NonNull FirestorePagingOptions<FriendModel> options, RmpActivity activity) {
		
		super(options);
		this.activity = activity;
		// Starts as a non-null string so that binds made before any filter call still pass text.
		this.filterText = "";
	}
	
	@Override
	protected void onBindViewHolder(@NonNull FriendsRequestViewHolder friendsViewHolder, int i, @NonNull FriendModel friends) {
		
		// The holder receives the adapter itself along with the text, so it can act back on the
		// adapter.
		friendsViewHolder.bind(friends, activity, this, filterText);
	}
	
	@NonNull
	@Override
	public FriendsRequestViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.friends_request_item_layout, viewGroup, false);
		return new FriendsRequestViewHolder(view);
	}
	
	/**
	 * No new query runs: notifyDataSetChanged only rebinds the pages already loaded, using the new
	 * text.
	 */
	public void filter(String text) {

		this.filterText = text;
		notifyDataSetChanged();
	}
}
