/*
 * Shop map filter with four sport checkboxes, where all checked means no filtering. Each toggle
 * logs an analytics event named after its sport, carrying the new state, then asks the listener to
 * refilter. getFilters appends the key "sports" and the list of checked sports, counting each
 * unchecked box as one applied filter. reset checks all four boxes, and isActive is true as soon
 * as any one is unchecked, which matches a non-zero count after getFilters. show and hide toggle
 * the shop panel.
 */
package com.cynorel.rmp.models.map.filters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cynorel.rmp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ShopsMapFilters extends MapFilters implements CompoundButton.OnCheckedChangeListener {

    /**
     * The container that show and hide make visible or gone.
     */
    private View shop_filters_view;

    private CheckBox rollerCheckBox;
    private CheckBox scooterCheckBox;
    private CheckBox bmxCheckBox;
    private CheckBox skateCheckBox;


    public ShopsMapFilters(View view, Context context, final FilterListener filterListener) {
        super(view, context, filterListener);

        this.shop_filters_view = view.findViewById(R.id.shop_filters_layout);

        rollerCheckBox = view.findViewById(R.id.filter_roller);
        scooterCheckBox = view.findViewById(R.id.filter_scooter);
        bmxCheckBox = view.findViewById(R.id.filter_bmx);
        skateCheckBox = view.findViewById(R.id.filter_skateboard);

        // Each of the four listeners logs under its own event name and key, then calls the shared
        // onCheckedChanged so refiltering stays in one place.
        rollerCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Inline", checked);
                        FirebaseAnalytics.getInstance(context).logEvent("filter_shops_sports_Inline", bundle);
                        ShopsMapFilters.this.onCheckedChanged(view, checked);
                    }
                }
        );

        scooterCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Scooter", checked);
                        FirebaseAnalytics.getInstance(context).logEvent("filter_shops_sports_Scooter", bundle);
                        ShopsMapFilters.this.onCheckedChanged(view, checked);
                    }
                }
        );

        bmxCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("BMX", checked);
                        FirebaseAnalytics.getInstance(context).logEvent("filter_shops_sports_BMX", bundle);
                        ShopsMapFilters.this.onCheckedChanged(view, checked);
                    }
                }
        );

        skateCheckBox.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Skateboard", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_shops_sports_Skateboard", bundle);
                    ShopsMapFilters.this.onCheckedChanged(view, checked);
                }
            }
        );
    }

    /**
     * The base call resets nbFiltersApplied to zero, so the count covers only this call. For
     * example, with skate and BMX unchecked the result is ["sports", ["Inline", "Scooter"]] and
     * the count is 2.
     */
    public ArrayList<Object> getFilters() {
        ArrayList<Object> filters = super.getFilters();
        ArrayList<String> sports;

        /* Filter sports */
        filters.add("sports");
        // Sports are added in the fixed order Skateboard, Inline, BMX, Scooter, whatever order the
        // boxes were clicked in; with all four unchecked the list is empty and the count is 4.
        sports = new ArrayList<String>();
        if (skateCheckBox.isChecked()) {
            sports.add("Skateboard");
        }
        else {
            nbFiltersApplied++;
        }
        if (rollerCheckBox.isChecked()) {
            sports.add("Inline");
        }
        else {
            nbFiltersApplied++;
        }
        if (bmxCheckBox.isChecked()) {
            sports.add("BMX");
        }
        else {
            nbFiltersApplied++;
        }
        if (scooterCheckBox.isChecked()) {
            sports.add("Scooter");
        }
        else {
            nbFiltersApplied++;
        }
        filters.add(sports);

        return filters;
    }

    /**
     * Shared by all four boxes; it ignores which box changed and its new state.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        filterListener.filter();
    }

    /**
     * Each setChecked fires its listener only when the box flips, so resetting from two unchecked
     * boxes logs twice and refilters twice, and resetting when all are checked does nothing.
     */
    public void reset() {
        skateCheckBox.setChecked(true);
        rollerCheckBox.setChecked(true);
        scooterCheckBox.setChecked(true);
        bmxCheckBox.setChecked(true);
    }

    public void show() {
        super.show();
        shop_filters_view.setVisibility(View.VISIBLE);

    }

    public void hide() {
        super.hide();
        shop_filters_view.setVisibility(View.GONE);
    }

    /**
     * True if any of the four boxes is unchecked.
     */
    public boolean isActive() {
        boolean active = super.isActive();

        if (!skateCheckBox.isChecked() || !bmxCheckBox.isChecked() || !scooterCheckBox.isChecked() || !rollerCheckBox.isChecked()) {
            active = true;
        }

        return active;
    }
}
