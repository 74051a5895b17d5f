package com.cynorel.rmp.adapter.basics;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.adapter.RmpLogoNameModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * A text-only row wrapping an RmpLogoNameModel. Two items built on equal models count as equal.
 */
public class SimpleFlexibleItem extends AbstractFlexibleItem<SimpleViewHolder>
        implements IFilterable<String> {

    private SimpleViewHolder holder;
    private RmpLogoNameModel model;
    private Context ctx;

    public SimpleFlexibleItem(RmpLogoNameModel model, Context ctx) {
        this.model = model;
        this.ctx = ctx;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SimpleFlexibleItem) {
            SimpleFlexibleItem inItem = (SimpleFlexibleItem) o;
            return this.model.equals(inItem.model);
        }
        return false;
    }

    /**
     * Returns the layout resource for this item.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.list_text_item;
    }

    @Override
    public SimpleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SimpleViewHolder(view, adapter);
    }

    /**
     * Binds this item to the given holder and keeps a reference to that holder.
     *
     * @param adapter  the adapter
     * @param holder   the holder where this item should bind it's data
     * @param position the current position
     * @param payloads the payloads
     * @see #createViewHolder(View, FlexibleAdapter)
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SimpleViewHolder holder, int position, List<Object> payloads) {
        holder.bind(model, ctx);
        // Only the holder from the latest bind is kept. RecyclerView can later bind that holder to
        // another item, after which it no longer shows this one.
        this.holder = holder;
    }

    public RmpLogoNameModel getModel() {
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
