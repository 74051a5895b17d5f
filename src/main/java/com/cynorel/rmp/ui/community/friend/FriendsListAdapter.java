/*
 * Pages FriendModel documents from a Firestore query into rows inflated from item_friend and bound
 * by FriendsViewHolder. A filter text, empty at first, is passed to every bind. filter replaces it
 * and redraws the rows.
 */
package com.cynorel.rmp.ui.community.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.utils.GlideApp;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;

public class FriendsListAdapter extends FirestorePagingAdapter<FriendModel, FriendsViewHolder> {

    private final Context ctx;
    private String filterText;

    public FriendsListAdapter(FirestorePagingOptions<FriendModel> options,Context ctx) {
        super(options);
        this.ctx = ctx;
        this.filterText = "";
    }

    @Override
    protected void onBindViewHolder(FriendsViewHolder friendsViewHolder, int i, FriendModel friendModel) {
        // Each bind gets a Glide request manager tied to the context given at construction, plus
        // the current filter text.
        friendsViewHolder.bind(friendModel,
                GlideApp.with(ctx),
                this.filterText);
    }

    @Override
    public FriendsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend, viewGroup, false);
        return new FriendsViewHolder (view);
    }

    public void filter(String text){
        this.filterText = text;
        // Rebinds all loaded rows so each sees the new text; no new query is made here.
        notifyDataSetChanged();
    }
}
