/*
 * Adapter for expandable items that collapses them through each item's own collapse call, both
 * when collapsing all other items and after an item is updated.
 */
package com.cynorel.rmp.adapter.basics;

import androidx.annotation.Nullable;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class RmpFlexibleAdapter<T extends RmpAbstractExpandableItem> extends FlexibleAdapter<T> {

    public RmpFlexibleAdapter(@Nullable List<T> items) {
        super(items);
    }

    public RmpFlexibleAdapter(@Nullable List<T> items, Object listeners) {
        super(items, listeners);
    }

    public RmpFlexibleAdapter(@Nullable List<T> items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }

    @Override
    public int collapseAll(int position) {
        for (int i = 0; i < this.getItemCount(); i++) {
            if (i != position) {
                this.getItem(i).collapse();
            }
        }

        return 0;
    }

    @Override
    public void updateItem(T item) {
        super.updateItem(item);
        // The collapse runs after the library update, so an updated item always ends up collapsed.
        item.collapse();
    }
}
