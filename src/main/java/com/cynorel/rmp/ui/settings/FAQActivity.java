package com.cynorel.rmp.ui.settings;

import com.cynorel.rmp.R;

/**
 * Frequently asked questions, opened from Settings.
 */
public class FAQActivity extends AppMoreInfoActivity {

    public FAQActivity() {
        super(R.string.faq_title, R.string.faq_text);
    }
}
