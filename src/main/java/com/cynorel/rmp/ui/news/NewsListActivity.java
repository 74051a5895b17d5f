/*
 * An activity with no members of its own; everything it does comes from RmpActivity.
 */
package com.cynorel.rmp.ui.news;

import com.cynorel.rmp.base.RmpActivity;

public class NewsListActivity extends RmpActivity {
}
