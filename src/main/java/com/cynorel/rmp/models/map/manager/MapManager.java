/*
 * Holds the map markers for one listing type and provides the searching, filtering and info-window
 * display that the event, shop and spot managers share. Subclasses supply names, listing type,
 * position and a filter panel, and replace the placeholder filters set here. The searches and
 * filter() copy matching markers into new lists and leave markers as it is, while addMarker edits
 * it in place. filter() reads its criteria from the current filters, and its output can be passed
 * on to getMarkersAround or the picture filters.
 */
package com.cynorel.rmp.models.map.manager;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.map.filters.FilterListener;
import com.cynorel.rmp.models.map.filters.MapFilters;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.ui.mypark.maps.RmpMarkerPopupFragment;
import com.cynorel.rmp.utils.Log;
import com.github.davidmoten.grumpy.core.Position;
import com.google.android.gms.maps.model.LatLng;
import com.tomandrieu.utilities.SeeykoListeners;
import com.tomandrieu.utilities.interactiveinfowindow.InfoWindow;
import com.tomandrieu.utilities.interactiveinfowindow.InfoWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class MapManager {
    private static final String TAG = "MapManager";

    protected static MapManager instance = null;

    protected MapFilters filters;
    protected List<MarkerModel> markers = new ArrayList<>();
    protected Context mContext;
    protected SeeykoListeners.SimpleCallbackListener markersListener;

    public abstract String getName();
    public abstract String getNamePlural();
    public abstract void setStaticMarkers();
    public abstract List<MarkerModel> loadMarkersFromStatic();
    public abstract String getListingType();
    public abstract int getPosition();


    protected InfoWindow infoWindow;
    protected View root;

    /**
     * Returns whatever instance holds, or null when it is unset; the arguments do not affect the
     * result and no manager is created here.
     */
    public static MapManager getInstance(Context c, View v, FilterListener fl, SeeykoListeners.SimpleCallbackListener markersListener) {
        if (instance == null) {
           return null;
        }
        return instance;
    }
    MapManager(Context c, View v, FilterListener fl, SeeykoListeners.SimpleCallbackListener markersListener){
        mContext = c;
        // Placeholder filters that report zero applied filters; each subclass constructor
        // overwrites this right after super returns.
        filters = new MapFilters(v.findViewById(R.id.filters_layout), c, fl) {
            @Override
            public int getNbFiltersApplied() {
                return 0;
            }
        };
        this.markersListener = markersListener;
    }

    /**
     * Builds a new popup fragment for the marker and anchors an info window at the marker's
     * position, with offsets from dimension resources truncated to whole pixels by the int cast.
     * The window manager then shows or hides it. The fragment is returned to the caller, and the
     * infoWindow field is set only through setInfoWindow.
     */
    public RmpMarkerPopupFragment toggleInfoWindow(MarkerModel markerModel, InfoWindowManager infoWindowManager, boolean animated, boolean moveCamera, SeeykoListeners.SimpleCallbackListener closeInfoCallback) {
        RmpMarkerPopupFragment fragment = RmpMarkerPopupFragment.newInstance(markerModel);
        // Set up the info window
        int xOffset = (int) mContext.getResources().getDimension(R.dimen.marker_offset_x);
        int yOffset = (int) mContext.getResources().getDimension(R.dimen.marker_offset_y);
        InfoWindow.MarkerSpecification markerSpecification = new InfoWindow.MarkerSpecification(xOffset,yOffset);
        InfoWindow ifw = new InfoWindow(markerModel.getPosition(), markerSpecification, fragment);
        infoWindowManager.toggle(ifw, animated, moveCamera);
        return fragment;
    }


    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    /**
     * Gives the singular for 0 or 1 and the plural from 2 up, e.g. getName(1) is singular and
     * getName(2) is plural.
     */
    public String getName(int listSize) {
        return listSize > 1 ? getNamePlural() : getName();
    }

    /**
     * Returns the live list rather than a copy, or a fresh empty list when markers is null.
     */
    public List<MarkerModel> getAllMarkers(){
        return markers == null ? new ArrayList<MarkerModel>() : markers;
    }


    /**
     * Static, so subclasses hide this method instead of overriding it, and a call through the
     * MapManager type always gets null.
     */
    public static List<MarkerModel> getStaticMarkers(){
        return null;
    }

    /**
     * Collects markers whose title contains the query or whose regions include searchType, then
     * sorts them by title. A null markers list gives an empty result.
     */
    public  List<MarkerModel> getSubList(String query, String searchType){
        List<MarkerModel> subMarkers = new ArrayList<>();
        if(markers != null) {
            for (int i = 0; i < markers.size(); i++){
                // The title match ignores case. The region match is an exact lookup of searchType.
                // Every marker needs a listing, or the region lookup throws.
                if (markers.get(i).getTitle().toLowerCase().contains(query.toLowerCase()) ||
                        markers.get(i).getObject().getRegions().contains(searchType)) {
                    subMarkers.add(markers.get(i));
                }
            }
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because uppercase
            // letters have lower codes.
            Collections.sort(subMarkers, new MarkerComparator());
        }
        return subMarkers;
    }



    /**
     * Keeps markers that have a region which, once trimmed, equals searchType exactly. searchType
     * itself is not trimmed, so the region " North " matches "North" but the search "North "
     * matches nothing. A marker is added once per matching region, so two matching regions add it
     * twice.
     */
    public  List<MarkerModel> getSubListForRegions(String searchType){
        Log.e(TAG, "searching for region : "+searchType+" in "+markers.size()+" markers");
        List<MarkerModel> subMarkers = new ArrayList<>();
        if(markers != null) {
            for (int i = 0; i < markers.size(); i++){
                PostListingModel pst = markers.get(i).getObject();
                // This block only writes log lines and does not change the result.
                if (pst.getId().equals("43819")) {
                    for (int j = 0; j < pst.getRegions().size(); j++) {
                        Log.e(TAG, "|" + searchType.replaceAll(" ","") + "| == |" + pst.getRegions().get(j) + "|" + searchType.trim().equals(pst.getRegions().get(j)));
                    }
                }
                for (int j = 0; j < pst.getRegions().size(); j++) {
                    if(pst.getRegions().get(j).trim().equals(searchType)) {
                        subMarkers.add(markers.get(i));
                    }
                }
            }
        }
        return subMarkers;
    }



    /**
     * Orders markers by title; a null title throws NullPointerException.
     */
    private class MarkerComparator implements Comparator<MarkerModel> {
        @Override
        public int compare(MarkerModel m1, MarkerModel m2) {
            return m1.getTitle().compareTo(m2.getTitle());
        }
    }

    /**
     * Filtering
     */

    public ArrayList<MarkerModel> filter(List<MarkerModel> allMarkers) {
        ArrayList<Object> args = filters.getFilters();
        return filter(allMarkers, args);
    }

    /**
     * Keeps a marker only if it passes every name/value pair, and the inner loop stops at the
     * first pair that fails. Throws IllegalArgumentException for an odd number of arguments or a
     * name that is not a String.
     */
    private ArrayList<MarkerModel> filter(List<MarkerModel> markers, ArrayList<Object> args) {
        Log.d(TAG, "markers before filter: "+markers.size());
        if (args.size() % 2 == 1) {
            throw new IllegalArgumentException("Missing value in call to filterList().  There must be an even number of arguments that alternate between field names and values");
        }
        ArrayList<MarkerModel> filteredMarkers = new ArrayList<>();
        ArrayList<Object> argList = new ArrayList<>();
        Collections.addAll(argList,args);
        if (!markers.isEmpty()) {
            for (int i = 0; i < markers.size(); i++) {
                MarkerModel markerModel = markers.get(i);
                boolean include = true;
                for (int j = 0; include && j < args.size(); j += 2) {
                    Object arg1 = args.get(j);
                    Object arg2 = args.get(j + 1);
                    if (!(arg1 instanceof String)) {
                        throw new IllegalArgumentException("Excepted field name but got " + arg1 + " in call to filter.  The arguments to filter should alternate between field names and values");
                    }
                    // List value: the marker passes if any item matches its field. A list field
                    // must contain the item, a map field must map it to true, and any other field
                    // must equal it. An empty list or a missing field fails the pair.
                    if (arg2 instanceof ArrayList) {
                        include = false;
                        for (Object item : (ArrayList<Object>) arg2) {
                            Object value = null;
                            if (markerModel.getObject() != null) {
                                value = markerModel.getObject().get((String) arg1);
                            }
                            if(value != null) {
                                if (value instanceof ArrayList) {
                                    if (((ArrayList) value).contains(item)) {
                                        include = true;
                                    }
                                } else if(value instanceof HashMap){
                                    HashMap<String, Boolean> map = (HashMap<String, Boolean>) value;
                                    if(map.get(item) != null && map.get(item).equals(true)){
                                        include = true;
                                    }
                                }  else if (markerModel.getObject().get((String) arg1).equals(item)) {
                                    include = true;
                                }
                            }
                        }
                    } else if (arg2 instanceof Long) {
                        long arg = (long) arg2;
                        Object value = null;
                        if (markerModel.getObject() != null) {
                            value = markerModel.getObject().get((String) arg1);
                        }
                        // A missing field skips the pair, and include is still true at this point,
                        // so the marker passes that pair.
                        if(value == null) {
                            continue;
                        }
                        if((Long) markerModel.getObject().get((String) arg1) >= arg) {
                            include = true;
                        } else{
                            include = false;
                        }
                    } else {
                        markerModel.getObject().get((String) arg1);
                        include = false;
                    }
                }
                if (include) {
                    filteredMarkers.add(markerModel);
                }
            }
        }
        Log.d(TAG, "markers after filer: "+filteredMarkers.size());
        return filteredMarkers;
    }



    /**
     * RADIUS FILTER : we filter on the map
     */

    public ArrayList<MarkerModel> getMarkersAround(LatLng origin, double radius, ArrayList<MarkerModel>... filteredMarkers){
        ArrayList<MarkerModel> markers = new ArrayList<>();
        Log.d("filter around", origin.toString()+" : "+radius+"km");
        if (!filteredMarkers[0].isEmpty()) {
            for (int i = 0; i < filteredMarkers[0].size(); i++) {
                MarkerModel markerModel = filteredMarkers[0].get(i);
                // This Position is the origin, rebuilt for each marker, and each marker's distance
                // is measured from it.
                Position markerPosition = new Position(origin.latitude, origin.longitude);
                if(markerPosition.getDistanceToKm(new Position(markerModel.getLatitude(), markerModel.getLongitude())) <= radius)
                {
                    markers.add(markerModel);
                }
            }
        }
        return markers;
    }



    /**
     * PHOTOS FILTER : we filter on the list
     */

    public ArrayList<MarkerModel> getMarkersWithPictures(ArrayList<MarkerModel> listMarkers){
        ArrayList<MarkerModel> markers = new ArrayList<>();
        for(MarkerModel m : listMarkers){
            if(m.getObject() instanceof PostListingModel && m.getObject().getGallery() != null && !m.getObject().getGallery().isEmpty()) {
                markers.add(m);
            }
        }
        return markers;
    }

    /**
     * Among markers with a listing, the complement of getMarkersWithPictures: the gallery is null
     * or empty.
     */
    public ArrayList<MarkerModel> getMarkersWithoutPictures(ArrayList<MarkerModel> listMarkers){
        ArrayList<MarkerModel> markers = new ArrayList<>();
        for(MarkerModel m : listMarkers){
            if(m.getObject() instanceof PostListingModel && (m.getObject().getGallery() == null || m.getObject().getGallery().isEmpty())) {
                markers.add(m);
            }
        }
        return markers;
    }

    public MapFilters getFilters() {
        return filters;
    }

    /**
     * Replaces an equal marker, found by indexOf and so by equals, or appends a new one. Returns
     * the replaced index, or -1 when the marker is appended. For example, a new marker added to
     * three is stored at index 3, but the method returns -1.
     */
    public int addMarker(MarkerModel markerModel){
        int index = markers.indexOf(markerModel);
        if(index > -1)
            markers.set(index, markerModel);
        else
            markers.add(markerModel);
        return index;
    }
}
