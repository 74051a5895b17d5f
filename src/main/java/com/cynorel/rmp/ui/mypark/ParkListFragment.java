/*
 * Shows one bookmark list (favorite, seen or tosee, given as listName) in a RecyclerView with
 * pull-to-refresh and fallback text. onCreate reads the layout and list name from the arguments.
 * onViewCreated builds the views and adapter, calls setupView with the current user and registers
 * a LoggedUser listener that calls it again once a user loads. For a logged-in user, setupView
 * observes the list from the activity-scoped BookmarkViewModel and asks for a refresh. The
 * observer swaps the rows or shows error or empty text, then stops the spinner. Without a user the
 * text and a login button show.
 */
package com.cynorel.rmp.ui.mypark;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.UserListener;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.mypark.bookmarks.BookmarkViewModel;
import com.cynorel.rmp.utils.FilteredListFragment;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.ArrayList;

public class ParkListFragment extends FilteredListFragment {

    private static final String TAG = "ParkListFragment";

    private int layoutId;
    private String listName;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int y;
    private MyParkAdapter myParkAdapter;
    private AppCompatTextView defaultText;
    private BookmarkViewModel bookmarkViewModel;
    private AppCompatButton loggedInBtn;

    public ParkListFragment() {
        // Required empty public constructor
    }


    /**
     * Fragments must be created here: onCreate reads the layout and list name from these
     * arguments, and getArguments() would be null after the empty constructor alone.
     */
    public static ParkListFragment newInstance(int layoutId, String listName) {
        ParkListFragment fragment = new ParkListFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        args.putString("listName", listName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.layoutId = getArguments().getInt("layout");
        this.listName = getArguments().getString("listName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(this.layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        defaultText = view.findViewById(R.id.default_text);
        recyclerView = view.findViewById(R.id.myparks_recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        loggedInBtn = view.findViewById(R.id.logged_in_btn);

        // Looks up a string resource by a name built from the list name; for example, listName
        // "seen" gives mypark_default_text_seen. Each list name passed in needs a matching
        // resource.
        int defaultTextId = SeeykoUtils.getIdentifier("mypark_default_text_" + listName, "string", getContext());
        defaultText.setText(getString(defaultTextId));

        SeeykoUtils.getIdentifier("mypark_nbparks_text_" + listName, "string", getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        LoggedUser.getInstance(getContext()).registerListener(this, new UserListener() {
            @Override
            public void userLoaded(UserModel user) {
                setupView(user);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Starts empty; rows arrive only through the observer in setupView. The cast requires the
        // host activity to be an AppCompatActivity.
        myParkAdapter = new MyParkAdapter(
                new ArrayList<PostListingModel>(),
                (AppCompatActivity) getActivity(),
                listName);
        recyclerView.setAdapter(myParkAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        bookmarkViewModel = new ViewModelProvider(requireActivity()).get(BookmarkViewModel.class);
        // Runs with whatever user is cached now, which may be null; the listener above calls
        // setupView again when the user loads.
        setupView(LoggedUser.getInstance(getContext()).getUser());

        loggedInBtn.setOnClickListener((v) -> {
            startActivity(new Intent(getContext(), RmpAuthActivity.class));
        });
    }

    /**
     * Can run more than once for the same view, so any earlier observer on this list is removed
     * before a new one is added. Without that, each call would add another observer and repeat
     * every update.
     */
    private void setupView(UserModel user){

        if (user != null) {

            defaultText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            bookmarkViewModel.get(listName).removeObservers(getViewLifecycleOwner());
            bookmarkViewModel.get(listName).observe(getViewLifecycleOwner(),
                    (list) -> {
                    // A null list is treated as a failed load and shows the error text instead of
                    // rows.
                    if(list == null) {
                        defaultText.setText(getString(R.string.error_loading));
                        defaultText.setVisibility(View.VISIBLE);
                        loggedInBtn.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else if(list.size() > 0) {
                        // Clears and then sets the adapter's list. Rows appear in the list's own
                        // order because addAll does not sort.
                        myParkAdapter.removeAll();
                        myParkAdapter.addAll(list);
                        defaultText.setVisibility(View.GONE);
                        loggedInBtn.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    else{
                        int defaultTextId = SeeykoUtils.getIdentifier("mypark_default_text_" + listName, "string", getContext());
                        defaultText.setText(getString(defaultTextId));
                        defaultText.setVisibility(View.VISIBLE);
                        loggedInBtn.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // Runs in every branch, so a pull-to-refresh spinner stops whenever the list
                    // reports back.
                    swipeRefreshLayout.setRefreshing(false);
            }
            );

            refreshData();
        }
        else{
            defaultText.setVisibility(View.VISIBLE);
            loggedInBtn.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a logged-in user triggers a reload; otherwise the spinner is stopped here, because no
     * reload is requested that could report back.
     */
    private void refreshData(){
        if (LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
            bookmarkViewModel.refreshList(listName);
        }
        else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLocationAccessGranted() {

    }

    @Override
    public void filter(String text) {
        mAdapter.setFilter(text);
        mAdapter.filterItems(250L);
    }
}
