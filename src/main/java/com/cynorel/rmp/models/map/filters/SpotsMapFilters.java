/*
 * Spot map filter with two checkbox groups: categories (indoor, outdoor, closed) and spot types
 * (skatepark, street, pumptrack). Every box starts a refilter through the listener after logging
 * an analytics event with its group, name and new state. getFilters appends a "categories" list
 * and a "type" list of the checked names, counting each unchecked box as one applied filter. reset
 * checks all six boxes, which removes all filtering, and isActive is true while any box is
 * unchecked. show and hide toggle a single container for the whole panel.
 */
package com.cynorel.rmp.models.map.filters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.cynorel.rmp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class SpotsMapFilters extends MapFilters implements CompoundButton.OnCheckedChangeListener {

    /**
     * A single container covers both groups, so show and hide affect them together.
     */
    private View typeView;

    private AppCompatCheckBox indoorCheckBox;
    private AppCompatCheckBox outdoorCheckBox;
    private AppCompatCheckBox closedCheckBox;

    private AppCompatCheckBox skateparkCheckbox;
    private AppCompatCheckBox streetCheckbox;
    private AppCompatCheckBox pumptrackCheckbox;

    public SpotsMapFilters(
            View view,
            Context context,
            final FilterListener filterListener
    ) {
        super(view, context, filterListener);
        typeView = view.findViewById(R.id.skatepark_filters_layout);

        indoorCheckBox = view.findViewById(R.id.filter_indoor);
        outdoorCheckBox = view.findViewById(R.id.filter_outdoor);
        closedCheckBox = view.findViewById(R.id.filter_closed);

        // Inside a lambda, onCheckedChanged resolves to this class's method, so unlike the
        // anonymous listeners elsewhere it needs no qualified this.
        indoorCheckBox.setOnCheckedChangeListener(
                (button, checked) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Indoor", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_spots_category_Indoor", bundle);
                    onCheckedChanged(button, checked);
                }
        );

        outdoorCheckBox.setOnCheckedChangeListener(
                (button, checked) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Outdoor", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_spots_category_Outdoor", bundle);
                    onCheckedChanged(button, checked);
                }
        );

        closedCheckBox.setOnCheckedChangeListener(
                (button, checked) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Closed", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_spots_category_Closed", bundle);
                    onCheckedChanged(button, checked);
                }
        );

        // The type boxes are looked up here, so the constructor must finish before getFilters,
        // reset or isActive touch them.
        skateparkCheckbox = view.findViewById(R.id.filter_spot_type_skatepark);
        streetCheckbox = view.findViewById(R.id.filter_spot_type_street);
        pumptrackCheckbox = view.findViewById(R.id.filter_spot_type_pumptrack);

        skateparkCheckbox.setOnCheckedChangeListener(
                (button, checked) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Skatepark", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_spots_spotType_Skatepark", bundle);
                    onCheckedChanged(button, checked);
                }
        );

        streetCheckbox.setOnCheckedChangeListener(
                (button, checked) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Street", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_spots_spotType_Street", bundle);
                    onCheckedChanged(button, checked);
                }
        );

        pumptrackCheckbox.setOnCheckedChangeListener(
                (button, checked) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Pumptrack", checked);
                    FirebaseAnalytics.getInstance(context).logEvent("filter_spots_spotType_Pumptrack", bundle);
                    onCheckedChanged(button, checked);
                }
        );
    }

    /**
     * The base call zeroes the count first. For example, with closed and pumptrack unchecked the
     * result is ["categories", ["Indoor", "Outdoor"], "type", ["Street", "Skatepark"]] and the
     * count is 2.
     */
    public ArrayList<Object> getFilters() {
        ArrayList<Object> filters = super.getFilters();
        ArrayList<String> categories = new ArrayList<>();
        ArrayList<String> types;

        if (indoorCheckBox.isChecked()) {
            categories.add("Indoor");
        }
        else {
            nbFiltersApplied++;
        }
        if (outdoorCheckBox.isChecked()) {
            categories.add("Outdoor");
        }
        else {
            nbFiltersApplied++;
        }
        if (closedCheckBox.isChecked()) {
            categories.add("Closed");
        }
        else {
            nbFiltersApplied++;
        }

        // The key is added after its list is built, but before the list in the output, so keys and
        // values still alternate.
        filters.add("categories");
        filters.add(categories);

        // Spot type
        types = new ArrayList<>();
        if (streetCheckbox.isChecked()) {
            types.add("Street");
        }
        else {
            nbFiltersApplied++;
        }
        if (skateparkCheckbox.isChecked()) {
            types.add("Skatepark");
        }
        else {
            nbFiltersApplied++;
        }
        if (pumptrackCheckbox.isChecked()) {
            types.add("Pumptrack");
        }
        else {
            nbFiltersApplied++;
        }
        filters.add("type");
        filters.add(types);
        return filters;
    }

    /**
     * Shared by all six boxes; which box changed, and its state, are not used.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        filterListener.filter();
    }

    /**
     * Each box that flips from unchecked fires its listener, so a reset can log and refilter up to
     * six times, once per changed box.
     */
    public void reset() {
        indoorCheckBox.setChecked(true);
        outdoorCheckBox.setChecked(true);
        closedCheckBox.setChecked(true);

        skateparkCheckbox.setChecked(true);
        streetCheckbox.setChecked(true);
        pumptrackCheckbox.setChecked(true);
    }

    public void show() {
        super.show();
        typeView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        super.hide();
        typeView.setVisibility(View.GONE);
    }

    /**
     * Either group having an unchecked box makes the panel active, which matches a non-zero count
     * after getFilters.
     */
    public boolean isActive() {
        boolean active = super.isActive();

        if (!indoorCheckBox.isChecked() || !outdoorCheckBox.isChecked() || !closedCheckBox.isChecked()) {
            active = true;
        }
        if (!skateparkCheckbox.isChecked() || !streetCheckbox.isChecked() || !pumptrackCheckbox.isChecked()) {
            active = true;
        }

        return active;
    }

}
