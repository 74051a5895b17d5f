/*
 * Gives the map manager its event behaviour: event filters, singular and plural names, the
 * "events" listing type and position 1. setStaticMarkers parks the current markers in a class-wide
 * static list, and loadMarkersFromStatic restores them, so it must run after a store.
 */
package com.cynorel.rmp.models.map.manager;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.map.filters.EventsMapFilters;
import com.cynorel.rmp.models.map.filters.FilterListener;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.utils.Log;
import com.tomandrieu.utilities.SeeykoListeners;

import java.util.List;

public class EventsMapManager extends MapManager {
    private static final String TAG = "EventManager";
    private static final int POS = 1;

    public static final String CASE27_LISTING_TYPE_EVENT = "events";


    public EventsMapManager(Context context, View v, FilterListener filterListener, SeeykoListeners.SimpleCallbackListener markersListener){
        super(context, v, filterListener,markersListener);
        // Replaces the placeholder filters from the base constructor, so filter() reads event
        // filter values.
        filters = new EventsMapFilters(v.findViewById(R.id.filters_layout), context, filterListener);
    }

    @Override
    public String getName() {
        return mContext.getResources().getString(R.string.event);
    }

    @Override
    public String getNamePlural() {
        return mContext.getResources().getString(R.string.events);
    }

    @Override
    public void setStaticMarkers() {
        Log.e("set static", "size: "+getAllMarkers().size());
        // Stores the same list object, not a copy.
        allMarkers = getAllMarkers();
    }

    @Override
    public List<MarkerModel> loadMarkersFromStatic() {
        // Throws NullPointerException if nothing was stored yet, since allMarkers starts null.
        Log.e("load from static", "size: "+getStaticMarkers().size());
        markers = getStaticMarkers();
        return markers;
    }

    /**
     * Hides the base getStaticMarkers, which returns null, and is kept apart from the shop and
     * spot lists.
     */
    private static List<MarkerModel> allMarkers;
    public static List<MarkerModel> getStaticMarkers() {
        return allMarkers;
    }

    @Override
    public String getListingType() {
        return CASE27_LISTING_TYPE_EVENT;
    }

    @Override
    public int getPosition() {
        return POS;
    }
}
