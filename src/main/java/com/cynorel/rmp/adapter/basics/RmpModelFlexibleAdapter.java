/*
 * Adapter for RmpModelFlexibleItem rows that finds a row's index among the current items by
 * comparing model ids, given either an id string or another item.
 */
package com.cynorel.rmp.adapter.basics;

import androidx.annotation.Nullable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class RmpModelFlexibleAdapter<F extends AbstractFlexibleItem<RmpModelViewHolder>> extends FlexibleAdapter<RmpModelFlexibleItem> {

    public RmpModelFlexibleAdapter(@Nullable List<RmpModelFlexibleItem> items) {
        super(items);
    }

    public RmpModelFlexibleAdapter(@Nullable List<RmpModelFlexibleItem> items, Object listeners) {
        super(items, listeners);
    }

    public RmpModelFlexibleAdapter(@Nullable List<RmpModelFlexibleItem> items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }

    /**
     * Scans getCurrentItems in order and returns the first index whose model id equals uid. It
     * returns -1 when nothing matches, including when the list is empty.
     */
    public int getPositionOf(final String uid) {
        for (int i = 0; i < getCurrentItems().size(); i++) {
            if (getCurrentItems().get(i).getModel().getId().equals(uid))
                return i;
        }
        return -1;
    }

    /**
     * Uses the same scan, but takes the id from the given item's model, so two distinct items that
     * share an id count as a match.
     */
    public int getPositionOf(final RmpModelFlexibleItem friendFlexibleItem) {
        for (int i = 0; i < getCurrentItems().size(); i++) {
            if (getCurrentItems().get(i).getModel().getId().equals(friendFlexibleItem.getModel().getId()))
                return i;
        }
        return -1;
    }
}
