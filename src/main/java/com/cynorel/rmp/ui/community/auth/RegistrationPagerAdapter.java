/*
 * Keeps a pager's fragments in a list, in the order addView receives them, and hands them out by
 * position.
 */
package com.cynorel.rmp.ui.community.auth;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of RmpAuthActivity (login, register, forgotten password), in the order they are added.
 */
public class RegistrationPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public RegistrationPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void addView(Fragment fragment) {
        fragments.add(fragment);
        // Tells the pager the count changed so the added page appears; without it the pager keeps
        // using the old count.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
