/*
 * Gives the map manager its spot behaviour: spot filters, singular and plural names, the "spot"
 * listing type and position 0. setStaticMarkers copies the reference of the current markers into a
 * static list shared by all spot managers, and loadMarkersFromStatic makes an instance use that
 * list again, so the store must come first. Unlike the event and shop managers, this class also
 * has a static factory and a public static list.
 */
package com.cynorel.rmp.models.map.manager;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.map.filters.FilterListener;
import com.cynorel.rmp.models.map.filters.SpotsMapFilters;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.firestore.ListenerRegistration;
import com.tomandrieu.utilities.SeeykoListeners;

import java.util.List;

public class SpotsMapManager extends MapManager {
    private static final String TAG = "SkateparkManager";

    public static final String CASE27_LISTING_TYPE_SPOT = "spot";

    private static final int POS = 0;

    private ListenerRegistration markersListeners;

    /**
     * Returns a new manager on each call and leaves the shared base instance field alone.
     */
    public static SpotsMapManager newInstance(Context context, View v,FilterListener filterListener, SeeykoListeners.SimpleCallbackListener markersListener) {
        return new SpotsMapManager(context, v, filterListener, markersListener);
    }

    public SpotsMapManager(Context context, View v, FilterListener filterListener, SeeykoListeners.SimpleCallbackListener markersListener) {
        super(context,v,filterListener,markersListener);
        // Overwrites the base placeholder filters, so filter() uses spot filter values.
        filters = new SpotsMapFilters(v.findViewById(R.id.filters_layout), context, filterListener);
    }

    @Override
    public String getNamePlural() {
        return mContext.getResources().getString(R.string.spots);
    }

    @Override
    public String getName() {
        return mContext.getResources().getString(R.string.spot);
    }

    @Override
    public void setStaticMarkers() {
        Log.e("set static", "size: "+getAllMarkers().size());
        // Shares the list object itself, so later edits through either reference appear in both.
        allMarkers = getAllMarkers();
    }

    @Override
    public List<MarkerModel> loadMarkersFromStatic() {
        // Throws NullPointerException if no markers were stored yet, since allMarkers starts null.
        Log.e("load from static", "size: "+getStaticMarkers().size());
        markers = getStaticMarkers();
        return markers;
    }

    /**
     * Public, so other code can also set this list directly; it hides the base getStaticMarkers
     * result of null.
     */
    public static List<MarkerModel> allMarkers;

    public static List<MarkerModel> getStaticMarkers() { return allMarkers; }

    @Override
    public String getListingType() {
        return CASE27_LISTING_TYPE_SPOT;
    }

    @Override
    public int getPosition() {
        return POS;
    }

}
