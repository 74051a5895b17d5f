/*
 * Hosts two tabs, accepted friends and friend requests, in a pager, with one search field shared
 * by both. Each tab keeps its own search text. Debounced edits are stored for the current tab and
 * sent to that tab's fragment filter. Switching tabs saves the field's text for the tab being left
 * and loads the saved text of the new one. setupView must run before setupToolbar, because it
 * finds the toolbar.
 */
package com.cynorel.rmp.ui.community.friend;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tomandrieu.utilities.PagingViewPager;
import com.tomandrieu.utilities.ViewPagerAdapter;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FriendListActivity extends RmpActivity {


    /**
     * These indexes match the order in which setupViewPager adds the fragments to the pager
     * adapter.
     */
    private static final int FRIENDS_LIST_TAB = 0;
    private static final int FRIENDS_REQUEST_LIST_TAB = 1;

    private ViewPagerAdapter adaptater;
    private Toolbar toolbar;
    private FriendsListFragment friendListFragment;
    private FriendsRequestListFragment friendsRequestListFragment;
    private PagingViewPager viewPager;
    private TabLayout tabLayout;
    private TextInputEditText searchUserEditText;

    //filter
    private int currentTab;
    /**
     * Each tab's saved search text is null until set, and may hold the field's text for the tab
     * that is not shown.
     */
    private String friendListSearchText;
    private String friendRequestSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list_activity);
        setupView();
        setupToolbar();


    }

    private void setupView(){
        toolbar = findViewById(R.id.friends_toolbar);
        searchUserEditText = findViewById(R.id.search_edit_text);
        viewPager = findViewById(R.id.friends_viewPager);
        tabLayout = findViewById(R.id.friends_tabLayout);
        setupViewPager();
        // The handler runs only after 500 ms with no further edits. The text is stored for
        // whichever tab is current at that moment and filtered on the main thread.
        RxTextView.textChanges(searchUserEditText)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    switch(currentTab){
                        case FRIENDS_LIST_TAB:
                            friendListSearchText = text.toString();
                            break;
                        case FRIENDS_REQUEST_LIST_TAB:
                            friendRequestSearchText = text.toString();
                            break;
                    }
                    filterUser();
                });
    }

    private void setupViewPager(){
        adaptater = new ViewPagerAdapter(getSupportFragmentManager());
        friendsRequestListFragment = FriendsRequestListFragment.newInstance();
        friendListFragment = FriendsListFragment.newInstance();
        adaptater.addFragment(friendListFragment,getString(R.string.my_friends));
        adaptater.addFragment(friendsRequestListFragment,getString(R.string.friend_requests));
        // The limit exceeds the two pages, so both fragments stay created and keep the adapters
        // their filter calls need.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adaptater);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                // Trace with "ann" typed on the friends tab, then a switch to requests:
                // friendRequestSearchText is null, so "ann" is saved to friendListSearchText and
                // the field is set to null, which empties it. The debounced handler then stores ""
                // for requests and filters with it. Switching back saves "" and restores "ann".
                // When both saved texts are equal and non-null, the field already shows them and
                // is left alone.
                switch (position){
                    case FRIENDS_LIST_TAB:
                        if(friendListSearchText==null || !friendListSearchText.equals(friendRequestSearchText)){
                            friendRequestSearchText = searchUserEditText.getText().toString();
                            searchUserEditText.setText(friendListSearchText);
                        }
                        break;
                    case FRIENDS_REQUEST_LIST_TAB:
                        if(friendRequestSearchText==null || !friendRequestSearchText.equals(friendListSearchText)){
                            friendListSearchText = searchUserEditText.getText().toString();
                            searchUserEditText.setText(friendRequestSearchText);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Sends only the current tab's saved text to its fragment; the other fragment keeps its last
     * filter.
     */
    private void filterUser(){
        switch (currentTab){
            case FRIENDS_LIST_TAB:
                friendListFragment.filter(friendListSearchText);
                break;
            case FRIENDS_REQUEST_LIST_TAB:
                friendsRequestListFragment.filter(friendRequestSearchText);
                break;
        }

    }

    private void setupToolbar(){
        setSupportActionBar(this.toolbar);getSupportActionBar().setDisplayShowHomeEnabled(true);getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted with the theme's colorOnPrimary. resolveAttribute follows
        // references, so resourceId names the color resource passed to getColor.
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        TypedValue color = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnPrimary,color, true);
        backArrow.setColorFilter(getResources().getColor(color.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator( backArrow );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
