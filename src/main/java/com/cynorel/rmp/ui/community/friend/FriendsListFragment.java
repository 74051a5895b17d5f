/*
 * Shows the logged user's accepted friends as a paged Firestore list. onViewCreated builds the
 * query, the paging options and the FriendsListAdapter. onStart and onStop then start and stop the
 * adapter's listening. filter passes search text from the hosting activity to the adapter.
 */
package com.cynorel.rmp.ui.community.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.user.FriendModel;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.Query;
import com.tomandrieu.utilities.FragmentExtended;

public class FriendsListFragment extends FragmentExtended {

    private View rootView;
    private RecyclerView recyclerView;
    private FriendsListAdapter friendListAdapter;
    private Toolbar toolbar;

    public static FriendsListFragment newInstance(){
        return new FriendsListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.friends_list_fragment, container, false );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setUpView();
    }

    /**
     * The toolbar from this layout is hidden before the list is built.
     */
    public void setUpView(){
        recyclerView = rootView.findViewById(R.id.friends_list_recycler);
        this.toolbar = rootView.findViewById(R.id.friend_list_selection_toolbar);
        this.toolbar.setVisibility(View.GONE);
        configureRecyclerView();
    }

    private void configureRecyclerView(){
        // Request query on the accepted friends of the logged user
        Query query = FriendsHelper
                .getFriendsCollection(String.valueOf(LoggedUser.getInstance(getContext()).getUser().getId()))
                .whereEqualTo("status",FriendsHelper.FRIEND);
        // Configure pagination options
        FirestorePagingOptions<FriendModel> options = generateOptionsForAdapter(query);
        friendListAdapter = new FriendsListAdapter(options, getContext());

        //configure layout
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext());
        // Reverse layout places the first query result at the bottom end of the list.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        // Tells RecyclerView that changes to the items do not change the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(friendListAdapter);
    }

    private FirestorePagingOptions<FriendModel> generateOptionsForAdapter(Query query) {
        // Loads pages of 6 documents and fetches the next when the user is within 5 items of the
        // end. No placeholder rows stand in for unloaded items.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(6)
                .build();

        return new FirestorePagingOptions.Builder<FriendModel>()
                .setQuery(query, config, FriendModel.class)
                .setLifecycleOwner(getViewLifecycleOwner())
                .build();
    }

    /**
     * The adapter is null until onViewCreated, and until then there is nothing to filter.
     */
    public void filter(String text){
        if (friendListAdapter != null)
            friendListAdapter.filter(text);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check skips listening when no adapter has been built.
        if (friendListAdapter != null)
            friendListAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (friendListAdapter != null)
            friendListAdapter.stopListening();
    }

}
