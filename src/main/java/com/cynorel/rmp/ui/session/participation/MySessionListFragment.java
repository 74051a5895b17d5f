/*
 * Shows the signed-in user's sessions in a list and keeps that list in step with a Firestore
 * snapshot listener. Once the view exists, setup builds a fresh adapter, starts a query, and hands
 * LoggedUser a callback. That callback queries again when a user is present, or shows a sign-in
 * prompt and clears the list when none is. Each snapshot's document changes are applied to the
 * adapter as adds, updates or removals. After that, the empty-text state and the activity-scoped
 * view model's session count are refreshed from the adapter's item count. The listener
 * registration lives in a field, so a new query replaces the old listener and destroying the view
 * removes it.
 */
package com.cynorel.rmp.ui.session.participation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleAdapter;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.base.UserListener;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.ui.session.SessionFragmentViewModel;
import com.cynorel.rmp.ui.session.list.SessionFlexibleItem;
import com.cynorel.rmp.utils.FilteredListFragment;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

/**
 * a simple {@link Fragment}
 */
public class MySessionListFragment extends FilteredListFragment implements
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener {

    /**
     * Backing list for the adapter; loadSessions replaces it with a new empty list each time it
     * runs.
     */
    private ArrayList<SessionFlexibleItem> mSessions;
    private Query mySessionQuery;
    /**
     * Kept so querySession can remove the previous listener before adding a new one, and so
     * onDestroyView can remove the last one.
     */
    private ListenerRegistration mySessionRegistration;

    private RecyclerView mRecyclerView;

    /**
     * Taken from the activity's ViewModelProvider, so the session count it receives is shared with
     * whatever else reads the same activity-scoped model.
     */
    private SessionFragmentViewModel sessionFragmentViewModel;

    public MySessionListFragment() {
    }

    public static MySessionListFragment newInstance() {
        return new MySessionListFragment();
    }

    /**
     * Override of Fragment :
     **************************************************************************** *********************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.session_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpView();
    }

    /**
     * Widget setup
     ****************************************************************************************************/

    protected void setUpView() {
        // getView() is non-null here only because this runs from onViewCreated; called before the
        // view exists it would throw a NullPointerException.
        mRecyclerView = getView().findViewById(R.id.session_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sessionFragmentViewModel = new ViewModelProvider(requireActivity()).get(SessionFragmentViewModel.class);
        loadSessions();
    }

    /**
     * Replaces both the backing list and the adapter, so any rows already shown are dropped before
     * the first query result arrives.
     */
    private void loadSessions() {
        showDefaultText(true);
        mSessions = new ArrayList<>();
        mAdapter = new RmpFlexibleAdapter(mSessions);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addListener(this);
        // Queries at once, and querySession runs again from userLoaded when a user is reported;
        // each call swaps out the previous snapshot listener rather than adding a second one.
        querySession();
        LoggedUser.getInstance(getContext()).registerListener(this, new UserListener() {
            @Override
            public void userLoaded(UserModel user) {
                // A null user is handled as signed out: the prompt's button opens RmpAuthActivity
                // and every row is cleared.
                if (user != null) {
                    setDefaultValues(getString(R.string.no_result_found), getString(R.string.reload), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            querySession();
                        }
                    });
                    showDefaultText(true);
                    querySession();
                } else {
                    setDefaultValues(getString(R.string.need_user_connect), getString(R.string.connection), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), RmpAuthActivity.class);
                            startActivity(intent);
                        }
                    });
                    showDefaultText(true);
                    // Removes positions 0 up to the item count, so with 3 rows it removes
                    // positions 0, 1 and 2 and leaves the adapter empty.
                    mAdapter.removeRange(0, mAdapter.getItemCount());
                }
            }
        });
    }


    /**
     * Does nothing but show the sign-in prompt when no user is logged in. Otherwise it builds the
     * query one second later, on the main thread's Handler, unless the view is gone by then, and
     * listens for snapshot changes in place of the previous query's listener.
     */
    final void querySession() {
        if (LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
            showLoading(true);
            new Handler().postDelayed(() -> {
                // The delay can outlast the view; if onDestroyView has already removed the
                // registration, a listener added now would outlive the view, so this returns
                // first.
                if (getView() == null) {
                    return;
                }
                mySessionQuery = SessionRepository.getSessionForUser(LoggedUser.getInstance(getContext()).getUser());

                // Keeps at most one live listener; without this, each reload would stack another
                // listener and apply every change once per listener.
                if (mySessionRegistration != null) {
                    mySessionRegistration.remove();
                }
                mySessionRegistration = mySessionQuery.addSnapshotListener((snapshot, e) -> {
                    Log.e("=>", "my session list change");
                    // On an error the snapshot is skipped entirely, so neither the adapter nor the
                    // view model count changes.
                    if (e != null) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return;
                    }

                    showLoading(false);
                    if (snapshot != null) {
                        // Firestore reports every matching document as ADDED in the first snapshot
                        // and only the differences in later ones, so the adapter builds up
                        // incrementally.
                        for (DocumentChange dc : snapshot.getDocumentChanges()) {
                            SessionModel session = new SessionModel(dc.getDocument());
                            Log.e("=>", "my session document " + dc.getType().name() + " : " + session.toMap());
                            // A new item is built for every change, so finding an existing row
                            // through getGlobalPositionOf depends on how SessionFlexibleItem
                            // defines equality.
                            SessionFlexibleItem flexibleSession = new SessionFlexibleItem(session, getClassContext());

                            switch (dc.getType()) {
                                case ADDED:
                                case MODIFIED:
                                    // ADDED and MODIFIED share one path: update the row if it is
                                    // already present, otherwise append it, so a repeated ADDED
                                    // after a re-query does not duplicate a row.
                                    if (mAdapter.getGlobalPositionOf(flexibleSession) != RecyclerView.NO_POSITION) {
                                        mAdapter.updateItem(flexibleSession);
                                    } else {
                                        mAdapter.addItem(flexibleSession);
                                    }
                                    break;

                                case REMOVED:
                                    mAdapter.removeItem(mAdapter.getGlobalPositionOf(flexibleSession));
                                    break;
                            }
                        }
                    }
                    // Both values come from the adapter after all changes are applied; for
                    // example, two sessions hide the default text and set the count to 2.
                    showDefaultText(mAdapter.getItemCount() <= 0);
                    sessionFragmentViewModel.setNbSessionParticipating(mAdapter.getItemCount());
                });
            }, 1000);
        } else {
            showDefaultText(true);
            setDefaultValues(getString(R.string.need_user_connect), getString(R.string.connection), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), RmpAuthActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * RecyclerView
     **************************************************************************/


    @Override
    public boolean onItemClick(View view, int position) {
        // Opens the session in CreateSessionActivity and passes its location as
        // "latitude/longitude", for example "48.85/2.35". The activity starts it, so the request
        // code comes back to the activity's result handler, not to this fragment's.
        SessionFlexibleItem item = mAdapter.getItem(position);
        SessionModel session = item.getSession();
        Intent intent = new Intent(getContext(), CreateSessionActivity.class);
        intent.putExtra("extra_session_session", session);
        intent.putExtra("geopoint_string", session.getL().getLatitude() + "/" + session.getL().getLongitude());
        requireActivity().startActivityForResult(intent, RequestCode.RC_DETAILS_ACTIVITY);
        return true;
    }

    @Override
    public void onItemLongClick(int position) {
        // Long press only toggles expansion of the row at that position through the parent class;
        // it does not open the session.
        super.toggleExpansion(position);
    }

    @Override
    public void onLocationAccessGranted() {

    }

    /**
     * Ignored until setUpView has created the adapter; otherwise the text is stored as the filter
     * and the items are filtered with a 250 ms delay.
     */
    @Override
    public void filter(String filterText) {
        if (mAdapter != null) {
            mAdapter.setFilter(filterText);
            mAdapter.filterItems(250);
        }
    }

    /** End RecyclerView
     *************************************************************************************************************************/

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshot callbacks from touching the adapter after the view is gone; a callback
        // still waiting on the Handler is stopped by its own getView() check.
        if (mySessionRegistration != null) {
            mySessionRegistration.remove();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
