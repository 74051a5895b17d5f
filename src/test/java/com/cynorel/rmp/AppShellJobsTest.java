/*
 * Robolectric tests that drive MainActivity through its user-facing jobs end to end: switching
 * tabs and going back, the first-run introduction, staying signed in across a restart, storing the
 * push token, remote config refresh timing, the in-app update check, the rating prompt and the
 * guided tours. Each test builds fresh activities on the back ends AppTestCase resets, uses its
 * helpers such as waitUntil, signIn and firestoreDocuments, and checks the outcome through
 * shadows, shared preferences, Firestore collections and the app's log lines. Several helpers
 * advance the main looper's clock so that the app's delayed work runs before the assertions.
 */
package com.cynorel.rmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpIntroduction;
import com.cynorel.rmp.constant.LinkConstant;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.UserDataRepository;
import com.cynorel.rmp.ui.settings.SettingsActivity;
import com.cynorel.rmp.ui.settings.ShowCaseSettings;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tomandrieu.utilities.PagingViewPager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import localapi.ApiServer;
import me.toptas.fancyshowcase.FancyShowCaseView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs of the app shell (JOBS.md J1-J8). */
public class AppShellJobsTest extends AppTestCase {

    @Test
    public void j1OpenTheAppAndSwitchTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dismisses the map tab's guided tours before the pager and title are checked.
        tapThroughGuidedTours(activity);
        PagingViewPager pager = activity.findViewById(R.id.activity_main_view_pager);
        BottomNavigationView bar = activity.findViewById(R.id.activity_main_menu_layout);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.map), activity.getTitle().toString());

        // Titles for tabs 1 to 3, indexed by tab - 1: tab 2 reads titles[1], the sessions title.
        int[] titles = {R.string.my_parks, R.string.sessions, R.string.community};
        for (int tab = 1; tab <= 3; tab++) {
            bar.setSelectedItemId(bar.getMenu().getItem(tab).getItemId());
            tapThroughGuidedTours(activity);
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(activity.getString(titles[tab - 1]), activity.getTitle().toString());
        }

        // The first back press, from the last tab, returns to the map tab and reselects its menu
        // item; the second, from tab 0, finishes the activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(bar.getMenu().getItem(0).getItemId(), bar.getSelectedItemId());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j2FirstRunIntroduction() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the introduction MainActivity started and feeds its result back to MainActivity.
        finishIntroduction(main);
        assertEquals(0, ((PagingViewPager) main.findViewById(R.id.activity_main_view_pager)).getCurrentItem());

        // A second launch must start no introduction, so completing it once persists beyond that
        // activity instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void showCaseSettingsTurnsTheFirstRunIntroductionBackOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishIntroduction(main);
        SettingsActivity settings = openSettings(main);
        viewWithText(settings, R.string.lbl_showcase_settings).performClick();
        // The settings row's click started ShowCaseSettings; that started intent is what builds
        // the activity here.
        ShowCaseSettings showCases = Robolectric.buildActivity(ShowCaseSettings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Button introduction = showCases.findViewById(R.id.showCase_splashScreen_btn);
        assertTrue(introduction.isEnabled());
        introduction.performClick();
        // Once pressed the button is disabled, and the next MainActivity launch must start
        // RmpIntroduction again.
        assertFalse(introduction.isEnabled());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RmpIntroduction.class.getName(), shadowOf(next).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void j3StaySignedIn() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        String id = signIn(first, "lea@example.com", "Skate2021").getId();

        LoggedUser restarted = LoggedUser.newInstance(app); // the app's process starts again
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once a new MainActivity starts, the new LoggedUser instance must become signed in as the
        // same user, without signIn being called again.
        waitUntil("the stored token signed the user in", restarted::userIsLoggedIn);
        assertEquals(id, restarted.getUser().getId());
    }

    @Test
    public void aStoredTokenTheServerRefusesLeavesTheUserSignedOut() {
        signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "lea@example.com", "Skate2021");
        ApiServer.reset(); // the server forgets its sessions

        LoggedUser restarted = LoggedUser.newInstance(app);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        List<UserModel> answers = new ArrayList<>();
        // Registered before setup so that the answer produced during startup is caught; a null
        // answer means the refused token left no user.
        restarted.registerListener(start.get(), answers::add);
        start.setup();
        waitUntil("the server answered the stored token", () -> !answers.isEmpty());
        assertNull(answers.get(0));
        assertFalse(restarted.userIsLoggedIn());
    }

    @Test
    public void j4PushTokenAndUserDocument() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the same instance token the app uses, to compare it with what reached the back
        // ends.
        Task<InstanceIdResult> instance = FirebaseInstanceId.getInstance().getInstanceId();
        waitUntil("the instance token", instance::isComplete);
        String pushToken = instance.getResult().getToken();

        String id = signIn(main, "lea@example.com", "Skate2021").getId();

        // Both the REST user and the Firestore users document must carry the push token, and the
        // document must hold no rmpAuthToken field.
        waitUntil("users/update stored the push token", () -> pushToken.equals(serverUser(id).getMobileToken()));
        DocumentSnapshot document = firestoreDocuments("users").get(0);
        assertEquals(id, document.getId());
        assertEquals("Lea", document.getString("name"));
        assertEquals(pushToken, document.getString("mobileToken"));
        assertNull(document.get("rmpAuthToken"));
    }

    @Test
    public void j5RemoteConfigRefresh() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets the delayed startup work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // remoteConfigRefreshes counts log lines, so exactly one refresh must have happened at
        // startup.
        waitUntil("fetch, then activate", () -> remoteConfigRefreshes() == 1);
        // the fetch went out (and fails here, without Google's servers); the app goes on
        assertEquals(FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE, FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus());
        assertFalse(main.isFinishing());
    }

    @Test
    public void remoteConfigIsRefreshedAgainOnlyAfterThirtyMinutes() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the first refresh", () -> remoteConfigRefreshes() == 1);

        // Ten minutes away is under the thirty-minute threshold, so two more seconds of looping
        // must produce no second refresh.
        backgroundFor(main, 10);
        runMainLooperFor(Duration.ofSeconds(2));
        assertEquals(1, remoteConfigRefreshes());

        // Thirty-one minutes crosses the threshold, so a second refresh must follow on return.
        backgroundFor(main, 31);
        waitUntil("the refresh after 31 minutes", () -> remoteConfigRefreshes() == 2);

        // a rotated screen leaves no process observer behind
        int observers = ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount();
        // recreate destroys and rebuilds the activity; the process lifecycle's observer count must
        // be the same afterwards.
        main.recreate();
        assertEquals(observers, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    @Test
    public void j6InAppUpdateCheck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Play Core answers the app's checks as it answers this one: no Play Store here
        com.google.android.play.core.tasks.Task<AppUpdateInfo> check = AppUpdateManagerFactory.create(main).getAppUpdateInfo();
        waitUntil("Play Core answered", check::isComplete);
        // The check fails, so the app must start no update flow, keep running and stay on the map
        // tab.
        assertFalse(check.isSuccessful());

        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.map), main.getTitle().toString());
    }

    @Test
    public void j7RateTheApp() {
        MainActivity main = null;
        // Each iteration is a new launch; the rating dialog must be showing at the eighth open
        // only, never at opens 1 to 7.
        for (int open = 1; open <= 8; open++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("rating dialog at open " + open, open == 8, dialog != null && dialog.isShowing());
        }
        // Signing in on the eighth screen gives the user id that the feedback document must carry.
        String id = signIn(main, "lea@example.com", "Skate2021").getId();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.app_rating_bar)).setRating(5);
        ((EditText) rating.findViewById(R.id.app_rating_feedback)).setText("Great map");
        // Cleared so that the next started activity read below is the one the positive button
        // causes.
        shadowOf(main).clearNextStartedActivities();
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the feedback write and the store intent happen before Firestore is read.
        shadowOf(Looper.getMainLooper()).idle();

        DocumentSnapshot feedback = firestoreDocuments("feedbacks").get(0);
        assertEquals(id, feedback.getString("userId"));
        assertEquals("Great map", feedback.getString("feedback"));
        assertEquals(5.0, ((Number) feedback.get("rating")).doubleValue(), 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(LinkConstant.PLAY_STORE_URL, store.getDataString());
    }

    @Test
    public void j8GuidedToursShownOnceAndTurnedBackOnFromSettings() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map tour shows on the first launch but not on the second, once tapped through; its
        // settings button turns it back on for the third.
        assertTrue(mapTourShown(first));
        tapThroughGuidedTours(first);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(mapTourShown(second));

        SettingsActivity settings = openSettings(second);
        viewWithText(settings, R.string.lbl_showcase_settings).performClick();
        ShowCaseSettings showCases = Robolectric.buildActivity(ShowCaseSettings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Button mapTour = showCases.findViewById(R.id.showCase_globalMap_btn);
        assertTrue(mapTour.isEnabled());
        mapTour.performClick();
        assertFalse(mapTour.isEnabled());

        assertTrue(mapTourShown(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /** Goes through the first-run introduction that MainActivity started, to its Done button. */
    private static void finishIntroduction(MainActivity main) {
        // MainActivity must have started RmpIntroduction for a result; the same intent builds the
        // introduction activity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RmpIntroduction.class.getName(), started.intent.getComponent().getClassName());
        RmpIntroduction intro = Robolectric.buildActivity(RmpIntroduction.class, started.intent).setup().get();
        View slides = intro.getWindow().getDecorView();
        find(slides, ViewPager.class).setCurrentItem(3); // swipes to the last of the four slides
        find(slides, Button.class).performClick(); // Done
        assertTrue(intro.isFinishing());
        // Passes the introduction's result code back to MainActivity, as onActivityResult would
        // receive it.
        shadowOf(main).receiveResult(started.intent, shadowOf(intro).getResultCode(), null);
    }

    private static boolean mapTourShown(MainActivity main) {
        // One second of looper time lets a delayed tour appear before the decor view is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(main.getWindow().getDecorView(), FancyShowCaseView.class) != null;
    }

    /**
     * Reads the user through the app's own repository; the LiveData fills asynchronously, so this
     * polls until it holds a value.
     */
    private UserModel serverUser(String id) {
        MutableLiveData<UserModel> answer = new UserDataRepository(app).getUser(id);
        waitUntil("GET user " + id, () -> answer.getValue() != null);
        return answer.getValue();
    }

    /**
     * Each log line under the remoteConfig tag starting with "fetch and activate" marks one
     * refresh; the count grows over the whole test.
     */
    private static int remoteConfigRefreshes() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("remoteConfig")) {
            if (item.msg.startsWith("fetch and activate")) count++;
        }
        return count;
    }

    /** Sends the app to the background and brings it back that many minutes later. */
    private void backgroundFor(ActivityController<MainActivity> main, int minutes) {
        main.pause().stop();
        // the process goes to the background 700 ms after its last screen stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SharedPreferences preferences = app.getSharedPreferences("rmpPreference", Context.MODE_PRIVATE);
        // Falls back to the current time in seconds when no time was stored.
        long wentAway = preferences.getLong("last_connection", Timestamp.now().getSeconds());
        // the clock moves on: the time stored on going away is that many minutes ago
        preferences.edit().putLong("last_connection", wentAway - minutes * 60L).commit();
        // Brings the app back to the foreground; the second idle lets its resume work run.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Unlike waitUntil, it loops for the whole wall-clock duration with no condition, idling every
     * 10 ms so answers arriving from other threads are processed. An interrupt becomes an
     * unchecked exception.
     */
    private static void runMainLooperFor(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
