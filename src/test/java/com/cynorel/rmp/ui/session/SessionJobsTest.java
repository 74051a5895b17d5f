/*
 * Robolectric tests that drive the sessions tab and the session screen as a user would, then check
 * both the shown views and the stored session documents. Each test signs in through
 * openSessionsTab, seeds sessions with storeSession or store, and waits for lists and asynchronous
 * writes through settle, which runs the main looper until a condition holds. The helpers work on
 * shared views: layout forces a layout pass so that rows can read the card descriptions, and
 * fragment finds the list fragments nested inside the tab. Dialog buttons are pressed through
 * clickDialogButton, and stored data is read back with onlySessionDocument, which expects exactly
 * one session in the collection. The signed-in account is treated as user id "1" throughout: the
 * friend paths use it and the asserts on creator and participation check for it.
 */
package com.cynorel.rmp.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpAccountNetwork;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.session.discover.SessionDiscoverListFragment;
import com.cynorel.rmp.ui.session.invitation.MySessionInvitationListFragment;
import com.cynorel.rmp.ui.session.participation.MySessionListFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.android.gms.tasks.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import java9.util.concurrent.CompletableFuture;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the sessions tab (JOBS.md J30-J40). */
public class SessionJobsTest extends AppTestCase {

    /** The device stands in Marseille; Paris is about 660 km away. */
    private static final double[] HERE = {43.2965, 5.3698};
    /**
     * About 5 km from HERE: 0.0446 degrees of latitude is roughly 4.96 km, and the 0.0046 degree
     * longitude difference adds only about 0.37 km, so sessions placed here count as nearby.
     */
    private static final double[] NEAR = {43.2519, 5.3744};
    /**
     * Used where a session must fall outside the nearby area, or must still show despite its
     * distance, as in j32.
     */
    private static final double[] FAR = {48.8566, 2.3522};

    /**
     * The other rider, with id "2". Most tests make this user the creator of sessions that the
     * signed-in user did not create. The friend documents also use id "2" for the same name.
     */
    private UserModel lea;

    /**
     * Runs before every test so that every screen starts with the same device position.
     */
    @Before
    public void deviceInMarseille() {
        // Both location permissions are granted up front, so no screen stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(HERE[0]);
        location.setLongitude(HERE[1]);
        // The fix is stamped with the current time so that it reads as a fresh position, not a
        // stale one.
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given this fix as its last known location. The hidden
        // far session in j30 depends on this position.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The tracker is refreshed after the shadow location manager is set up, so it starts from
        // HERE rather than from no position.
        GPSTracker.newInstance(app).updateLocation(null);
        lea = (UserModel) new UserModel().withId("2").withName("Lea");
    }

    /**
     * Four sessions, one for each rule of the discover list. The open nearby session by another
     * user shows. The friends-only one, the far one and the user's own session are left out, and
     * the first tab's count reads 1.
     */
    @Test
    public void j30DiscoverSessionsNearMe() {
        MainActivity activity = openSessionsTab("alex@example.com", "Admin2021");
        UserModel alex = LoggedUser.getInstance(app).getUser();
        storeSession("Bowl jam", lea, NEAR, false);
        storeSession("Friends only", lea, NEAR, true);
        storeSession("Far away", lea, FAR, false);
        storeSession("My own", alex, NEAR, false);

        Fragment discover = fragment(activity, SessionDiscoverListFragment.class);
        // The condition waits for the expected card to appear, so it does not stop on an
        // intermediate state. The exact list is then asserted, which also catches extra cards.
        settle("discover list shows the open session nearby", () -> rows(discover).contains("Bowl jam"));
        assertEquals(Collections.singletonList("Bowl jam"), rows(discover));
        assertEquals(activity.getString(R.string.discovers_nb, "1"), tabText(activity, 0));
    }

    /**
     * Both sessions are friends-only and nearby, and they differ only in who is invited. Only the
     * one whose usersInvited holds the signed-in user lists under invitations, and it is counted
     * on tab 1.
     */
    @Test
    public void j31MyInvitations() {
        MainActivity activity = openSessionsTab("alex@example.com", "Admin2021");
        UserModel alex = LoggedUser.getInstance(app).getUser();
        storeSession("Alex is invited", lea, NEAR, true, alex);
        storeSession("Sam is invited", lea, NEAR, true, (UserModel) new UserModel().withId("3").withName("Sam"));

        Fragment invitations = fragment(activity, MySessionInvitationListFragment.class);
        settle("invitation listed", () -> rows(invitations).contains("Alex is invited"));
        assertEquals(Collections.singletonList("Alex is invited"), rows(invitations));
        assertEquals(activity.getString(R.string.session_invitation_nb, "1"), tabText(activity, 1));
    }

    /**
     * My sessions combines sessions the user created with sessions the user joined. The joined
     * session lies FAR away, which shows that this list does not filter by distance.
     */
    @Test
    public void j32MySessions() {
        MainActivity activity = openSessionsTab("alex@example.com", "Admin2021");
        UserModel alex = LoggedUser.getInstance(app).getUser();
        storeSession("Created by me", alex, NEAR, false);
        SessionModel joined = session("Joined", lea, FAR, false);
        // Joining is simulated by putting the user under key "1" in usersInSession before storing.
        // This is the same shape that j39 checks after a real join.
        joined.setUsersInSession(new HashMap<>(Collections.singletonMap("1", alex)));
        store(joined);
        storeSession("Not mine", lea, NEAR, false);

        Fragment mine = fragment(activity, MySessionListFragment.class);
        settle("my sessions listed", () -> rows(mine).size() == 2);
        // The order of the cards is not fixed, so the list is sorted before comparing. Sorting
        // changes only the fresh list that rows built.
        assertEquals(Arrays.asList("Created by me", "Joined"), sorted(rows(mine)));
        assertEquals(activity.getString(R.string.participations_nb, "2"), tabText(activity, 2));
    }

    /**
     * Tab 2 is selected before typing, so the toolbar search acts on the my-sessions list. The
     * query "BOWL" in capitals still matches "Bowl jam", so the filter ignores case.
     */
    @Test
    public void j33SearchAndFilterTheLists() {
        MainActivity activity = openSessionsTab("alex@example.com", "Admin2021");
        UserModel alex = LoggedUser.getInstance(app).getUser();
        storeSession("Bowl jam", alex, NEAR, false);
        storeSession("Street lines", alex, NEAR, false);
        Fragment mine = fragment(activity, MySessionListFragment.class);
        settle("my sessions listed", () -> rows(mine).size() == 2);

        TabLayout tabs = activity.findViewById(R.id.session_tabLayout);
        tabs.selectTab(tabs.getTabAt(2));
        // Waiting again after the tab switch lets the selected list settle before the filter text
        // changes.
        settle("my sessions shown", () -> rows(mine).size() == 2);
        ((EditText) activity.findViewById(R.id.toolbar_edittext)).setText("BOWL");
        settle("list filtered as the user types", () -> rows(mine).size() == 1);
        assertEquals(Collections.singletonList("Bowl jam"), rows(mine));
    }

    /**
     * Goes through the full creation flow: map step, form, a refused validation, adding a friend,
     * confirming, the stored fields, and the result sent back to the main screen.
     */
    @Test
    public void j34CreateASession() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        // The friend has status "0". Per j35, only friends with this status appear in the
        // selection list.
        FirebaseFirestore.getInstance().document("users/1/friends_id/2").set(friend("2", "Lea", "0"));
        main.findViewById(R.id.create_session_btn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The create button starts the session screen through an intent, which is then used to
        // build that screen.
        assertEquals(CreateSessionActivity.class.getName(), started.getComponent().getClassName());

        CreateSessionActivity activity = Robolectric.buildActivity(CreateSessionActivity.class, started).setup().get();
        tapThroughGuidedTours(activity);
        pickHarbourBowlOnTheMap(activity);

        View form = fragment(activity, CreateSessionFormFragment.class).getView();
        ((TextInputLayout) form.findViewById(R.id.session_description)).getEditText().setText("Evening bowl session");
        // The month index 5 is the sixth month, since Calendar months count from zero. The
        // GregorianCalendar assert further down uses the same indices, so the two match.
        pickDate(form, 2031, 5, 14, 18, 30);
        form.findViewById(R.id.session_button_bmx_select).performClick();
        ((ViewGroup) form.findViewById(R.id.session_private_public_group)).getChildAt(0).performClick();
        // The description travels from the text field into the view model's session
        // asynchronously. Validating before it arrives would store an empty description.
        settle("description taken", () -> "Evening bowl session".equals(
                new ViewModelProvider(activity).get(SessionViewModel.class).getSessionLiveData().getValue().getDescription()));

        // friends only with nobody invited: refused
        activity.findViewById(R.id.validate_btn).performClick();
        // A friends-only session with nobody invited is refused. The message is found on screen
        // and the activity stays open.
        settle("the missing invitation is told", () -> viewWithText(activity, R.string.session_not_enough_riders) != null);
        assertFalse(activity.isFinishing());
        form.findViewById(R.id.session_add_friend_btn).performClick();
        RecyclerView friends = fragment(activity, UserListSelectionFragment.class).getView().findViewById(R.id.friends_list_recycler);
        // Exactly one card is expected, the status "0" friend seeded above.
        settle("friends listed", () -> layout(friends).getChildCount() == 1);
        friends.getChildAt(0).performClick();

        activity.findViewById(R.id.validate_btn).performClick();
        // The positive button of the confirmation dialog is what actually saves.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The screen finishes only once saving completes, so finishing is the sign that the
        // session was stored.
        settle("session stored", () -> activity.isFinishing());

        assertEquals(activity.getString(R.string.session_created), ShadowToast.getTextOfLatestToast());
        Map<String, Object> doc = onlySessionDocument();
        // Only the picked friend's id is stored as a key of the invited map.
        assertEquals(Collections.singleton("2"), ((Map<?, ?>) doc.get("usersInvited")).keySet());
        // back on the sessions tab, the new session opens
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Passing the finished screen's result back to the main screen makes it open the new
        // session at once. The description check shows that the serialized session extra carries
        // the saved data.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateSessionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Evening bowl session", ((SessionModel) opened.getSerializableExtra("extra_session_session")).getDescription());
        assertEquals("Evening bowl session", doc.get("description"));
        assertEquals("bmx", doc.get("sportInSession"));
        assertEquals(new java.util.GregorianCalendar(2031, 5, 14, 18, 30).getTime(), ((Timestamp) doc.get("sessionDate")).toDate());
        assertEquals(true, doc.get("onlyFriends"));
        // These values come from the Harbour Bowl marker picked on the map, not from the spot
        // helper in this class.
        assertEquals("101", ((Map<?, ?>) doc.get("skatepark")).get("id"));
        assertEquals(new GeoPoint(43.2519219, 5.3744444), doc.get("l"));
        assertNotNull(doc.get("g"));
        assertEquals("1", ((Map<?, ?>) doc.get("creator")).get("id"));
        // The creator is stored as participating, under their own id.
        assertEquals(true, ((Map<?, ?>) doc.get("usersParticipation")).get("1"));
    }

    /**
     * The signed-in user's own friends-only session gets a friend added. Two friend documents are
     * stored, but only the status "0" friend shows in the list.
     */
    @Test
    public void j35InviteFriends() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        storeSession("Bowl jam", LoggedUser.getInstance(app).getUser(), NEAR, true);
        FirebaseFirestore.getInstance().document("users/1/friends_id/2").set(friend("2", "Lea", "0"));
        FirebaseFirestore.getInstance().document("users/1/friends_id/3").set(friend("3", "Sam", "1"));
        CreateSessionActivity activity = openSession(main, MySessionListFragment.class, "Bowl jam");

        fragment(activity, CreateSessionFormFragment.class).getView().findViewById(R.id.session_add_friend_btn).performClick();
        RecyclerView friends = fragment(activity, UserListSelectionFragment.class).getView().findViewById(R.id.friends_list_recycler);
        settle("friends listed", () -> layout(friends).getChildCount() == 1);
        assertEquals("Lea", ((TextView) friends.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        friends.getChildAt(0).performClick();

        activity.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle("session updated", activity::isFinishing);
        // Each invited entry is a map that holds the user's id.
        Map<?, ?> invited = (Map<?, ?>) onlySessionDocument().get("usersInvited");
        assertEquals(Collections.singleton("2"), invited.keySet());
        assertEquals("2", ((Map<?, ?>) invited.get("2")).get("id"));
    }

    /**
     * The session was created by the other rider, so the details view shows the creator's name,
     * the spot and the description. The participate button is offered because the signed-in user
     * has not joined.
     */
    @Test
    public void j36ViewASessionsDetails() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        storeSession("Bowl jam", lea, NEAR, false);
        CreateSessionActivity activity = openSession(main, SessionDiscoverListFragment.class, "Bowl jam");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.session_details_layout).getVisibility());
        assertEquals(activity.getString(R.string.session_created_by, "Lea"), text(activity, R.id.session_title));
        assertEquals(activity.getString(R.string.session_at_spot_, "Spot of Bowl jam"), text(activity, R.id.session_address));
        assertEquals("Bowl jam", text(activity, R.id.session_description));
        assertEquals(activity.getString(R.string.riders_in_session_nb, 1), text(activity, R.id.tv_riders_in_session_nb));
        assertEquals(activity.getString(R.string.action_participate), text(activity, R.id.session_participation_btn));
    }

    /**
     * Editing by the creator rewrites the description and sport and marks the document as updated.
     * It keeps the creator alone in usersInSession and the location at NEAR.
     */
    @Test
    public void j37EditItAsItsCreator() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        storeSession("Bowl jam", LoggedUser.getInstance(app).getUser(), NEAR, false);
        CreateSessionActivity activity = openSession(main, MySessionListFragment.class, "Bowl jam");

        View form = fragment(activity, CreateSessionFormFragment.class).getView();
        ((TextInputLayout) form.findViewById(R.id.session_description)).getEditText().setText("Bowl jam at dusk");
        form.findViewById(R.id.session_button_roller_select).performClick();
        settle("description taken", () -> "Bowl jam at dusk".equals(
                new ViewModelProvider(activity).get(SessionViewModel.class).getSessionLiveData().getValue().getDescription()));
        activity.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits for the screen to finish, which marks that the update was saved, before reading
        // the document.
        settle("session updated", activity::isFinishing);

        assertEquals(activity.getString(R.string.session_updated), ShadowToast.getTextOfLatestToast());
        Map<String, Object> doc = onlySessionDocument();
        assertEquals("Bowl jam at dusk", doc.get("description"));
        assertEquals("roller", doc.get("sportInSession"));
        assertEquals(true, doc.get("updated"));
        assertEquals(Collections.singleton("1"), ((Map<?, ?>) doc.get("usersInSession")).keySet());
        assertEquals(new GeoPoint(NEAR[0], NEAR[1]), doc.get("l"));
    }

    /**
     * On the user's own session card, the action button is labelled delete. Confirming removes the
     * card from the list and the document from the collection.
     */
    @Test
    public void j38DeleteIt() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        storeSession("Bowl jam", LoggedUser.getInstance(app).getUser(), NEAR, false);
        Fragment mine = fragment(main, MySessionListFragment.class);
        settle("my session listed", () -> rows(mine).size() == 1);

        RecyclerView recycler = mine.getView().findViewById(R.id.session_recyclerView);
        // The button is read from the first child, which is valid because the list holds exactly
        // the one session seeded above.
        Button action = recycler.getChildAt(0).findViewById(R.id.session_action_btn);
        assertEquals(main.getString(R.string.session_action_delete), action.getText().toString());
        action.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        settle("row removed", () -> rows(mine).isEmpty());
        // The collection is queried directly so the check does not rest on the list's own state.
        Task<com.google.firebase.firestore.QuerySnapshot> left = SessionRepository.getCollection().get();
        waitUntil("sessions read", left::isComplete);
        assertTrue(left.getResult().getDocuments().isEmpty());
    }

    /**
     * One button both joins and leaves. Its label, the participation map, usersInSession and the
     * rider count all change together.
     */
    @Test
    public void j39JoinAndLeaveIt() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        storeSession("Bowl jam", lea, NEAR, false);
        CreateSessionActivity activity = openSession(main, SessionDiscoverListFragment.class, "Bowl jam");
        View button = activity.findViewById(R.id.session_participation_btn);

        button.performClick();
        // The label switching to the leave text marks that the join has been written. The document
        // is read only after that.
        settle("joined", () -> text(activity, R.id.session_participation_btn).equals(activity.getString(R.string.session_delete_participation)));
        Map<String, Object> doc = onlySessionDocument();
        assertEquals(true, ((Map<?, ?>) doc.get("usersParticipation")).get("1"));
        assertTrue(((Map<?, ?>) doc.get("usersInSession")).containsKey("1"));
        assertEquals(activity.getString(R.string.riders_in_session_nb, 2), text(activity, R.id.tv_riders_in_session_nb));

        button.performClick();
        settle("left", () -> text(activity, R.id.session_participation_btn).equals(activity.getString(R.string.action_participate)));
        doc = onlySessionDocument();
        // Leaving keeps the user's participation entry but sets it to false, while the user's key
        // is removed from usersInSession.
        assertEquals(false, ((Map<?, ?>) doc.get("usersParticipation")).get("1"));
        assertFalse(((Map<?, ?>) doc.get("usersInSession")).containsKey("1"));
        assertEquals(activity.getString(R.string.riders_in_session_nb, 1), text(activity, R.id.tv_riders_in_session_nb));
    }

    /**
     * The share action from the details toolbar opens a chooser. The shared text names the spot
     * and ends with a link, which must resolve to a deep link carrying the session's uid.
     */
    @Test
    public void j40ShareIt() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        SessionModel session = storeSession("Bowl jam", lea, NEAR, false);
        CreateSessionActivity activity = openSession(main, SessionDiscoverListFragment.class, "Bowl jam");

        Toolbar toolbar = activity.findViewById(R.id.session_details_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.share));
        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        // A one-element array lets the lambda below store the chooser intent it finds.
        Intent[] chooser = {null};
        settle("share sheet opened", () -> {
            // Started intents are drained until a chooser appears, so intents started before it
            // are skipped. The loop also stops when none are left, so settle can run the looper
            // again and retry.
            for (Intent next; chooser[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            }
            return chooser[0] != null;
        });
        String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Spot of Bowl jam"));

        // The link is everything after the last " : ". For example, the text "Spot of Bowl jam :
        // L" gives L, because 3 skips the separator's length.
        String link = text.substring(text.lastIndexOf(" : ") + 3);
        Task<com.google.firebase.dynamiclinks.PendingDynamicLinkData> opened =
                FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        String deepLink = opened.getResult().getLink().toString();
        // The deep link's path ends with the global sessions segment followed by the uid that
        // storing gave this session.
        assertTrue(deepLink, deepLink.endsWith("/session/sessions_GLOBAL/" + session.getUid()));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void theFormAsksForADateBeforeSending() {
        // Validating a new session without choosing a date must show the need-a-date snackbar. It
        // must not open the AppCompat confirmation dialog, and it must store nothing.
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        main.findViewById(R.id.create_session_btn).performClick();
        CreateSessionActivity activity = Robolectric.buildActivity(CreateSessionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tapThroughGuidedTours(activity);
        pickHarbourBowlOnTheMap(activity);

        activity.findViewById(R.id.validate_btn).performClick();
        // A single idle runs the click's work. No asynchronous write is expected here, so settle
        // is not needed.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_need_date), snackbar.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Task<com.google.firebase.firestore.QuerySnapshot> stored = SessionRepository.getCollection().get();
        waitUntil("sessions read", stored::isComplete);
        assertTrue(stored.getResult().getDocuments().isEmpty());
    }

    /**
     * The discover list follows changes live. A session switched to friends-only drops out, and a
     * session the user joins from its card moves to my sessions.
     */
    @Test
    public void discoverDropsSessionsThatTurnFriendsOnlyOrThatIJoin() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        SessionModel turnsPrivate = storeSession("Turns private", lea, NEAR, false);
        storeSession("I join", lea, NEAR, false);
        Fragment discover = fragment(main, SessionDiscoverListFragment.class);
        Fragment mine = fragment(main, MySessionListFragment.class);
        settle("both listed", () -> rows(discover).size() == 2);

        // The change goes through the repository, not the UI, so the list has to react to the
        // stored data alone.
        turnsPrivate.setOnlyFriends(true);
        SessionRepository.updateSession(turnsPrivate);
        RecyclerView recycler = discover.getView().findViewById(R.id.session_recyclerView);
        settle("friends-only session dropped", () -> rows(discover).equals(Collections.singletonList("I join")));
        // A layout pass runs before reading the card, because the list has just changed and the
        // card view may not exist yet.
        layout(recycler).getChildAt(0).findViewById(R.id.session_action_btn).performClick();
        settle("joined session moved to my sessions", () -> rows(discover).isEmpty() && rows(mine).contains("I join"));
    }

    /**
     * The second session carries the sport value "surf", which none of the form's buttons in these
     * tests set. Filtering must still run over it and keep only the matching card.
     */
    @Test
    public void searchingPassesOverASportWithoutAName() {
        MainActivity activity = openSessionsTab("alex@example.com", "Admin2021");
        storeSession("Bowl jam", LoggedUser.getInstance(app).getUser(), NEAR, false);
        SessionModel surf = session("Surf jam", LoggedUser.getInstance(app).getUser(), NEAR, false);
        surf.setSportInSession("surf");
        store(surf);
        Fragment mine = fragment(activity, MySessionListFragment.class);
        settle("my sessions listed", () -> rows(mine).size() == 2);

        TabLayout tabs = activity.findViewById(R.id.session_tabLayout);
        tabs.selectTab(tabs.getTabAt(2));
        ((EditText) activity.findViewById(R.id.toolbar_edittext)).setText("BOWL");
        settle("list filtered as the user types", () -> rows(mine).size() == 1);
        assertEquals(Collections.singletonList("Bowl jam"), rows(mine));
    }

    /**
     * The session screen is opened from the session's reference path alone, without going through
     * a list. After the activity is recreated, the session must reload and show its description
     * again.
     */
    @Test
    public void aSessionOpenedByItsIdSurvivesARotation() {
        SessionModel session = storeSession("Bowl jam", lea, NEAR, false);
        Intent byId = new Intent(app, CreateSessionActivity.class).putExtra("extra_session_uid", session.getReferencePath());
        ActivityController<CreateSessionActivity> screen = Robolectric.buildActivity(CreateSessionActivity.class, byId).setup();
        tapThroughGuidedTours(screen.get());

        screen.recreate();
        // The recreated activity is a new instance, so its tours are dismissed again before
        // reading its views.
        tapThroughGuidedTours(screen.get());
        assertEquals("Bowl jam", text(screen.get(), R.id.session_description));
    }

    /**
     * A friend added while the selection list is open must appear once. The earlier friend must
     * not be listed twice.
     */
    @Test
    public void theFriendListShowsEachFriendOnceAfterAChange() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        FirebaseFirestore.getInstance().document("users/1/friends_id/2").set(friend("2", "Lea", "0"));
        main.findViewById(R.id.create_session_btn).performClick();
        CreateSessionActivity activity = Robolectric.buildActivity(CreateSessionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tapThroughGuidedTours(activity);
        pickHarbourBowlOnTheMap(activity);
        fragment(activity, CreateSessionFormFragment.class).getView().findViewById(R.id.session_add_friend_btn).performClick();
        RecyclerView friends = fragment(activity, UserListSelectionFragment.class).getView().findViewById(R.id.friends_list_recycler);
        settle("friends listed", () -> layout(friends).getChildCount() == 1);

        FirebaseFirestore.getInstance().document("users/1/friends_id/3").set(friend("3", "Sam", "0"));
        // Waiting for at least two rows, rather than exactly two, lets the wait end even if the
        // list shows a friend twice. The equality assert that follows then catches the duplicate.
        settle("the new friend listed", () -> layout(friends).getChildCount() >= 2);
        assertEquals(2, layout(friends).getChildCount());
    }

    /**
     * The session's document is removed before the update is confirmed, so saving fails. The user
     * must see the unknown-error toast, and the screen must stay open with validate enabled for
     * another try.
     */
    @Test
    public void aFailedUpdateLetsTheCreatorTryAgain() {
        MainActivity main = openSessionsTab("alex@example.com", "Admin2021");
        SessionModel session = storeSession("Bowl jam", LoggedUser.getInstance(app).getUser(), NEAR, false);
        CreateSessionActivity activity = openSession(main, MySessionListFragment.class, "Bowl jam");
        // deleted meanwhile, from another device: the update finds no document
        SessionRepository.getCollection().document(session.getUid()).delete();
        // The toast count is recorded so that the wait below reacts only to a toast shown after
        // this point.
        int toasts = ShadowToast.shownToastCount();

        activity.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle("the failure told", () -> ShadowToast.shownToastCount() > toasts);
        // An extra idle lets the failure handling finish, for example re-enabling the button,
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.validate_btn).isEnabled());
        assertFalse(activity.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity openSessionsTab(String email, String password) {
        // Sign-in is done through the app's own LoggedUser path with the app's network constant.
        // The test then waits for the logged-in state before moving to the tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(activity);
        LoggedUser.getInstance(activity).loggedUser(
                new RmpAccountNetwork(RmpAccountNetwork.NETWORK_RIDEMYPARK, email, null, password), activity);
        waitUntil("signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        BottomNavigationView bar = activity.findViewById(R.id.activity_main_menu_layout);
        // The sessions tab is the third bottom navigation item, index 2.
        bar.setSelectedItemId(bar.getMenu().getItem(2).getItemId());
        tapThroughGuidedTours(activity);
        // The invitations tour asks for a long press on its example session, then loads the real list
        RecyclerView invitations = fragment(activity, MySessionInvitationListFragment.class).getView().findViewById(R.id.session_recyclerView);
        // The long press is only needed when the tour's example card is present. With an empty
        // list, the tab is already usable.
        if (layout(invitations).getChildCount() > 0) {
            invitations.getChildAt(0).performLongClick();
            tapThroughGuidedTours(activity);
        }
        return activity;
    }

    /**
     * Builds a session without storing it. The sport is set to skateboard, and the date is three
     * days ahead: 3 * 24 * 3600 * 1000 = 259,200,000 ms. The spot is named after the description
     * and placed at the given point.
     */
    private SessionModel session(String description, UserModel creator, double[] at, boolean onlyFriends, UserModel... invited) {
        SessionModel session = new SessionModel();
        session.setCreator(creator);
        session.setDescription(description);
        session.setOnlyFriends(onlyFriends);
        session.setSportInSession("skateboard");
        session.setSessionDate(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        // The spot name "Spot of " plus the description is what j36 and j40 expect on screen and
        // in the share text.
        session.setSkatepark(spot("Spot of " + description, "101", at));
        // Invited users are keyed by their id. Passing no users gives an empty map rather than
        // null.
        Map<String, UserModel> invitedMap = new HashMap<>();
        for (UserModel user : invited) {
            invitedMap.put(user.getId(), user);
        }
        session.setUsersInvited(invitedMap);
        return session;
    }

    /**
     * The coordinates are stored as strings because the listing model's setters take strings. The
     * id is given by the caller.
     */
    private static PostListingModel spot(String name, String id, double[] at) {
        return (PostListingModel) new PostListingModel().withListingType("spot")
                .withLatitude(String.valueOf(at[0])).withLongitude(String.valueOf(at[1])).withId(id).withName(name);
    }

    /**
     * Builds the session and stores it in one step, with the same arguments as session.
     */
    private SessionModel storeSession(String description, UserModel creator, double[] at, boolean onlyFriends, UserModel... invited) {
        return store(session(description, creator, at, onlyFriends, invited));
    }

    /**
     * Blocks until the repository's future completes. The same instance is returned, and callers
     * later read fields such as its uid from it.
     */
    private SessionModel store(SessionModel session) {
        CompletableFuture<Map<String, Object>> stored = SessionRepository.createSession(session);
        waitUntil("session stored", stored::isDone);
        return session;
    }

    /** Taps the session's card in the list and opens the screen the tap starts. */
    private CreateSessionActivity openSession(MainActivity main, Class<? extends Fragment> listType, String description) {
        Fragment list = fragment(main, listType);
        settle(description + " listed", () -> rows(list).contains(description));
        RecyclerView recycler = list.getView().findViewById(R.id.session_recyclerView);
        recycler.getChildAt(rows(list).indexOf(description)).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateSessionActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is turned into a real activity so that the tests can work with the
        // details screen.
        CreateSessionActivity activity = Robolectric.buildActivity(CreateSessionActivity.class, started).setup().get();
        tapThroughGuidedTours(activity);
        return activity;
    }

    /**
     * A friend document as the friend list reads it: the friend's id, display name and status.
     */
    private static Map<String, Object> friend(String id, String name, String status) {
        Map<String, Object> friend = new HashMap<>();
        friend.put("friendId", id);
        friend.put("friendPseudo", name);
        friend.put("status", status);
        return friend;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Card views exist only after a layout pass. Measuring and laying out at a fixed 1080 by 4000
     * pixels lets tests read rows and counts right after data changes. Cards past the 4000-pixel
     * height would not be created.
     */
    private static RecyclerView layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /**
     * Unlike the search it wraps, this fails the test outright instead of returning null.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = fragment(activity.getSupportFragmentManager(), type);
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    /** The first fragment of this type, nested ones included (the sessions tab holds its lists). */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // The search is depth-first. Each fragment of a manager is checked before descending into
        // its children.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            // The search only descends into fragments that are added. getChildFragmentManager
            // throws on a fragment that is not attached.
            T nested = fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (nested != null) return nested;
        }
        return null;
    }

    /** Descriptions of the session cards the list shows. */
    private static List<String> rows(Fragment list) {
        // The list is laid out before its children are read, so the result follows the current
        // data.
        RecyclerView recycler = layout(list.getView().findViewById(R.id.session_recyclerView));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            shown.add(((TextView) recycler.getChildAt(i).findViewById(R.id.session_item_description)).getText().toString());
        }
        return shown;
    }

    /** The create screen's first step: tap the listed spot's marker, then Next. */
    private static void pickHarbourBowlOnTheMap(CreateSessionActivity activity) {
        // The map fragment exposes the GoogleMap it holds. The marker titled "Harbour Bowl" only
        // appears after the listed spots load, so the code waits for it.
        GoogleMap map = fragment(activity, CreateSessionMapFragment.class).getMap();
        settle("the map shows the listed spots", () -> marker(map, "Harbour Bowl") != null);
        map.performMarkerClick(marker(map, "Harbour Bowl"));
        activity.findViewById(R.id.go_next_btn).performClick();
        // Moving to the next step can show a new tour, which is dismissed so the form is usable.
        tapThroughGuidedTours(activity);
    }

    /**
     * Returns the first marker whose title matches exactly, or null so that settle keeps waiting.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /**
     * Sorts in place and returns the same list, which is only safe on the fresh lists that rows
     * makes.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    private static String tabText(Activity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.session_tabLayout);
        // String.valueOf turns a tab with no text into "null" instead of throwing.
        return String.valueOf(tabs.getTabAt(index).getText());
    }

    private static void pickDate(View form, int year, int month, int day, int hour, int minute) {
        // The picker's earliest day is taken from the app's clock: bring Robolectric's clock up to it
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, 60_000 + System.currentTimeMillis() - ShadowSystem.currentTimeMillis())));
        form.findViewById(R.id.session_date_edittext).performClick();
        // The date picker is expected to be the latest dialog once the date field is tapped.
        android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(year, month, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the date is confirmed lets the time picker open before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.TimePickerDialog timePicker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The final idle lets the chosen date and time reach the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation can be either an AppCompat or a framework AlertDialog, so both are
        // handled. Any other dialog type would throw ClassCastException.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling runs the click's handlers before the caller checks their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> onlySessionDocument() {
        Task<com.google.firebase.firestore.QuerySnapshot> query = SessionRepository.getCollection().get();
        waitUntil("sessions read", query::isComplete);
        // Exactly one session document is expected. Extra or missing documents fail here rather
        // than in a later field check.
        assertEquals(1, query.getResult().getDocuments().size());
        return query.getResult().getDocuments().get(0).getData();
    }

    /** Runs the main looper, letting its clock advance, until the condition holds. */
    private static void settle(String what, BooleanSupplier condition) {
        // The budget is 10 seconds of real time, not looper time, so a condition that never holds
        // fails within a fixed wall-clock limit.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
            // Each round advances the main looper by 200 ms, so delayed posts and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                // The short real sleep gives threads outside the main looper time to deliver
                // results between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the wait and is rethrown unchecked, keeping the interrupt as
                // the cause.
                throw new IllegalStateException(e);
            }
        }
    }
}
