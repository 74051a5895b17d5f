/*
 * Hosts four tab fragments (map, parks, sessions, community) in a pager that only code can page,
 * with the bottom bar and changeView keeping the title, the selected menu item and hasBackStack in
 * step. Startup shows the introduction on first open, registers the activity as a process-wide
 * lifecycle observer and may pick the starting tab from the "mainFragment" intent extra. Every
 * resume schedules, 500 ms later, a remote config refresh and an in-app update check. The process
 * observer stores the time the app goes to background under "last_connection", and setUpFirebase
 * reads it to decide whether to fetch and activate remote config.
 */
package com.cynorel.rmp;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cynorel.rmp.base.DeepNavigationActivity;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.base.RmpIntroduction;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.constant.RmpConstant;
import com.cynorel.rmp.ui.community.CommunityHomeFragment;
import com.cynorel.rmp.ui.mypark.MyParkFragment;
import com.cynorel.rmp.ui.mypark.maps.HomeMapFragment;
import com.cynorel.rmp.ui.session.SessionHomeFragment;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.Timestamp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tomandrieu.utilities.FragmentExtended;
import com.tomandrieu.utilities.PagingViewPager;
import com.tomandrieu.utilities.ViewPagerAdapter;

/**
 * Main screen of the app. Hosts the map, parks, sessions and community tabs
 * in a non-swipeable view pager driven by the bottom navigation bar, and
 * handles remote config refresh and in-app update checks.
 */

public class MainActivity extends DeepNavigationActivity implements BottomNavigationView.OnNavigationItemSelectedListener, LifecycleObserver {

    /**
     * Bundle key under which onSaveInstanceState stores hasBackStack and boot reads it back after
     * recreation.
     */
    private static final String BACKSTACK_KEY = "backstack_key";
    private static final String TAG = "MainActivity";
    private PagingViewPager viewPager;
    private ViewPagerAdapter adapter;
    private BottomNavigationView bottomMenuLayout;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Tab last chosen by changeView; onBackPressed lets it handle back before the activity does,
     * and it stays null until changeView first runs.
     */
    private FragmentExtended currentTab;


    /**
     * Set by changeView to true for any tab other than 0 when the change is not a back press, and
     * cleared when back returns to the map.
     */
    private boolean hasBackStack; //indicates if we are currently deep in the nav, or on root MainActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_main);
        boot(savedInstanceState);
    }

    /**
     * Order matters here: setupViewPager must run before any changeView call, because changeView
     * reads adapter, viewPager and bottomMenuLayout.
     */
    private void boot(Bundle savedInstanceState) {
        // Started for result so that onActivityResult, on the introduction's request code, can
        // reselect tab 0 and repeat the update check.
        if(AppUtils.firstAppOpen(this)) {
            startActivityForResult(new Intent(this, RmpIntroduction.class), RmpIntroduction.REQUEST_CODE);
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildConfig.ENABLE_CRASHLYTICS);
        try{

            AppEventsLogger.activateApp(getApplication());
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Lets onAppBackgrounded and onAppForegrounded fire on app-wide stop and start, through
        // the generated lifecycle adapter, until onDestroy removes the observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        setupViewPager();
        // Restoring the saved flag means a back press after recreation on a non-map tab still
        // returns to the map before leaving.
        if (savedInstanceState == null)
            hasBackStack = false;
        else
            hasBackStack = (boolean) savedInstanceState.getSerializable(BACKSTACK_KEY);

        AppUtils.showRatingDialog(8, this);

        // Opens on position 0 (the map), unless an intent extra selected another tab in
        // setupViewPager.
        if (getIntent().getStringExtra("mainFragment") == null)
            changeView(0, false, false);
        checkIfAppNeedUpdate();
    }

    private void setupViewPager() {

        // creates adapter for viewPager.
        viewPager = findViewById(R.id.activity_main_view_pager);
        // Page positions follow the addFragment order below, 0 map, 1 parks, 2 sessions, 3
        // community, and changeView assumes bottom menu item pos matches page pos.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // disable swipe
        viewPager.setPagingEnabled(false);
        // Keeps up to 5 offscreen pages in memory.
        viewPager.setOffscreenPageLimit(5);
        // Must precede the extra-driven changeView below, which writes the selection into
        // bottomMenuLayout because fromBottomNav is false.
        configureMenuLayout();
        // adds each fragment to the viewPager.
        HomeMapFragment maps = HomeMapFragment.newInstance();
        adapter.addFragment(maps, getResources().getString(R.string.map));
        MyParkFragment parks = MyParkFragment.newInstance();
        adapter.addFragment(parks, getString(R.string.my_parks));
        SessionHomeFragment session = SessionHomeFragment.newInstance();
        adapter.addFragment(session,getResources().getString(R.string.sessions));
        CommunityHomeFragment community = CommunityHomeFragment.newInstance();
        adapter.addFragment(community, getResources().getString(R.string.community));
        viewPager.setAdapter(adapter);

        // The extra holds a tab title string, turned into a page position by the adapter in
        // changeView(String, boolean).
        if(getIntent() != null && getIntent().getExtras() != null) {
            if(getIntent().getExtras().getString("mainFragment") != null) {
                changeView(getIntent().getExtras().getString("mainFragment"), false);
            }
        }
    }


    /**
     * Triggers the change in View from the MainMenu or other views.
     *
     * @param pos
     * @param backPress
     * @param fromBottomNav
     */
    public void changeView(int pos, boolean backPress, boolean fromBottomNav) {

        //Monitor Title change
        String title = adapter.getPageTitle(pos).toString();
        // The title is the page title given to addFragment, so pos 1 shows the my_parks string.
        setTitle(title);

        //manage backStack to know if the user is deep in hierarchy
        if (!backPress)
            hasBackStack = pos != 0;

        //load Intro in case it has not been viewed yet.
        this.currentTab = (FragmentExtended) adapter.getItem(pos);
        // The cast requires every adapter page to be a FragmentExtended; the intro hook runs on
        // each tab change.
        currentTab.displayIntroScreen();

        //perform view change
        viewPager.setCurrentItem(pos, false);
        Log.e(TAG, title);

        // Selecting the menu item can call back into onNavigationItemSelected, which reruns
        // changeView with fromBottomNav true, so the loop stops there.
        if (!fromBottomNav)
            bottomMenuLayout.setSelectedItemId(bottomMenuLayout.getMenu().getItem(pos).getItemId());
    }


    /**
     * Looks the tab up by its title; used for the "mainFragment" extra.
     */
    public void changeView(String position, boolean fromBottomNav) {
        int index = adapter.getItemPositionFromString(position);
        changeView(index, false, fromBottomNav);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The tab is found from the menu item's title rather than its id, so menu titles and the
        // titles passed to addFragment have to agree.
        int index = adapter.getItemPositionFromString(item.getTitle().toString());
        changeView(index, false, true);

        return true;
    }

    private void configureMenuLayout() {
        bottomMenuLayout = findViewById(R.id.activity_main_menu_layout);
        bottomMenuLayout.setOnNavigationItemSelectedListener(this);
    }

    private void setUpFirebase() {
        Log.e("remoteConfig", "setup");

        //check if we need to refresh remote configs
        SharedPreferences preferences = getSharedPreferences("rmpPreference", MODE_PRIVATE);
        // -1 means no background time was stored; it is replaced by now, giving diff 0, which
        // lands in the under-5 branch, so a first run fetches.
        long lastConnectionTimestamp = preferences.getLong("last_connection", -1);
        Log.e(TAG, "last co : " + lastConnectionTimestamp);

        if (lastConnectionTimestamp == -1) {
            lastConnectionTimestamp = Timestamp.now().getSeconds();
        }
        // diff is seconds since the app last went to background: stored 1000 and now 1003 gives 3,
        // so it fetches; 10 seconds gives no fetch unless that exceeds THIRTY_MINUTES_IN_SECONDS.
        long diff = Timestamp.now().getSeconds() - lastConnectionTimestamp;

        // Reload every 30 minutes
        if (diff > RmpConstant.THIRTY_MINUTES_IN_SECONDS || diff < 5) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

            // Settings, fetch and activate are chained, each started in the previous step's
            // completion listener; activate runs once fetch completes, successful or not, and
            // failures go to Crashlytics.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
                    .addOnCompleteListener(task -> {
                        long cacheExpiration = 0; // cacheExpiration of 0 so each fetch retrieves values from the service.
                        FirebaseRemoteConfig.getInstance().fetch(cacheExpiration)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        //after the fetch, activate the new values.
                                        FirebaseRemoteConfig.getInstance().activate()
                                                .addOnCompleteListener(task2 -> Log.e("remoteConfig", "fetch and activate : " + (task2.isSuccessful() ? task2.getResult() : task2.getException())))
                                                .addOnFailureListener(e -> FirebaseCrashlytics.getInstance().recordException(e));
                                    }
                                })
                                .addOnFailureListener(e -> FirebaseCrashlytics.getInstance().recordException(e));
                    });

        }
    }

    private void checkIfAppNeedUpdate() {
        // startUpdateFlowForResult gets whatever info getAppUpdateInfo returns; this runs from
        // boot, after the introduction and on every resume, and its result reaches
        // onActivityResult with RC_UPDATE_APP.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                // Pass the info that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                RequestCode.RC_UPDATE_APP);
                    } catch (IntentSender.SendIntentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                })
                .addOnCompleteListener(task -> {
                });
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "back press, hasbackstack :  " + hasBackStack + ", currentPos: " + viewPager.getCurrentItem());
        // Back is handled in order by the fragment back stack, then the current tab, then a return
        // to the map, then the default finish.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (currentTab == null || !currentTab.onBackPressed()) {
            // The first back on a non-map tab goes to tab 0 with backPress true so changeView does
            // not set the flag again; the next back leaves.
            if (hasBackStack) {
                hasBackStack = false;
                changeView(0, true, false);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared static flag on RmpActivity at each resume.
        RmpActivity.activityCreated = true;

    }

    @Override
    protected void onDestroy() {
        // The process observer added in onCreate is dropped with this activity.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == RmpIntroduction.REQUEST_CODE) {
            changeView(0, false, false);
            checkIfAppNeedUpdate();
        }

        // Every result, including the update and introduction codes, is also forwarded to all
        // attached fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, responseCode, data);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as a boxed Boolean through putSerializable, matching the getSerializable read in
        // boot.
        outState.putSerializable(BACKSTACK_KEY, hasBackStack);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Created on the main thread, so the delayed task runs there; it repeats on every resume,
        // not only the first.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            setUpFirebase();
            checkIfAppNeedUpdate();
        }, 500);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {

        Log.d(TAG, "App in background");
        SharedPreferences preferences = getSharedPreferences("rmpPreference", MODE_PRIVATE);
        // Runs on process-wide ON_STOP, so the time marks the whole app leaving the foreground,
        // not just this activity.
        preferences.edit().putLong("last_connection", Timestamp.now().getSeconds()).apply();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {

        Log.d(TAG, "App in foreground");
        SharedPreferences preferences = getSharedPreferences("rmpPreference", MODE_PRIVATE);
        long lastConnection = preferences.getLong("last_connection", -1);
        // The stored time stays the one onAppBackgrounded wrote, so setUpFirebase measures the
        // time spent in the background.
    }

    /**
     * Changes only whether items can be tapped; the current selection and page stay as they are.
     */
    public void enableBottomBar(boolean enabled) {
        for (int i = 0; i < bottomMenuLayout.getMenu().size(); i++) {
            bottomMenuLayout.getMenu().getItem(i).setEnabled(enabled);
        }
    }
}
