/*
 * Shows the logged-in user's friends as a multi-select list whose selection is shared with the
 * hosting activity through an activity-scoped RmpModelListViewModel. After the view exists,
 * setUpView starts a Firestore snapshot listener on the friends query. Each snapshot rebuilds the
 * adapter items, re-applies the models already in the shared list as row selections, and switches
 * between the list and the no-friend text. Taps go through toggleSelection, which edits the shared
 * list. The listener is removed in onDestroyView, and when nobody is logged in no query is made
 * and updateView is never called.
 */
package com.cynorel.rmp.ui.session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpModelFlexibleAdapter;
import com.cynorel.rmp.adapter.basics.RmpModelFlexibleItem;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.RmpModel;
import com.cynorel.rmp.models.RmpModelListViewModel;
import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.ui.community.friend.FriendsHelper;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.tomandrieu.utilities.FragmentExtended;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserListSelectionFragment extends FragmentExtended implements FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener {



    // Model Views


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AppCompatTextView noFriendText;

    /**
     * Assigned only in setUpView; each friends snapshot replaces its data set, so a row position
     * is only meaningful until the next snapshot.
     */
    public RmpModelFlexibleAdapter<RmpModelFlexibleItem> mAdapter;

    /**
     * Scoped to the activity, so the chosen models outlive this fragment's view, and the adapter's
     * selection is rebuilt from this list.
     */
    private RmpModelListViewModel selectedModelsList;

    /**
     * Kept so onDestroyView can stop the friends listener; it stays null when no user was logged
     * in.
     */
    private ListenerRegistration friendsRegistration;

    public static UserListSelectionFragment newInstance() {
        return new UserListSelectionFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.friends_list_fragment, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
    }

    protected void setUpView() {

        // getView() is non-null here because setUpView is called from onViewCreated, after
        // onCreateView returned the inflated layout.
        toolbar = getView().findViewById(R.id.friend_list_selection_toolbar);
        toolbar.setVisibility(View.GONE);

        recyclerView = getView().findViewById(R.id.friends_list_recycler);
        noFriendText = getView().findViewById(R.id.no_friend_text);

        ArrayList<RmpModelFlexibleItem> mModels = new ArrayList<RmpModelFlexibleItem>();
        mAdapter = new RmpModelFlexibleAdapter<RmpModelFlexibleItem>(mModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectedModelsList = new ViewModelProvider(requireActivity()).get(RmpModelListViewModel.class);

        if(LoggedUser.getInstance(getContext()).userIsLoggedIn()) {

            // The friends query takes the user id as a string, so the id is converted with
            // String.valueOf.
            Query friendsQuery = FriendsHelper.getFriends(String.valueOf(LoggedUser.getInstance(getContext()).getUser().getId()));
            friendsRegistration = friendsQuery.addSnapshotListener((snapshot, e) -> {
                // the snapshot is null when the listener reports an error
                if (snapshot == null) {
                    return;
                }

                List<DocumentSnapshot> friendsDocument = snapshot.getDocuments();
                List<RmpModelFlexibleItem> friendsItems = new ArrayList<>();

                for (int i = 0; i < friendsDocument.size(); i++) {
                    // Each friend document becomes a FriendModel, whose friend id, pseudo and
                    // avatar fill the id, name and picture of a generic RmpModel that the shared
                    // item class can render.
                    FriendModel friendModel = friendsDocument.get(i).toObject(FriendModel.class);
                    RmpModel model = new RmpModel()
                            .withId(friendModel.getFriendId())
                            .withName(friendModel.getFriendPseudo())
                            .withPictureUrl(friendModel.getFriendAvatar());

                    RmpModelFlexibleItem friendItem = new RmpModelFlexibleItem(model, getContext());
                    friendsItems.add(friendItem);
                }

                // The new items replace whatever the adapter held from an earlier result.
                mAdapter.updateDataSet(friendsItems);
                recyclerView.setAdapter(mAdapter);
                // Multi mode lets several friends be selected at the same time.
                mAdapter.setMode(SelectableAdapter.Mode.MULTI);
                mAdapter.addListener(this);

                // getViewLifecycleOwner() throws when the fragment has no view, so a snapshot that
                // arrives after the view is gone skips the observer.
                if (!isDetached() && getView() != null && getViewLifecycleOwner() != null) {
                    // LiveData also delivers the current value on registration, so models chosen
                    // before this snapshot get their rows reselected; only additions are applied
                    // here, removals are handled in toggleSelection.
                    selectedModelsList.getModelsList().observe(getViewLifecycleOwner(), list -> {

                        for (RmpModel model : list) {
                            if (!mAdapter.isSelected(mAdapter.getPositionOf(model.getId()))) {
                                mAdapter.addSelection(mAdapter.getPositionOf(model.getId()));
                            }
                        }

                    });
                }

                updateView();

            });
        }

    }

    /**
     * Shows the no-friend text when the adapter is missing or has no items, otherwise the list;
     * the result is always true.
     */
    public boolean updateView() {

        if(!isDetached()) {
            if (mAdapter == null || mAdapter.getItemCount() <= 0) {
                recyclerView.setVisibility(View.GONE);
                noFriendText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noFriendText.setVisibility(View.GONE);
            }
        }

        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendsRegistration != null) {
            friendsRegistration.remove();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onItemClick(View view, int position) {
        // A click reported with NO_POSITION, such as on a row being removed, is ignored and
        // reported as unhandled.
        if(position != RecyclerView.NO_POSITION) {
            toggleSelection(position);
            return true;
        }
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        toggleSelection(position);
    }

    /**
     * Selecting only adds the model to the shared list and leaves marking the row to the
     * shared-list observer in setUpView; deselecting edits both the list and the adapter, because
     * that observer never clears selections.
     */
    private void toggleSelection(int position) {
        Log.e(this.getClass().getSimpleName(), "toggle position : " + position);

        if(!mAdapter.isSelected(position)) {
            selectedModelsList.addModel(mAdapter.getItem(position).getModel());
        } else {
            selectedModelsList.removeModel(mAdapter.getItem(position).getModel());
            mAdapter.removeSelection(position);
        }
    }



}
