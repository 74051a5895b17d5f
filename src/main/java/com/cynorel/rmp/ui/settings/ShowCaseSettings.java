/*
 * Lets the user re-enable one-time guided intros. Each intro has a boolean flag in shared
 * preferences, and a true or absent flag counts as active: "first_open" lives in "rmpPreference",
 * and the others are keys made of "display_on_created_" plus a class's simple name in
 * "introPreference". update reads the flags and marks each active intro by relabelling its button
 * and disabling it. onClick sets the tapped intro's flag back to true and then calls update so the
 * button reflects the change.
 */
package com.cynorel.rmp.ui.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.ui.add.listing.EditListingActivity;
import com.cynorel.rmp.ui.mypark.maps.HomeMapFragment;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.ui.session.SessionHomeFragment;
import com.cynorel.rmp.ui.session.invitation.MySessionInvitationListFragment;
import com.cynorel.rmp.utils.Toast;

public class ShowCaseSettings extends RmpActivity implements View.OnClickListener {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the slide-in animation on entry; onPause plays the reverse when the screen closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.showcase_settings_layout);
        setupView();
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact_us_form));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        TypedValue value = new TypedValue();
        // As in the settings screen, colorOnPrimary must resolve to a color resource, because its
        // resourceId is passed to getColor.
        getTheme().resolveAttribute(R.attr.colorOnPrimary, value, true);
        upArrow.setColorFilter(getResources().getColor(value.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes this screen directly, and the call then falls through to the superclass
            // handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupView() {
        update();
    }

    /**
     * Only ever marks buttons active; nothing here re-enables a button or restores its label,
     * which fits because this screen only ever sets flags to true.
     */
    private void update() {
        if (getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).getBoolean("first_open",true)) {
            ((Button)findViewById(R.id.showCase_splashScreen_btn)).setText(getString(R.string.active));
            findViewById(R.id.showCase_splashScreen_btn).setEnabled(false);
        }
        // Key example: for EditListingActivity the key is
        // "display_on_created_EditListingActivity". Renaming one of these classes changes its key,
        // and flags stored under the old name are no longer read.
        if (getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + EditListingActivity.class.getSimpleName(), true)) {
            ((Button)findViewById(R.id.showCase_addMap_btn)).setText(getString(R.string.active));
            findViewById(R.id.showCase_addMap_btn).setEnabled(false);
        }
        if (getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + HomeMapFragment.class.getSimpleName(), true)) {
            ((Button)findViewById(R.id.showCase_globalMap_btn)).setText(getString(R.string.active));
            findViewById(R.id.showCase_globalMap_btn).setEnabled(false);
        }
        if (getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + PostDetailsActivity.class.getSimpleName(), true)) {
            ((Button)findViewById(R.id.showCase_marker_details_btn)).setText(getString(R.string.active));
            findViewById(R.id.showCase_marker_details_btn).setEnabled(false);
        }
        if (getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + MySessionInvitationListFragment.class.getSimpleName(), true)) {
            ((Button)findViewById(R.id.showCase_session_lists_btn)).setText(getString(R.string.active));
            findViewById(R.id.showCase_session_lists_btn).setEnabled(false);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is closing, not when another screen covers
        // it, so the exit animation runs only on leaving.
        if (isFinishing())
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Each intro's row and button ids share a case. When the flag is already true the case
        // does nothing, so repeated taps on an active intro are harmless.
        switch (view.getId()) {
            case R.id.showCase_splashScreen_layout:
            case R.id.showCase_splashScreen_btn:
                // Only an intro whose flag is stored as false is reset, and the toast names the
                // intro that was reactivated.
                if (!getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).getBoolean("first_open",true)) {
                    Toast.makeText(this, getString(R.string.showCase_reactivate) + " : " + getString(R.string.add_marker), Toast.LENGTH_SHORT).show();
                    getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).edit().putBoolean("first_open", true).apply();
                }
                break;
            case R.id.showCase_addMap_layout:
            case R.id.showCase_addMap_btn:
                // Reads and writes the same key that update checks for the add-map button.
                if (!getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + EditListingActivity.class.getSimpleName(), true)) {
                    Toast.makeText(this, getString(R.string.showCase_reactivate) + " : " + getString(R.string.add_marker), Toast.LENGTH_SHORT).show();
                    getSharedPreferences("introPreference", Context.MODE_PRIVATE).edit().putBoolean("display_on_created_" + EditListingActivity.class.getSimpleName(), true).apply();
                }
                break;
            case R.id.showCase_globalMap_layout:
            case R.id.showCase_globalMap_btn:
                if (!getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + HomeMapFragment.class.getSimpleName(), true)) {
                    Toast.makeText(this, getString(R.string.showCase_reactivate) + " : " + getString(R.string.map), Toast.LENGTH_SHORT).show();
                    getSharedPreferences("introPreference", Context.MODE_PRIVATE).edit().putBoolean("display_on_created_" + HomeMapFragment.class.getSimpleName(), true).apply();
                }
                break;
            case R.id.showCase_marker_details_layout:
            case R.id.showCase_marker_details_btn:
                if (!getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + PostDetailsActivity.class.getSimpleName(), true)) {
                    Toast.makeText(this, getString(R.string.showCase_reactivate) + " : " + getString(R.string.marker_details), Toast.LENGTH_SHORT).show();
                    getSharedPreferences("introPreference", Context.MODE_PRIVATE).edit().putBoolean("display_on_created_" + PostDetailsActivity.class.getSimpleName(), true).apply();
                }
                break;
            case R.id.showCase_sessions_list_layout:
            case R.id.showCase_session_lists_btn:
                // The sessions entry resets two keys, one for SessionHomeFragment and one for
                // MySessionInvitationListFragment, though this check and update read only the
                // latter.
                if (!getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + MySessionInvitationListFragment.class.getSimpleName(), true)) {
                    Toast.makeText(this, getString(R.string.showCase_reactivate) + " : " + getString(R.string.sessions_list), Toast.LENGTH_SHORT).show();
                    getSharedPreferences("introPreference", Context.MODE_PRIVATE).edit().putBoolean("display_on_created_" + SessionHomeFragment.class.getSimpleName(), true).apply();
                    getSharedPreferences("introPreference", Context.MODE_PRIVATE).edit().putBoolean("display_on_created_" + MySessionInvitationListFragment.class.getSimpleName(), true).apply();
                }
                break;
        }
        // Runs after every click, including ids that no case matches, so a reactivated intro's
        // button is disabled and relabelled right away.
        update();
    }

}
