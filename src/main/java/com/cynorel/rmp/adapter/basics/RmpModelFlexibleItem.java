package com.cynorel.rmp.adapter.basics;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.RmpModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * A list row wrapping an RmpModel. Two items built on equal models count as equal.
 */
public class RmpModelFlexibleItem extends AbstractFlexibleItem<RmpModelViewHolder>
        implements IFilterable<String> {

    private RmpModel model;
    /**
     * The context is kept so bind can compare the name with a localised string and load the
     * picture.
     */
    private Context ctx;

    public RmpModelFlexibleItem(RmpModel model, Context ctx) {
        this.model = model;
        this.ctx = ctx;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RmpModelFlexibleItem) {
            RmpModelFlexibleItem inItem = (RmpModelFlexibleItem) o;
            // Equality is delegated entirely to the model; ctx plays no part.
            return this.model.equals(inItem.model);
        }
        return false;
    }

    /**
     * Returns the layout resource for this item.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.list_icon_text_item;
    }

    @Override
    public RmpModelViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new RmpModelViewHolder(view, adapter);
    }

    /**
     * Binds this item to the given holder.
     *
     * @param adapter  the adapter
     * @param holder   the holder where this item should bind it's data
     * @param position the current position
     * @param payloads the payloads
     * @see #createViewHolder(View, FlexibleAdapter)
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RmpModelViewHolder holder, int position, List<Object> payloads) {
        holder.bind(model, ctx);
    }

    public RmpModel getModel() {
        return model;
    }

    /**
     * Every item matches, whatever the constraint.
     *
     * @param constraint the filter constraint
     * @return always true
     */
    @Override
    public boolean filter(String constraint) {
        return true;
    }
}
