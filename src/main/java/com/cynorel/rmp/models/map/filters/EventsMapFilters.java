/*
 * Event map filter driven by a single switch that decides whether past events are shown. Each
 * toggle logs an analytics event carrying the new state and then asks the listener to refilter.
 * getFilters appends a "date" key and a lower bound in seconds, and show and hide toggle the event
 * panel. isActive reports true only while the switch is on.
 */
package com.cynorel.rmp.models.map.filters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cynorel.rmp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class EventsMapFilters extends MapFilters implements CompoundButton.OnCheckedChangeListener {

    private View event_filters_view;

    private Switch displayOldEvent;


    public EventsMapFilters(View view, Context context, final FilterListener filterListener) {
        super(view, context, filterListener);
        event_filters_view = view.findViewById(R.id.event_filters_layout);

        displayOldEvent = view.findViewById(R.id.filter_old_event);

        // The anonymous listener logs first and then delegates to the outer onCheckedChanged, so
        // the refilter path is shared.
        displayOldEvent.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("display", checked);
                        FirebaseAnalytics.getInstance(context).logEvent("filter_events_display_old_event", bundle);
                        EventsMapFilters.this.onCheckedChanged(view, checked);
                    }
                }
        );
    }

    public ArrayList<Object> getFilters() {
        ArrayList<Object> filters = super.getFilters();
        // The value after "date" is 0 when old events are shown, otherwise the current time in
        // whole seconds; for example 5,250 ms becomes 5. The base call has already reset the
        // count, so it ends at 1 or 0.
        filters.add("date");
        if (displayOldEvent.isChecked()) {
            filters.add(0L);
            nbFiltersApplied++;
        }
        else {
            filters.add(System.currentTimeMillis() / 1000);
        }
        return filters;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        filterListener.filter();
    }

    public void reset() {
        // Checked-change listeners fire only on an actual change, so resetting an active switch
        // logs once and refilters once, while resetting an inactive one does neither.
        displayOldEvent.setChecked(false);
    }

    public void show() {
        super.show();
        event_filters_view.setVisibility(View.VISIBLE);

    }

    public void hide() {
        super.hide();
        event_filters_view.setVisibility(View.GONE);
    }

    public boolean isActive() {
        boolean active = super.isActive();

        if (displayOldEvent.isChecked()) {
            active = true;
        }

        return active;
    }
}
