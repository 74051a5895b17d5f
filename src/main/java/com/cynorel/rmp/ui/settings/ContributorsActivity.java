package com.cynorel.rmp.ui.settings;

import com.cynorel.rmp.R;

/**
 * The people who help the app, opened from Settings.
 */
public class ContributorsActivity extends AppMoreInfoActivity {

    public ContributorsActivity() {
        super(R.string.contributors_title, R.string.contributors_text);
    }
}
