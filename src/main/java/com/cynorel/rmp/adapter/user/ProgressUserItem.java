/*
 * A list item that carries no data: it inflates R.layout.progress_user_item, wraps the view in a
 * plain FlexibleViewHolder and binds nothing to it.
 */
package com.cynorel.rmp.adapter.user;

import android.view.View;

import com.cynorel.rmp.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Loader row shown at the end of the community user list while the next page loads.
 */
public class ProgressUserItem extends AbstractFlexibleItem<ProgressUserItem.ProgressViewHolder> {

    @Override
    public boolean equals(Object o) {
        // Equality is identity, so two loader instances are never equal and the adapter treats
        // each one it holds as a separate item.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.progress_user_item;
    }

    @Override
    public ProgressViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProgressViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ProgressViewHolder holder, int position, List<Object> payloads) {
    }

    public static class ProgressViewHolder extends FlexibleViewHolder {
        ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
