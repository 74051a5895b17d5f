/*
 * Shows a four-slide onboarding screen through AppIntro. The user cannot leave with the back
 * button or skip and must step through the slides in wizard mode. Leaving through done, and
 * through skip, sets first_open to false in the rmpPreference file before the activity closes.
 */
package com.cynorel.rmp.base;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cynorel.rmp.R;
import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

public class RmpIntroduction extends AppIntro {

    public static final int REQUEST_CODE = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIndicatorEnabled(true);
        // Replaces the dot indicator with a progress bar, tinted by the two colours set below.
        setProgressIndicator();
        // Locking the system back button leaves the slide buttons as the only way out.
        setSystemBackButtonLocked(true);
        setSkipButtonEnabled(false);
        // Wizard mode puts a back button where skip would be, so the user moves through the slides
        // in order.
        setWizardMode(true);
        setIndicatorColor(
                ContextCompat.getColor(RmpIntroduction.this, R.color.orange),
                ContextCompat.getColor(RmpIntroduction.this, R.color.orangePastel)
        );
        // Background colours blend from slide to slide while the user swipes.
        setColorTransitionsEnabled(true);

        // The arguments are title, description, image, background colour, title colour,
        // description colour, title font and description font.
        addSlide(AppIntroFragment.newInstance(
                getString(R.string.map),
                getString(R.string.map_introduction),
                R.drawable.ic_city_map_on_phone_expanded,
                ContextCompat.getColor(RmpIntroduction.this, R.color.bluePastel),
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                R.font.coyote_semibold,
                R.font.coyote_semibold
        ));

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.session),
                getString(R.string.session_introduction),
                R.drawable.ic_green_skatepark,
                ContextCompat.getColor(RmpIntroduction.this, R.color.greenPastel),
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                R.font.coyote_semibold,
                R.font.coyote_semibold
        ));

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.community),
                getString(R.string.community_introduction),
                R.drawable.ic_worldmap_with_people_on_smartphone_iso,
                ContextCompat.getColor(RmpIntroduction.this, R.color.violetPastel),
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                R.font.coyote_semibold,
                R.font.coyote_semibold
        ));

        // The last slide reverses the scheme, with light text on a dark background.
        addSlide(AppIntroFragment.newInstance(
                getString(R.string.good_ride),
                getString(R.string.project_ongoing_introduction),
                R.drawable.ic_skateboard_on_phone,
                ContextCompat.getColor(RmpIntroduction.this, R.color.blackLight),
                ContextCompat.getColor(RmpIntroduction.this, R.color.white1),
                ContextCompat.getColor(RmpIntroduction.this, R.color.white1),
                R.font.coyote_semibold,
                R.font.coyote_semibold
        ));
    }

    /**
     * Does the same work as onDonePressed, so either way out marks the introduction as seen.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Mark the introduction as seen
        SharedPreferences preferences = getSharedPreferences("rmpPreference", MODE_PRIVATE);
        // apply writes in the background, so finish does not wait for the disk write.
        preferences.edit().putBoolean("first_open", false).apply();
        this.finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Mark the introduction as seen
        SharedPreferences preferences = getSharedPreferences("rmpPreference", MODE_PRIVATE);
        preferences.edit().putBoolean("first_open", false).apply();
        this.finish();
    }
}
