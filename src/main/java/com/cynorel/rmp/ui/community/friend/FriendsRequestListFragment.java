/*
 * Shows two paged lists of friend requests for the logged-in user, received and sent, each fed by
 * a Firestore query through FirebaseUI paging adapters. The view is inflated, then onViewCreated
 * stores the root and runs setUpView, which finds the lists and titles and builds both adapters
 * with shared paging settings. Observers on each adapter rewrite the matching title with that
 * adapter's item count, and onStart and onStop start and stop the adapters' listening. filter
 * forwards a search text to both adapters.
 */
package com.cynorel.rmp.ui.community.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.user.FriendRequestAdapter;
import com.cynorel.rmp.adapter.user.FriendRequestSendAdapter;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.models.user.FriendModel;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.Query;
import com.tomandrieu.utilities.FragmentExtended;

public class FriendsRequestListFragment extends FragmentExtended {

    private View rootView;
    private RecyclerView receivedRecyclerView;
    private RecyclerView sendRecyclerView;
    private FriendRequestAdapter friendRequestAdapter;
    private FriendRequestSendAdapter friendRequestSendAdapter;
    private AppCompatTextView friendRequestTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView friendRequestSendTitle;

    public static FriendsRequestListFragment newInstance() {
        return new FriendsRequestListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with attachToRoot false because the fragment machinery adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.friend_request_activity, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root is kept so setUpView can look up its children, so setUpView must run only after
        // this assignment or every findViewById call would hit a null root.
        rootView = view;
        setUpView();
    }


    public void setUpView() {
        receivedRecyclerView = rootView.findViewById(R.id.friends_request_received_recycler);
        sendRecyclerView = rootView.findViewById(R.id.friend_request_send_recycler);
        friendRequestSendTitle = rootView.findViewById(R.id.friends_request_send_title);
        friendRequestTitle = rootView.findViewById(R.id.friends_request_received_title);
        configureRecyclerView();
    }

    private void configureRecyclerView() {
        // Received requests come from the query keyed on the logged-in user's id.
        // getViewLifecycleOwner inside generateOptionsForAdapter works only once the view exists,
        // which is why this runs from onViewCreated.
        friendRequestAdapter = new FriendRequestAdapter(generateOptionsForAdapter(FriendsHelper.getFriendsRequest(LoggedUser.getInstance(getContext()).getUser().getId())), (RmpActivity) requireActivity());
        // Set up Layout Manager, reverse layout
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout shows the adapter's items in reverse order, and stack-from-end is set
        // with it; the sent list below uses the same pair.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        receivedRecyclerView.setLayoutManager(linearLayoutManager);

        receivedRecyclerView.setAdapter(friendRequestAdapter);


        friendRequestSendAdapter = new FriendRequestSendAdapter(generateOptionsForAdapter(FriendsHelper.getFriendsRequestSend(LoggedUser.getInstance(getContext()).getUser().getId())), (RmpActivity) requireActivity());


        // Set up Layout Manager, reverse layout
        LinearLayoutManager linearLayoutManagerSend = new LinearLayoutManager(getContext());
        linearLayoutManagerSend.setReverseLayout(true);
        linearLayoutManagerSend.setStackFromEnd(true);
        sendRecyclerView.setLayoutManager(linearLayoutManagerSend);

        sendRecyclerView.setAdapter(friendRequestSendAdapter);

        // The title shows the adapter's whole count, not the size of the change: with a page size
        // of 6, a second page inserting 6 rows after the first 6 sets the title to 12. Since
        // placeholders are off, this counts only rows loaded so far, not every request in the
        // query.
        friendRequestAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int itemCountAdapter = friendRequestAdapter.getItemCount();
                friendRequestTitle.setText(String.format(getString(R.string.request_received_nb), itemCountAdapter));
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int itemCountAdapter = friendRequestAdapter.getItemCount();
                friendRequestTitle.setText(String.format(getString(R.string.request_received_nb), itemCountAdapter));
            }

        });

        friendRequestSendAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int itemCountAdapter = friendRequestSendAdapter.getItemCount();
                friendRequestSendTitle.setText(String.format(getString(R.string.request_send_nb), itemCountAdapter));
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int itemCountAdapter = friendRequestSendAdapter.getItemCount();
                friendRequestSendTitle.setText(String.format(getString(R.string.request_send_nb), itemCountAdapter));
            }

        });

    }


    /**
     * Both adapters share these settings: pages of 6 documents, the next page requested when the
     * user is within 5 rows of the loaded end, and no placeholders, so the adapter count equals
     * the loaded rows. Binding to the view's lifecycle lets FirebaseUI tie listening to the view
     * rather than to the fragment.
     */
    private FirestorePagingOptions<FriendModel> generateOptionsForAdapter(Query query) {
        PagedList.Config config =
                new PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setPrefetchDistance(5)
                        .setPageSize(6)
                        .build();

        return new FirestorePagingOptions.Builder<FriendModel>()
                .setQuery(query, config, FriendModel.class)
                .setLifecycleOwner(getViewLifecycleOwner())
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null checks cover a start that comes before onViewCreated has built the adapters.
        if (friendRequestAdapter != null) {
            friendRequestAdapter.startListening();
        }
        if (friendRequestSendAdapter != null) {
            friendRequestSendAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (friendRequestAdapter != null) {
            friendRequestAdapter.stopListening();
        }
        if (friendRequestSendAdapter != null) {
            friendRequestSendAdapter.stopListening();
        }
    }

    /**
     * Both adapters are used without a null check, so this may be called only after the view has
     * been set up.
     */
    public void filter(String text) {
        friendRequestAdapter.filter(text);
        friendRequestSendAdapter.filter(text);
    }
}
