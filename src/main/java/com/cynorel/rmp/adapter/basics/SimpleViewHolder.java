/*
 * Binds an RmpLogoNameModel to a text-only row: it sets the name and its gravity, logs the row's
 * selection state and resets the ripple background.
 */
package com.cynorel.rmp.adapter.basics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.adapter.RmpLogoNameModel;
import com.cynorel.rmp.utils.Log;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class SimpleViewHolder extends RmpFlexibleViewHolder {
    private AppCompatTextView itemNameTv;

    public SimpleViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        itemNameTv = view.findViewById(R.id.item_text);
    }

    /**
     * For RmpLogoNameModel arguments, this overload is chosen over the parent bind(Object,
     * Context), so the parent's expand or collapse step does not run here.
     */
    public void bind(RmpLogoNameModel model, Context ctx) {
        // This follows the same placeholder rule as RmpModelViewHolder. The no_result_found row is
        // centred, and other rows are centred vertically.
        if (model.getName().equals(ctx.getString(R.string.no_result_found))) {
            itemNameTv.setGravity(Gravity.CENTER);
        } else {
            itemNameTv.setGravity(Gravity.CENTER_VERTICAL);
        }
        itemNameTv.setText(model.getName());
        // The message includes whether the adapter reports the holder's current adapter position
        // as selected, and it goes through the app's Log.e.
        Log.e("SimpleViewHolder", model.getName() + " rebind, is selected ? " + mAdapter.isSelected(getAdapterPosition()));
        // Unlike RmpModelViewHolder, this reads the colours from ctx rather than from the item
        // view's context.
        final Drawable mRipple = DrawableUtils.getSelectableBackgroundCompat(ctx.getResources().getColor(R.color.transparent),
                ctx.getResources().getColor(R.color.grey), Color.WHITE);
        DrawableUtils.setBackgroundCompat(itemView, mRipple);
    }
}
