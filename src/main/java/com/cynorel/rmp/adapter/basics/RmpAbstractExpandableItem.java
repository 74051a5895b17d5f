/*
 * Gives a flexible item expand and collapse calls that forward to the view holder stored in
 * holder. While holder is null, expand and collapse do nothing and isExpanded reports false.
 */
package com.cynorel.rmp.adapter.basics;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public abstract class RmpAbstractExpandableItem<VH extends RmpFlexibleViewHolder> extends AbstractFlexibleItem<VH> {

    protected VH holder;

    public void expand() {
        if (holder != null) {
            holder.expand();
        }
    }

    public void collapse() {
        if (holder != null) {
            holder.collapse();
        }
    }

    public boolean isExpanded() {
        return holder != null && holder.isExpanded();
    }

    public VH getHolder(){
        return holder;
    }
}
