/*
 * Gives the map manager its shop behaviour: shop filters, singular and plural names, the "shops"
 * listing type and position 2. A class-wide static list lets setStaticMarkers keep the current
 * markers and loadMarkersFromStatic bring them back into a manager, in that order.
 */
package com.cynorel.rmp.models.map.manager;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.map.filters.FilterListener;
import com.cynorel.rmp.models.map.filters.ShopsMapFilters;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.utils.Log;
import com.tomandrieu.utilities.SeeykoListeners;

import java.util.List;

public class ShopsMapManager extends MapManager {
    private static final String TAG = "ShopsMapManager";
    private static final int POS = 2;


    public static final String CASE27_LISTING_TYPE_SHOP = "shops";


    public ShopsMapManager(Context context, View v,FilterListener filterListener, SeeykoListeners.SimpleCallbackListener markersListener) {
        super(context, v, filterListener, markersListener);
        // Overwrites the base placeholder filters, so filter() uses shop filter values.
        filters = new ShopsMapFilters(v.findViewById(R.id.filters_layout), context, filterListener);
    }

    @Override
    public String getNamePlural() {
        return mContext.getResources().getString(R.string.shops);
    }

    @Override
    public String getName() {
        return mContext.getResources().getString(R.string.shop);
    }

    @Override
    public void setStaticMarkers() {
        Log.e("set static", "size: "+getAllMarkers().size());
        // Keeps a reference to the live list, not a copy.
        allMarkers = getAllMarkers();
    }

    @Override
    public List<MarkerModel> loadMarkersFromStatic() {
        // allMarkers starts null, so calling this before setStaticMarkers throws
        // NullPointerException.
        Log.e("load from static", "size: "+getStaticMarkers().size());
        markers = getStaticMarkers();
        return markers;
    }

    /**
     * Hides the base getStaticMarkers and is separate from the event and spot lists.
     */
    private static List<MarkerModel> allMarkers;
    public static List<MarkerModel> getStaticMarkers() {
        return allMarkers;
    }

    @Override
    public String getListingType() {
        return CASE27_LISTING_TYPE_SHOP;
    }

    @Override
    public int getPosition() {
        return POS;
    }


}
