/*
 * Wraps FlexibleAdapter for any flexible item type. Its only logic of its own is the fast-scroll
 * bubble text, which labels the scrollable header and footer rows and shifts every other position
 * before handing it to the library.
 */
package com.cynorel.rmp.adapter.basics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class BaseAdapter<T extends AbstractFlexibleItem> extends FlexibleAdapter<T> {
    private static final String TAG = "BaseAdapter";

    public BaseAdapter(@Nullable List<T> items) {
        super(items);
    }

    /**
     * Passes true as the library's third constructor argument, the stable-ids flag.
     */
    public BaseAdapter(@Nullable List<T> items, Object listeners) {
        super(items, listeners, true);
    }

    @Override
    public void updateDataSet(List<T> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @NonNull
    @Override
    public String onCreateBubbleText(int position) {
        // Check if there are Scrollable Headers and Footers according to current position
        if (position<getScrollableHeaders().size()) {
            return "Top";
        }else if (position >= getItemCount() - getScrollableFooters().size()) {
            return "Bottom";
        }

        // Default case
        int realPosition = position - (getScrollableHeaders().size() + 1);
        return super.onCreateBubbleText(realPosition);
    }
}
