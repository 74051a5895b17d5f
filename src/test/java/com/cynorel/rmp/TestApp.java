package com.cynorel.rmp;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import org.robolectric.Robolectric;

/**
 * The app has no Application class. Robolectric 4.18.1 does not create the content providers
 * that the manifest declares, so this does it, as Android would before Application.onCreate().
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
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
}
