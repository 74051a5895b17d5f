/*
 * Icon generator for map clustering that draws each single marker with the bitmap descriptor its
 * MarkerModel supplies. Cluster icons fall through to the default generator, and setIconStyle only
 * passes the style on.
 */
package com.cynorel.rmp.models.map;

import android.content.Context;

import com.cynorel.rmp.models.markers.MarkerModel;
import com.google.android.gms.maps.model.BitmapDescriptor;

import net.sharewire.googlemapsclustering.DefaultIconGenerator;
import net.sharewire.googlemapsclustering.IconStyle;

public class CustomIconGenerator<T> extends DefaultIconGenerator<MarkerModel> {


    public CustomIconGenerator(Context context) {
        super(context);
    }

    @Override
    public void setIconStyle(IconStyle iconStyle) {
        super.setIconStyle(iconStyle);
    }

    @Override
    public BitmapDescriptor getClusterItemIcon(MarkerModel clusterItem) {
        // The descriptor is returned exactly as the item gives it.
        return clusterItem.getDrawable();
    }
}
