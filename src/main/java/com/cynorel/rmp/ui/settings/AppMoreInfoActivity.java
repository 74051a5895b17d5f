/*
 * An information screen showing one title and one text, both string resources fixed by the
 * constructor; subclasses pass their own pair and inherit the layout and the up button.
 */
package com.cynorel.rmp.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;

/**
 * About the app, opened from Settings; the other information pages show their own title and text.
 */
public class AppMoreInfoActivity extends RmpActivity {

    private final int titleId;
    private final int textId;

    public AppMoreInfoActivity() {
        this(R.string.app_more_info_title, R.string.app_more_info_text);
    }

    /**
     * Subclasses still need a public no-argument constructor calling this one, because Android
     * creates activities through that constructor.
     */
    protected AppMoreInfoActivity(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        setTitle(titleId);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.info_text)).setText(textId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
