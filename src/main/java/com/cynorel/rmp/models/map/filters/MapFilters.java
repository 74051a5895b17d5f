/*
 * Base for the map filter panels. Subclasses call this getFilters first, then append alternating
 * key and value entries to the returned list and increment nbFiltersApplied. The count is reset to
 * zero on each call, so getNbFiltersApplied reflects only the last getFilters call. The other
 * hooks do nothing here, and isActive returns false.
 */
package com.cynorel.rmp.models.map.filters;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class MapFilters {

    protected int nbFiltersApplied;
    protected FilterListener filterListener;

    private View view;

    public MapFilters(
            View view,
            Context context,
            final FilterListener filterListener
    ) {
        this.view = view;
        this.filterListener = filterListener;
    }

    public ArrayList<Object> getFilters() {
        nbFiltersApplied = 0;
        return new ArrayList<Object>();
    }

    public int getNbFiltersApplied() {
        return nbFiltersApplied;
    }

    public void reset() {

    }

    public void show() {

    }

    public void hide() {

    }

    public boolean isActive() {
        return false;
    }

}
