/*
 * View holder that shows or hides an optional bottom section with the id
 * holder_expanded_bottom_view. It keeps that state in expanded so that bind can reapply it when
 * the holder is reused.
 */
package com.cynorel.rmp.adapter.basics;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class RmpFlexibleViewHolder extends FlexibleViewHolder {
    protected View expandedBottomView;
    protected boolean expanded;

    public RmpFlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        expandedBottomView = itemView.findViewById(R.id.holder_expanded_bottom_view);

        // A new holder starts collapsed, with the bottom view hidden and the flag false.
        collapse();
    }

    /**
     * The item and context are ignored here, and only the stored flag is reapplied to the view.
     */
    public void bind(Object item, Context ctx) {
        if(expanded){
            expand();
        }else{
            collapse();
        }
    }

    public void collapse(){
        // A layout without the bottom view still works: only the flag changes.
        if(expandedBottomView != null){
            expandedBottomView.setVisibility(View.GONE);
        }
        expanded = false;
    }

    public void expand(){
        if(expandedBottomView != null){
            expandedBottomView.setVisibility(View.VISIBLE);
        }
        expanded = true;
    }

    public boolean isExpanded(){
        return expanded;
    }

    public View getExpandedBottomView() {
        return expandedBottomView;
    }
}
