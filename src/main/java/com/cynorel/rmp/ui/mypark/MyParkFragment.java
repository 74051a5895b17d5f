/*
 * Shows the user's saved parks as three swipeable tabs (favorite, seen and tosee), each page a
 * ParkListFragment built for that list name. onViewCreated finds the pager and tab bar, adds a
 * listener that bolds the selected tab's label, fills the pager, links the tabs to it and styles
 * the first tab as selected. It then subscribes to the activity-scoped BookmarkViewModel so each
 * tab title shows its list's current size. The tab indexes used for those titles depend on the
 * order in which the pages are added.
 */
package com.cynorel.rmp.ui.mypark;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.mypark.bookmarks.BookmarkViewModel;
import com.cynorel.rmp.utils.Log;
import com.google.android.material.tabs.TabLayout;
import com.tomandrieu.utilities.FragmentExtended;
import com.tomandrieu.utilities.PagingViewPager;
import com.tomandrieu.utilities.ViewPagerAdapter;

public class MyParkFragment extends FragmentExtended {

    private PagingViewPager viewPager;
    private TabLayout tabLayout;

    private ViewPagerAdapter adapter;

    private ParkListFragment favoriteFragment;
    private ParkListFragment visitedFragment;
    private ParkListFragment toVisitFragment;

    public MyParkFragment() {
    }

    public static MyParkFragment newInstance() {
        Bundle args = new Bundle();
        MyParkFragment fragment = new MyParkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myparks_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.myparks_viewPager);
        tabLayout = view.findViewById(R.id.myparks_tabLayout);

        // The selected tab's text is bold and the others are plain. The custom view is added on
        // demand because a tab may not have one yet, and its text1 view must be an
        // AppCompatTextView.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                AppCompatTextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextColor(tabLayout.getTabTextColors());
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() == null){
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                AppCompatTextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });




        // The child fragment manager ties the pages' lifecycles to this fragment rather than to
        // the activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Every page gets the same layout and a list name that ParkListFragment uses to pick its
        // BookmarkViewModel list and its default-text resource. The add order fixes tab indexes 0,
        // 1 and 2, which setTabListListener relies on.
        favoriteFragment = ParkListFragment.newInstance(R.layout.myparks_tab_layout, "favorite");
        adapter.addFragment(favoriteFragment, getString(R.string.favorites));

        visitedFragment = ParkListFragment.newInstance(R.layout.myparks_tab_layout, "seen");
        adapter.addFragment(visitedFragment, getString(R.string.seen));

        toVisitFragment = ParkListFragment.newInstance(R.layout.myparks_tab_layout, "tosee");
        adapter.addFragment(toVisitFragment, getString(R.string.to_see));

        // With three pages, a limit of 3 keeps all of them alive when switching tabs, so their
        // list views and observers are not torn down.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        // Creates the tabs from the adapter's pages and titles, so the styling loop below has to
        // run after this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int i =0; i < tabLayout.getTabCount(); i ++){
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);

            if(tabItem.getCustomView() == null){
                tabItem.setCustomView(R.layout.custom_tab_layout_text);
            }
            AppCompatTextView textView = tabItem.getCustomView().findViewById(android.R.id.text1);

            // Only the first tab starts bold, matching setCurrentItem(0) below; the selection
            // listener handles later changes.
            if(i == 0){
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else textView.setTypeface(Typeface.DEFAULT);

        }

        viewPager.setCurrentItem(0);
        setTabListListener();
    }

    /**
     * Keeps each tab title in step with its list size. The ViewModel comes from the activity, so
     * these observers watch the same lists the pages observe. They are bound to this fragment's
     * view lifecycle, so they stop when the view goes away.
     */
    private void setTabListListener() {

        Log.e("myparks", "set tab listener");

        BookmarkViewModel bookmarkViewModel = new ViewModelProvider(requireActivity()).get(BookmarkViewModel.class);
        bookmarkViewModel.get("favorite").observe(getViewLifecycleOwner(),
                (list) -> {
                    if(list != null) {
                        Log.e("favorite", "new size : " + list.size());
                        // The count is passed as a string into the format resource; for example, a
                        // favorite list of 4 parks formats favorite_nb_parks with "4". A null list
                        // leaves the title as it was.
                        tabLayout.getTabAt(0).setText(String.format(getString(R.string.favorite_nb_parks), String.valueOf(list.size())));
                    }
                });


        bookmarkViewModel.get("seen").observe(getViewLifecycleOwner(),
                (list) -> {
                    if(list != null) {
                        Log.e("seen", "new size : " + list.size());
                        tabLayout.getTabAt(1).setText(String.format(getString(R.string.seen_nb_parks), String.valueOf(list.size())));
                    }
                });


        bookmarkViewModel.get("tosee").observe(getViewLifecycleOwner(),
                (list) -> {
                    if(list != null){
                        Log.e("tosee", "new size : " + list.size());
                        tabLayout.getTabAt(2).setText(String.format(getString(R.string.to_see_nb_parks), String.valueOf(list.size())));
                    }
                });
    }
}
