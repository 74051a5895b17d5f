package com.cynorel.rmp.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;

/**
 * The people who help the app, opened from Settings.
 */
public class ContributorsActivity extends RmpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        setTitle(R.string.contributors_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.info_text)).setText(R.string.contributors_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
