package com.cynorel.rmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tomandrieu.utilities.PagingViewPager;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of the app shell (JOBS.md J1-J8). */
public class AppShellJobsTest extends AppTestCase {

    @Test
    public void j1OpenTheAppAndSwitchTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(activity);
        PagingViewPager pager = activity.findViewById(R.id.activity_main_view_pager);
        BottomNavigationView bar = activity.findViewById(R.id.activity_main_menu_layout);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.map), activity.getTitle().toString());

        int[] titles = {R.string.my_parks, R.string.sessions, R.string.community};
        for (int tab = 1; tab <= 3; tab++) {
            bar.setSelectedItemId(bar.getMenu().getItem(tab).getItemId());
            tapThroughGuidedTours(activity);
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(activity.getString(titles[tab - 1]), activity.getTitle().toString());
        }

        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(bar.getMenu().getItem(0).getItemId(), bar.getSelectedItemId());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
