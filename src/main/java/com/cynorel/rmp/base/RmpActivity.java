package com.cynorel.rmp.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.cynorel.rmp.utils.Log;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Base of the app's activities: applies the theme chosen in Settings and signs the stored user in
 * again once per LoggedUser instance (so once per process).
 */
public abstract class RmpActivity extends AppCompatActivity implements OnFailureListener {

    public static boolean activityCreated;

    private static LoggedUser initialisedUser;

    protected Uri deepLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // "theme_pref" is written by SettingsActivity: "light" (default) or "dark".
        String theme = getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).getString("theme_pref", "light");
        AppCompatDelegate.setDefaultNightMode("dark".equals(theme)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        LoggedUser loggedUser = LoggedUser.getInstance(getApplicationContext());
        if (loggedUser != initialisedUser) {
            initialisedUser = loggedUser;
            loggedUser.initialise(this);
        }
    }

    /**
     * Redraws the screen from its data; subclasses override it.
     */
    public void refreshUI() {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e(getClass().getSimpleName(), "failure: " + e.getMessage());
    }
}
