/*
 * Shows the sessions the logged-in user is invited to but has not joined, kept live by a Firestore
 * snapshot listener. onViewCreated calls setUpView, which calls loadSessions; that builds the
 * adapter and calls querySession, which turns each document change into an add, update or removal.
 * The listener registration is shared state: it is replaced on each query and removed in
 * onDestroyView. A login listener switches between the live list and a connect prompt, and after
 * every snapshot the item count goes to an activity-scoped view model. showIntroScreen puts an
 * example card in the list for a two-step tutorial, then reloads the real list.
 */
package com.cynorel.rmp.ui.session.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleAdapter;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.ui.session.SessionFragmentViewModel;
import com.cynorel.rmp.ui.session.list.SessionFlexibleItem;
import com.cynorel.rmp.ui.session.list.SessionFlexibleViewHolder;
import com.cynorel.rmp.utils.FilteredListFragment;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class MySessionInvitationListFragment extends FilteredListFragment implements FlexibleAdapter.OnItemClickListener,
		FlexibleAdapter.OnItemLongClickListener {

	public static final String TAG = "MySessionInvitationList";
	/**
	 * Scoped to the activity, so the invitation count set here is seen by any other fragment of
	 * that activity that asks for SessionFragmentViewModel.
	 */
	private SessionFragmentViewModel sessionInvitationFragmentViewModel;
	/**
	 * Backing list given to the adapter when it is built; after that, items change only through
	 * mAdapter's add, update and remove calls.
	 */
	private ArrayList<SessionFlexibleItem> mSessionsInvitations;
	private RecyclerView mRecyclerView;
	private Query mySessionQuery;
	/**
	 * Kept so a new query can detach the old listener first and onDestroyView can stop updates.
	 */
	private ListenerRegistration mySessionRegistration;

	public MySessionInvitationListFragment() {
		//empty contructor
	}

	public static MySessionInvitationListFragment newInstance() {
		return new MySessionInvitationListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.session_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setUpView();
	}

	/**
	 * Reads getView(), so it must run after the view is inflated; the layout manager is set before
	 * any items can arrive.
	 */
	protected void setUpView() {
		mRecyclerView = getView().findViewById(R.id.session_recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		this.sessionInvitationFragmentViewModel = new ViewModelProvider(requireActivity()).get(SessionFragmentViewModel.class);
		loadSessions();
	}

	/**
	 * Builds a new adapter on each call, which also drops the intro example item when
	 * showIntroScreen calls it. Querying starts at once and again from the login listener; each
	 * query replaces the registration, so only the newest snapshot listener stays attached.
	 */
	private void loadSessions() {
		mSessionsInvitations = new ArrayList<>();
		mAdapter = new RmpFlexibleAdapter<>(mSessionsInvitations);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.addListener(this)
				.setAutoScrollOnExpand(true)
				.setAutoCollapseOnExpand(true)
				.setRecursiveCollapse(true);
		querySession();
		// On login the empty-state button re-runs the query. On logout it opens RmpAuthActivity
		// instead, and removeRange over the full item count empties the list.
		LoggedUser.getInstance(getContext()).registerListener(this, user -> {
			if (user != null) {
				setDefaultValues(getString(R.string.no_result_found), getString(R.string.reload),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								querySession();
							}
						});
				showDefaultText(true);
				querySession();
			} else {
				setDefaultValues(getString(R.string.need_user_connect), getString(R.string.connection),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent authIntent = new Intent(getContext(), RmpAuthActivity.class);
								startActivity(authIntent);
							}
						});
				showDefaultText(true);
				mAdapter.removeRange(0, mAdapter.getItemCount());
			}
		});
	}

	/**
	 * Queries only when a user is logged in; otherwise it shows the connect prompt. The query
	 * starts 1000 ms later on a Handler bound to the calling thread's looper, unless the view is
	 * gone by then, and its listener replaces the previous query's one.
	 */
	final void querySession() {
		if (LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
			showLoading(true);
			new Handler().postDelayed(() -> {
				// The view can be destroyed during the 1000 ms wait; returning here keeps a
				// listener from being attached after onDestroyView has run.
				if (getView() == null) {
					return;
				}
				mySessionQuery = SessionRepository.getSessionWhereUserInvited(LoggedUser.getInstance(getContext()).getUser().getId());
				if (mySessionRegistration != null) {
					mySessionRegistration.remove();
				}
				// Errors are sent to Crashlytics and leave the list as it is. The first snapshot
				// reports every matching document as ADDED, and later snapshots report only what
				// changed.
				mySessionRegistration = mySessionQuery.addSnapshotListener((snapshots, e) -> {
					if (e != null) {
						FirebaseCrashlytics.getInstance().recordException(e);
						return;
					}
					Log.e("=>", "my session invit list change");
					showLoading(false);
					if (snapshots != null) {
						for (DocumentChange documentChange: snapshots.getDocumentChanges()) {
							SessionModel session = new SessionModel(documentChange.getDocument());
							Log.e("=>", "session invitations document " + documentChange.getType().name() + " : " + session.toMap());
							// A new item is built for every change, so it is found in the adapter
							// by matching it against existing items, not by a stored reference.
							SessionFlexibleItem sessionFlexible = new SessionFlexibleItem(session, getClassContext());
							switch (documentChange.getType()) {
								case ADDED:
								case MODIFIED:
									// Complete sessions and sessions the user already joined leave
									// this list, so a MODIFIED change can become a removal, for
									// example when the user accepts the invitation. Other matches
									// already shown are updated in place, and new ones are
									// appended.
									if (session.isComplete() || session.userIsParticipating(LoggedUser.getInstance(getContext()).getUser())) {
										mAdapter.removeItem(mAdapter.getGlobalPositionOf(sessionFlexible));
									} else if (mAdapter.getGlobalPositionOf(sessionFlexible) != RecyclerView.NO_POSITION) {
										mAdapter.updateItem(sessionFlexible);
									} else {
										mAdapter.addItem(sessionFlexible);
									}
									break;
								case REMOVED:
									mAdapter.removeItem(mAdapter.getGlobalPositionOf(sessionFlexible));
									break;
							}
							// Re-evaluated after each change, so the empty-state text follows the
							// adapter as items come and go.
							showDefaultText(mAdapter.isEmpty());
						}
					}
					// Runs for every successful snapshot, even one with no changes, so the view
					// model's count stays equal to the number of items shown.
					sessionInvitationFragmentViewModel.setNbSessionInvitedTo(mAdapter.getItemCount());
				});
			}, 1000);
		} else {
			setDefaultValues(getString(R.string.need_user_connect), getString(R.string.connection),
					view -> {
					Intent authIntent = new Intent(getContext(), RmpAuthActivity.class);
					startActivity(authIntent);
			});
			showDefaultText(true);
		}
	}

	@Override
	public void showIntroScreen() {
		// Replaces the real list with one example session so the tutorial can point at a known
		// card.
		mAdapter.clear();
		SessionFlexibleItem sessionItem = new SessionFlexibleItem(new SessionModel().getExampleInstance(), getClassContext());
		mAdapter.addItem(sessionItem);
		// The 400 ms delay lets the RecyclerView bind the example item first, because its holder's
		// itemView is read when the showcase is built.
		mAdapter.getRecyclerView().postDelayed(new Runnable() {
			@Override
			public void run() {
				FancyShowCaseView showcase = new FancyShowCaseView.Builder(getActivity())
						.title(getString(R.string.session_showcase_example_long_click))
						.focusOn(((SessionFlexibleViewHolder) sessionItem.getHolder()).itemView)
						.focusShape(FocusShape.ROUNDED_RECTANGLE)
						.enableAutoTextPosition()
						.backgroundColor(R.color.dark_translucent_scrim_top_center)
						.build();

				FancyShowCaseQueue queue = new FancyShowCaseQueue()
						.add(showcase);

				// When the first showcase closes, long-click is rerouted: a long press now expands
				// the example and points a second showcase at its expanded bottom view.
				queue.setCompleteListener(() -> {
					mAdapter.mItemLongClickListener = id -> {
						sessionItem.expand();
						FancyShowCaseView congratsShowCase = new FancyShowCaseView.Builder(getActivity())
								.title(getString(R.string.session_example_congrats_no_more_need_to_open_details))
								.focusOn(((SessionFlexibleViewHolder) sessionItem.getHolder()).getExpandedBottomView())
								.enableAutoTextPosition()
								.backgroundColor(R.color.dark_translucent_scrim_top_center)
								.build();

						FancyShowCaseQueue congratsQueue = new FancyShowCaseQueue()
								.add(congratsShowCase);

						// When the second showcase closes, the intro is marked as done, the normal
						// long-click handler comes back, and loadSessions swaps the example for
						// live data.
						congratsQueue.setCompleteListener(() -> {
							doNotShowIntroScreenAgain();
							mAdapter.mItemLongClickListener = MySessionInvitationListFragment.this::onItemLongClick;
							loadSessions();
						});
						congratsQueue.show();
					};
				});

				queue.show();
			}
		}, 400);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops Firestore updates once the view is gone; a query still waiting on the Handler is
		// skipped by its own getView() check.
		if (mySessionRegistration != null) {
			mySessionRegistration.remove();
		}
	}

	@Override
	public boolean onItemClick(View view, int position) {
		SessionModel session = mAdapter.getItem(position).getSession();
		Intent sessionIntent = new Intent(getContext(), CreateSessionActivity.class);
		sessionIntent.putExtra("extra_session_session", session);
		// Position is sent as "latitude/longitude", for example "48.85/2.35".
		sessionIntent.putExtra("geopoint_string", session.getL().getLatitude() + "/" + session.getL().getLongitude());
		// Started from the activity, so the result for RC_DETAILS_ACTIVITY goes back to the
		// activity, not to this fragment.
		requireActivity().startActivityForResult(sessionIntent, RequestCode.RC_DETAILS_ACTIVITY);
		return true;

	}

	@Override
	public void onLocationAccessGranted() { }

	@Override
	public void filter(String newText) {
		// Before loadSessions has built the adapter, the filter text is ignored. Once it exists,
		// filtering runs after a 250 ms delay.
		if (mAdapter != null) {
			mAdapter.setFilter(newText);
			mAdapter.filterItems(250);
		}
	}

	@Override
	public void onItemLongClick(int position) {
		// A long press expands or collapses the card through the parent class; showIntroScreen
		// replaces this route for a while.
		super.toggleExpansion(position);
	}

	@Override
	public String getIntroTag() {
		return TAG;
	}

}
