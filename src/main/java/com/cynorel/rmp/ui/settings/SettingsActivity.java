/*
 * Shows the settings screen. setUpView reads the stored theme from the "rmpPreference" preferences
 * and presets the theme spinner and icon. configureView then attaches a listener: choosing the
 * other theme asks for confirmation, saves the choice and restarts the app from MainActivity.
 * setUpView must run first, since the listener compares positions against currentThemeIsLight and
 * uses the themeSpinner field that setUpView fills. The remaining public methods each take a View
 * and open another screen or an external link, or hand off to a utility, several of them logging a
 * FirebaseAnalytics event first.
 */
package com.cynorel.rmp.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tomandrieu.utilities.SeeykoUtils;

public class SettingsActivity extends RmpActivity {

    /**
     * Found in setUpView and flipped only by updateLocationTracking; no stored value for it is
     * read or written in this class.
     */
    private Switch locationSwitch;
    private AppCompatSpinner themeSpinner;
    /**
     * These positions must match the order of the items in the theme spinner, since setUpView and
     * the listener map position 0 to "light" and position 1 to "dark".
     */
    private static final int SPINNER_LIGHT_POS = 0;
    private static final int SPINNER_DARK_POS = 1;
    /**
     * Set once from the stored "theme_pref" and not updated after a change, because a confirmed
     * change restarts the app.
     */
    boolean currentThemeIsLight;
    private Toolbar toolbar;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Order matters: setUpView fills themeSpinner and currentThemeIsLight and presets the
        // selection before configureView attaches the listener that reads them.
        setUpView();
        configureToolbar();
        configureView();
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow is tinted with the theme's colorOnPrimary. Because resourceId is passed to
        // getColor, that attribute must point to a color resource rather than a literal color
        // value.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnPrimary, value, true);
        upArrow.setColorFilter(getResources().getColor(value.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button acts like back, and the call still falls through to the superclass
        // handler.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpView() {
        locationSwitch = findViewById(R.id.location_switch);
        themeSpinner = findViewById(R.id.theme_spinner);
        AppCompatImageView themeIcon = findViewById(R.id.theme_icon);
        SharedPreferences sharedPreferences = getSharedPreferences("rmpPreference", Context.MODE_PRIVATE);
        // A missing preference defaults to "light". Any stored value other than exactly "light"
        // counts as dark, so "dark" and a misspelled value both select position 1.
        String currentTheme = sharedPreferences.getString("theme_pref", "light");
        currentThemeIsLight = currentTheme.equals("light");
        if (currentThemeIsLight) {
            // Passing false for animate only positions the spinner; the listener is not attached
            // yet at this point.
            themeSpinner.setSelection(SPINNER_LIGHT_POS, false);
            themeIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sun_black, getTheme()));
        } else {
            themeSpinner.setSelection(SPINNER_DARK_POS, false);
            themeIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_moon_black, getTheme()));
        }
    }

    private void configureView() {
        SharedPreferences sharedPreferences = getSharedPreferences("rmpPreference", Context.MODE_PRIVATE);
        // The editor is created once and captured by the listener, so every confirmed change
        // reuses it; apply updates memory at once and writes to disk asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // Only a selection that differs from the stored theme opens the dialog. Example:
                // stored "light" makes the flag true, so position 1 passes. Position 0 is ignored,
                // and that includes the reset selections below and any callback for the initial
                // selection, so restoring the spinner never reopens the dialog.
                if ((currentThemeIsLight && position == SPINNER_DARK_POS) || (!currentThemeIsLight && position == SPINNER_LIGHT_POS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SettingsActivity.this, R.style.RideMyPark_AlertDialogStyle));
                    // Carries the chosen theme to the analytics event that restartActivity logs.
                    final Bundle params = new Bundle();
                    builder.setMessage(getResources().getString(R.string.need_app_restart_for_this_action)).setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Position 0 stores "light" and any other position stores
                                    // "dark", matching how setUpView reads the key back.
                                    if (position == SPINNER_LIGHT_POS) {
                                        params.putString("theme_pref", "light");
                                        editor.putString("theme_pref", "light");
                                        editor.apply();
                                    } else {
                                        params.putString("theme_pref", "dark");
                                        editor.putString("theme_pref", "dark");
                                        editor.apply();
                                    }
                                    // The preference is applied before the restart, so the new
                                    // activity reads the new theme from the in-memory preferences.
                                    restartActivity(params);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> {
                                // Declining moves the spinner back to the stored theme's position;
                                // because that position equals the current theme, the listener's
                                // check skips it.
                                if (position == SPINNER_LIGHT_POS) themeSpinner.setSelection(SPINNER_DARK_POS, false);
                                else if (position == SPINNER_DARK_POS) themeSpinner.setSelection(SPINNER_LIGHT_POS, false);
                            });
                    AlertDialog alert = builder.create();
                    // setCancelable(true) lets back or an outside tap cancel the dialog, which
                    // restores the same position as declining.
                    alert.setOnCancelListener((dialogInterface) -> {
                        if (position == SPINNER_LIGHT_POS) themeSpinner.setSelection(SPINNER_DARK_POS, false);
                        else if (position == SPINNER_DARK_POS) themeSpinner.setSelection(SPINNER_LIGHT_POS, false);
                    });
                    // Applies the same restore whenever the dialog closes, whichever way it was
                    // closed.
                    alert.setOnDismissListener((dialogInterface) -> {
                        if (position == SPINNER_LIGHT_POS) themeSpinner.setSelection(SPINNER_DARK_POS, false);
                        else if (position == SPINNER_DARK_POS) themeSpinner.setSelection(SPINNER_LIGHT_POS, false);
                    });
                    alert.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        AppCompatTextView textVersionName = findViewById(R.id.about_app_text_version_name);
        // The version label is a fixed string set here, not read from the package info.
        textVersionName.setText("2.4.23");
    }

    public void showPrivacyPolicy(View view) {
        Bundle params = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        // Logs an event with empty parameters, then opens the policy document in whatever app
        // handles ACTION_VIEW for that URL.
        analytics.logEvent("open_privacy_policy", params);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://projects.example/Documents/RideMonPark/TermsAndPolicy/RMP_Privacy_Policy.pdf")));
    }

    /**
     * Logs the theme switch with the chosen theme held in params, then finishes this activity and
     * those below it in the task. It then starts MainActivity in a fresh task: NEW_TASK with
     * CLEAR_TASK removes any remaining activities so the app rebuilds from its root, and the
     * "reload" extra is passed to MainActivity.
     */
    private void restartActivity(Bundle params) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("reload", true);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("switch_theme", params);
        ActivityCompat.finishAffinity(this);
        startActivity(intent);
    }

    public void showContributors(View view) {
        Log.e("=>", "contributors");
        Intent openContributorsIntent = new Intent(SettingsActivity.this, ContributorsActivity.class);
        startActivity(openContributorsIntent);
    }

    public void updateLocationTracking(View view) {
        // Only toggles the switch's checked state; nothing here stores it or starts or stops
        // tracking.
        locationSwitch.setChecked(!locationSwitch.isChecked());
    }

    public void showSendReport(View view) {
        Intent contactUsIntent = new Intent(SettingsActivity.this, ReportBugActivity.class);
        startActivity(contactUsIntent);
    }

    public void showSendMessage(View view) {
        Intent contactUsIntent = new Intent(SettingsActivity.this, ContactUsActivity.class);
        startActivity(contactUsIntent);
    }

    public void showShowCaseSettings(View view) {
        Intent intent = new Intent(SettingsActivity.this, ShowCaseSettings.class);
        startActivity(intent);
    }

    public void showFAQ(View view) {
        startActivity(new Intent(SettingsActivity.this, FAQActivity.class));
    }

    public void showFacebook(View view) {
        Bundle params = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("go_to_faceook", params);
        // Logs an event, then opens the URL held in a string resource; showInstagram follows the
        // same steps.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rmp_facebook_url))));
    }

    public void showInstagram(View view) {
        Bundle params = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("go_to_instagram", params);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rmp_instagram_url))));
    }

    public void showWebsite(View view) {
        Bundle params = new Bundle();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("go_to_website", params);
        // Logs an event and a debug line, then opens the hard-coded site address.
        Log.e("=>", "website");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.website.example")));
    }

    public void showMoreInfoApp(View view) {
        startActivity(new Intent(this, AppMoreInfoActivity.class));
    }

    public void openThemeSpinner(View view) {
        // performClick opens the spinner's dropdown so a tap elsewhere in the theme row can open
        // it; the chosen item still goes through the listener set in configureView.
        themeSpinner.performClick();
    }

    public void rateThisApp(View view) {
        SeeykoUtils.openAppInGooglePlay(this, false);
    }
}
