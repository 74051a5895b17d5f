package com.cynorel.rmp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpAccountNetwork;
import com.cynorel.rmp.models.map.manager.EventsMapManager;
import com.cynorel.rmp.models.map.manager.MapManager;
import com.cynorel.rmp.models.map.manager.ShopsMapManager;
import com.cynorel.rmp.models.map.manager.SpotsMapManager;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.network.RetrofitInstance;
import com.cynorel.rmp.repositories.UserDataRepository;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.ui.settings.SettingsActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import localapi.ApiServer;
import me.toptas.fancyshowcase.FancyShowCaseView;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the job tests: fresh back ends and signed-out app state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void freshBackEnds() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // a new process: lifecycle's AndroidViewModelFactory would keep the first test's Application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // ... and no activities: appcompat would recreate the earlier tests' ones on a theme change
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        ApiServer.reset();
        FirebaseFirestore.resetForTests();
        FirebaseAuth.resetForTests();
        LoggedUser.newInstance(app);
        // no map markers kept in memory
        SpotsMapManager.allMarkers = null;
        for (Class<?> manager : new Class<?>[] {EventsMapManager.class, ShopsMapManager.class}) {
            Field markers = manager.getDeclaredField("allMarkers");
            markers.setAccessible(true);
            markers.set(null, null);
        }
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // signed out of the Google and Facebook stand-ins, whose sessions outlive a test
        Storage.getInstance(app).clear();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Taps through the guided tours (FancyShowCaseView overlays) that the screen shows. */
    protected static void tapThroughGuidedTours(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int quietRounds = 0, taps = 0; quietRounds < 3 && taps < 50; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            FancyShowCaseView tour = find(decor, FancyShowCaseView.class);
            if (tour == null) {
                quietRounds++;
            } else {
                quietRounds = 0;
                taps++;
                tour.performClick();
            }
        }
    }

    /** The first view of this type in the tree, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        return type.cast(firstShown(root, type::isInstance));
    }

    /** The shown view whose text is this string (a settings row, a button...), or null. */
    protected static View viewWithText(Activity activity, int text) {
        String wanted = activity.getString(text);
        return firstShown(activity.getWindow().getDecorView(),
                view -> view instanceof TextView && wanted.contentEquals(((TextView) view).getText()));
    }

    private static View firstShown(View root, Predicate<View> match) {
        if (match.test(root) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the activities the test left, as Android does when the app's process ends. */
    @After
    public void endActivities() {
        // REST answers still on their way would reach the main looper during the next test
        Dispatcher calls = ((OkHttpClient) RetrofitInstance.getRetrofitInstance().callFactory()).dispatcher();
        waitUntil("the REST answers have come", () -> calls.runningCallsCount() == 0);
        for (Activity activity : new ArrayList<>(((TestApp) app).activities)) {
            try {
                ActivityController.of(activity).pause().stop().destroy();
            } catch (RuntimeException alreadyEnding) {
                ((TestApp) app).activities.remove(activity);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parcel the object writes, read from its start, as a Bundle or Intent carries it. */
    protected static Parcel parcelled(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    /** Runs the main looper until the condition holds: REST answers arrive from other threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Like waitUntil, letting the main looper's clock run too, so animations and layout passes happen. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Signs a user of the REST replacement in as the login screen does: POST login, then LoggedUser.setUser. */
    protected UserModel signIn(String email, String password) {
        MutableLiveData<AuthStatus> status = UserDataRepository.login(
                new RmpAccountNetwork(RmpAccountNetwork.NETWORK_RIDEMYPARK, email, null, password));
        waitUntil("the login answer", () -> status.getValue() != null);
        LoggedUser.getInstance(app).setUser(status.getValue().getUser());
        return status.getValue().getUser();
    }

    /** Asks the REST replacement directly (GET, or POST with a form body), to see what reached the back end. */
    protected static JsonElement api(String method, String pathAndQuery, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.url() + "wp-json/rmp/v1/" + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in with email and password as the login screen does: POST login, then LoggedUser.setUser. */
    protected static UserModel signIn(RmpActivity activity, String email, String password) {
        LoggedUser user = LoggedUser.getInstance(activity);
        user.loggedUser(new RmpAccountNetwork(RmpAccountNetwork.NETWORK_RIDEMYPARK, email, null, password), activity);
        waitUntil("signed in as " + email, user::userIsLoggedIn);
        return user.getUser();
    }

    /** Opens Settings as a user does: the community tab, then its gear. */
    protected static SettingsActivity openSettings(MainActivity main) {
        tapThroughGuidedTours(main);
        BottomNavigationView bar = main.findViewById(R.id.activity_main_menu_layout);
        bar.setSelectedItemId(bar.getMenu().getItem(3).getItemId());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.open_settings_btn).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The app's main screen on its community tab. */
    protected static MainActivity communityTab() {
        return mainScreenOnTab(3);
    }

    /** The app's main screen, on the bottom bar's tab of this index. */
    protected static MainActivity mainScreenOnTab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(main);
        BottomNavigationView bar = main.findViewById(R.id.activity_main_menu_layout);
        bar.setSelectedItemId(bar.getMenu().getItem(index).getItemId());
        tapThroughGuidedTours(main);
        return main;
    }

    /** The documents of a Firestore collection, as the back end holds them. */
    protected static List<DocumentSnapshot> firestoreDocuments(String collection) {
        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection(collection).get();
        waitUntil("Firestore read of " + collection, read::isComplete);
        return read.getResult().getDocuments();
    }
}
