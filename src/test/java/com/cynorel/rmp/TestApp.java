package com.cynorel.rmp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.google.firebase.FirebaseApp;
import localapi.ApiServer;
import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric: the app has no Application class, and Robolectric 4.18.1 does
 * not create the content providers that the manifest declares, so this does it, as Android would
 * before Application.onCreate(). It also starts the REST replacement (localapi.ApiServer) that the
 * app's Retrofit instance is pointed at, and empties the in-memory Firestore between tests.
 */
public class TestApp extends Application {

    /** The activities this run started, so that a test can end them as Android ends a process. */
    public final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
        });
        runRetrofitCallbacksOnTheMainThread();
        ApiServer.start();
        FirebaseApp.clearInstancesForTest();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    @SuppressWarnings("unchecked")
                    Class<? extends ContentProvider> type =
                            (Class<? extends ContentProvider>) Class.forName(info.name);
                    Robolectric.buildContentProvider(type).create(info);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * On a device Retrofit delivers enqueue() callbacks on the main thread; it picks that platform
     * when java.vm.name is "Dalvik", which it reads once, when its Platform class starts.
     */
    private void runRetrofitCallbacksOnTheMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
