/*
 * Lists nearby sessions the current user could still join, fed live by a GeoFirestore radius query
 * around the GPS position. setUpView first shows a location-access prompt, then loadSessionAround
 * builds an empty adapter and calls querySession both at once and whenever LoggedUser reports a
 * change. The query's entered, exited, moved and changed callbacks add, update or remove rows by
 * the visibility rules below. Those callbacks and the ready callback end in onQueryFinish, which
 * hides loading, toggles the empty text and publishes the row count to the activity-scoped
 * SessionFragmentViewModel. Query listeners are removed before each new query and in
 * onDestroyView.
 */
package com.cynorel.rmp.ui.session.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleAdapter;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.ui.session.SessionFragmentViewModel;
import com.cynorel.rmp.ui.session.list.SessionFlexibleItem;
import com.cynorel.rmp.utils.FilteredListFragment;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.GeoPoint;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

import org.imperiumlabs.geofirestore.GeoFirestore;
import org.imperiumlabs.geofirestore.GeoQuery;
import org.imperiumlabs.geofirestore.listeners.GeoQueryDataEventListener;

public class SessionDiscoverListFragment extends FilteredListFragment implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Passed as the query radius; the log line labels it in kilometres.
     */
    private static final int SESSION_DEFAULT_RADIUS = 100;
    private RecyclerView mRecyclerView;
    /**
     * Backing list given to the adapter; rows then change through addItem, updateItem and
     * removeItem.
     */
    private ArrayList<SessionFlexibleItem> mSessionsAround;
    private SessionFragmentViewModel sessionFragmentViewModel;

    private GeoFirestore geoFirestore;
    /**
     * Kept so the next querySession and onDestroyView can detach the previous query's listeners.
     */
    private GeoQuery geoQuery;

    public static SessionDiscoverListFragment newInstance() {
        return new SessionDiscoverListFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.session_list_fragment, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
    }


    protected void setUpView() {

        // Until a query result arrives, the empty text asks for location access, and its button
        // runs checkForLocationPermission.
        setDefaultValues(getString(R.string.need_location_access), getString(R.string.activate), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForLocationPermission();
            }
        });

        showDefaultText(true);

        mRecyclerView = getView().findViewById(R.id.session_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // Activity-scoped, so the session count set in onQueryFinish reaches other components of
        // the same activity.
        sessionFragmentViewModel = new ViewModelProvider(requireActivity()).get(SessionFragmentViewModel.class);
        loadSessionAround();
    }

    private void loadSessionAround() {
        mSessionsAround = new ArrayList<>();
        // Assigns the inherited mAdapter with a fresh adapter, so rows from an earlier load are
        // not kept.
        mAdapter = new RmpFlexibleAdapter<>(mSessionsAround);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addListener(this);

        // The visibility rules depend on the user, so a user change re-runs the query with this
        // fragment as the listener owner.
        LoggedUser.getInstance(getContext()).registerListener(this, loggedUserModel -> {
            querySession(SESSION_DEFAULT_RADIUS);
        });

        // Also queries at once rather than waiting for a user change.
        querySession(SESSION_DEFAULT_RADIUS);
    }

    /**
     * Each call creates a new GeoFirestore and GeoQuery with its own listener, after removing the
     * previous query's listener. Without a location it only shows the location prompt.
     */
    private void querySession(int radius) {

        GPSTracker gps = GPSTracker.getInstance(getContext());

        if (gps.hasLocation()) {
            // The query is centred on the position at this moment; later movement does not move it
            // until querySession runs again.
            GeoPoint geoPoint = new GeoPoint(gps.getLatitude(), gps.getLongitude());

            Log.e("=>SessionFragment", "load session around :  " + geoPoint.toString() + " radius : " + radius + "kms");

            geoFirestore = new GeoFirestore(SessionRepository.getCollection());
            // Detaching the old query first stops it from still adding rows to the same adapter.
            if (geoQuery != null) {
                geoQuery.removeAllListeners();
            }
            geoQuery = geoFirestore.queryAtLocation(geoPoint, radius);
            geoQuery.addGeoQueryDataEventListener(new GeoQueryDataEventListener() {
                @Override
                public void onDocumentEntered(DocumentSnapshot documentSnapshot, GeoPoint geoPoint) {
                    SessionModel session = new SessionModel(documentSnapshot, geoPoint);

                    Log.e("=>", "session around document entered : " + session.toMap());
                    SessionFlexibleItem item = new SessionFlexibleItem(session, getClassContext());

                    // A logged-in user sees a session only if it is not complete, not theirs, not
                    // friends-only, not joined and not one they are invited to; failing any check,
                    // e.g. a session they created, removes its row.
                    if (LoggedUser.getInstance(getClassContext()).userIsLoggedIn()) {
                        if (
                                !session.isComplete() &&
                                !session.isCreator(LoggedUser.getInstance(getContext()).getUser()) &&
                                        !session.isOnlyFriends() &&
                                !session.userIsParticipating(LoggedUser.getInstance(getContext()).getUser()) &&
                                        !session.userIsInvited(LoggedUser.getInstance(getContext()).getUser())
                        ) {
                            // The lookup uses a freshly built item, so finding an existing row
                            // depends on how SessionFlexibleItem compares items; a match is
                            // updated, otherwise the item is appended.
                            if (mAdapter.getGlobalPositionOf(item) != RecyclerView.NO_POSITION) {
                                mAdapter.updateItem(item);
                            } else {
                                mAdapter.addItem(item);
                            }
                        } else {
                            mAdapter.removeItem(mAdapter.getGlobalPositionOf(item));
                        }
                    } else {
                        // Without a logged-in user only completion and friends-only apply, and a
                        // session failing them is skipped without any removal.
                        if (!session.isComplete() && !session.isOnlyFriends() ) {
                            if (mAdapter.getGlobalPositionOf(item) != RecyclerView.NO_POSITION) {
                                mAdapter.updateItem(item);
                            } else {
                                mAdapter.addItem(item);
                            }
                        }
                    }
                    onQueryFinish();
                }

                @Override
                public void onDocumentExited(DocumentSnapshot documentSnapshot) {
                    // An exited document comes with no geo point, so the model is built from the
                    // snapshot alone.
                    SessionModel session = new SessionModel(documentSnapshot);
                    SessionFlexibleItem item = new SessionFlexibleItem(session, getClassContext());

                    Log.e("=>", "session document exited : " + session.toMap());
                    mAdapter.removeItem(mAdapter.getGlobalPositionOf(item));

                    // Shows the empty text right after the removal; onQueryFinish then sets it
                    // again from isEmpty.
                    showDefaultText(mAdapter.getItemCount() <= 0);
                    onQueryFinish();
                }

                @Override
                public void onDocumentMoved(DocumentSnapshot documentSnapshot, GeoPoint geoPoint) {
                    SessionModel session = new SessionModel(documentSnapshot, geoPoint);
                    Log.e("=>", "session document moved : " + session.toMap());
                    SessionFlexibleItem item = new SessionFlexibleItem(session, getClassContext());

                    // Same five exclusions as the logged-in branch of onDocumentEntered: a moved
                    // session now failing any of them is removed, otherwise updated in place or
                    // added.
                    if (
                            session.isComplete() ||
                                    session.isCreator(LoggedUser.getInstance(getContext()).getUser()) ||
                                    session.isOnlyFriends() ||
                                    session.userIsParticipating(LoggedUser.getInstance(getContext()).getUser())  ||
                                    session.userIsInvited(LoggedUser.getInstance(getContext()).getUser())
                    ) {
                        mAdapter.removeItem(mAdapter.getGlobalPositionOf(item));
                    } else {
                        if (mAdapter.getGlobalPositionOf(item) != RecyclerView.NO_POSITION) {
                            mAdapter.updateItem(item);
                        } else {
                            mAdapter.addItem(item);
                        }
                    }
                    onQueryFinish();
                }

                @Override
                public void onDocumentChanged(DocumentSnapshot documentSnapshot, GeoPoint geoPoint) {
                    SessionModel session = new SessionModel(documentSnapshot, geoPoint);

                    Log.e("=>", "session document changed : " + session.toMap());
                    SessionFlexibleItem item = new SessionFlexibleItem(session, getClassContext());

                    // A changed field can flip the rules, e.g. the user joining makes
                    // userIsParticipating true and the row is removed.
                    if (session.isComplete() ||
                            session.isCreator(LoggedUser.getInstance(getContext()).getUser()) ||
                            session.isOnlyFriends() ||
                            session.userIsParticipating(LoggedUser.getInstance(getContext()).getUser()) ||
                            session.userIsInvited(LoggedUser.getInstance(getContext()).getUser())
                    ) {
                        mAdapter.removeItem(mAdapter.getGlobalPositionOf(item));
                    } else {

                        if (mAdapter.getGlobalPositionOf(item) != RecyclerView.NO_POSITION) {
                            mAdapter.updateItem(item);
                        } else {
                            mAdapter.addItem(item);
                        }
                    }
                    onQueryFinish();
                }

                @Override
                public void onGeoQueryReady() {
                    // GeoFirestore fires this once the initial results are loaded, so an area with
                    // no sessions still ends loading and shows the empty text.
                    onQueryFinish();
                }

                @Override
                public void onGeoQueryError(Exception e) {
                    // The empty text shows whichever prompt was last set, and the exception is
                    // recorded to Crashlytics.
                    showLoading(false);
                    showDefaultText(true);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            });
        } else {
            // Sets the location prompt again, since onQueryFinish may have replaced it with the
            // no-sessions prompt.
            setDefaultValues(getString(R.string.need_location_access), getString(R.string.activate), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkForLocationPermission();
                }
            });
            showDefaultText(true);
        }

    }

    private void onQueryFinish() {
        // Query callbacks can arrive after the fragment is detached; requireActivity() would then
        // throw, so the whole update is skipped.
        if (getContext() != null) {
            showLoading(false);
            showDefaultText(mAdapter.isEmpty());
            sessionFragmentViewModel.setNbSessionToDiscover(mAdapter.getItemCount());
            // From the first result on, the empty text becomes a no-sessions message whose refresh
            // button shows loading and re-queries after 800 ms.
            setDefaultValues(
                    requireActivity().getString(R.string.no_sessions_around_you), requireActivity().getString(R.string.actualize),
                    view -> {
                        showLoading(true);
                        new Handler().postDelayed(() -> querySession(SESSION_DEFAULT_RADIUS), 800);
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops query callbacks from touching the adapter and views after the view
        // is destroyed.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {

        SessionModel session = mAdapter.getItem(position).getSession();
        Intent createIntent = new Intent(getContext(), CreateSessionActivity.class);
        createIntent.putExtra("extra_session_session", session);
        // The point is sent as "latitude/longitude", e.g. latitude 48.85 and longitude 2.35 give
        // "48.85/2.35".
        createIntent.putExtra("geopoint_string", session.getL().getLatitude() + "/" + session.getL().getLongitude());
        // Started from the activity, so the request code comes back to the activity's
        // onActivityResult, not this fragment's.
        requireActivity().startActivityForResult(createIntent, RequestCode.RC_DETAILS_ACTIVITY);

        return true;
    }


    @Override
    public void onItemLongClick(int position) {
        // A long press expands or collapses the row instead of opening it.
        super.toggleExpansion(position);
    }

    @Override
    public void filter(String filter) {
        // The text is stored as the filter and filtering runs after a 250 ms delay.
        mAdapter.setFilter(filter);
        mAdapter.filterItems(250);
    }

    @Override
    public void onLocationAccessGranted() {
        // Starts no query; it only resets loading, the empty text, the published count and the
        // no-sessions prompt.
        onQueryFinish();
    }
}
