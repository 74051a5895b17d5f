package com.cynorel.rmp;

import android.app.Application;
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
    @Override
    public void onCreate() {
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
