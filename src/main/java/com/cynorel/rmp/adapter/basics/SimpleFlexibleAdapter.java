/*
 * Adapter for SimpleFlexibleItem rows that finds a row's index among the current items by
 * comparing RmpLogoNameModel ids, given either an id string or an RmpModelFlexibleItem.
 */
package com.cynorel.rmp.adapter.basics;

import androidx.annotation.Nullable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class SimpleFlexibleAdapter<F extends AbstractFlexibleItem<SimpleViewHolder>> extends FlexibleAdapter<SimpleFlexibleItem> {

    public SimpleFlexibleAdapter(@Nullable List<SimpleFlexibleItem> items) {
        super(items);
    }

    public SimpleFlexibleAdapter(@Nullable List<SimpleFlexibleItem> items, Object listeners) {
        super(items, listeners);
    }

    public SimpleFlexibleAdapter(@Nullable List<SimpleFlexibleItem> items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }

    /**
     * Returns the first matching index, or -1 when no current item has that id.
     */
    public int getPositionOf(final String uid) {
        for (int i = 0; i < getCurrentItems().size(); i++) {
            if (getCurrentItems().get(i).getModel().getId().equals(uid))
                return i;
        }
        return -1;
    }

    /**
     * Takes an item of the RmpModel adapter's type and matches on its model id alone. This lets a
     * SimpleFlexibleItem be located from an RmpModelFlexibleItem, and it returns -1 when nothing
     * matches.
     */
    public int getPositionOf(final RmpModelFlexibleItem friendFlexibleItem) {
        for (int i = 0; i < getCurrentItems().size(); i++) {
            if (getCurrentItems().get(i).getModel().getId().equals(friendFlexibleItem.getModel().getId()))
                return i;
        }
        return -1;
    }
}
