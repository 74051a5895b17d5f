/*
 * Binds an RmpModel to a row that has a name text and a circular picture. The name decides the
 * text gravity and the picture's visibility, Glide loads the picture URL, and each bind resets the
 * row's ripple background.
 */
package com.cynorel.rmp.adapter.basics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.RmpModel;
import com.cynorel.rmp.utils.GlideApp;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class RmpModelViewHolder extends RmpFlexibleViewHolder {
    private AppCompatTextView itemNameTv;
    private CircularImageView itemLogoView;

    public RmpModelViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        itemNameTv = view.findViewById(R.id.item_text);
        itemLogoView = view.findViewById(R.id.item_picture);
    }

    public void bind(RmpModel model, Context ctx) {
        // A name equal to the no_result_found string marks the placeholder row. Its text is
        // centred (Gravity.CENTER) and the picture is hidden. Other rows use
        // Gravity.CENTER_VERTICAL.
        if (model.getName().equals(ctx.getString(R.string.no_result_found))) {
            itemNameTv.setGravity(Gravity.CENTER);
            itemLogoView.setVisibility(View.GONE);
        } else {
            itemNameTv.setGravity(Gravity.CENTER_VERTICAL);
            itemLogoView.setVisibility(View.VISIBLE);
        }
        itemNameTv.setText(model.getName());
        // While loading, Glide shows the default photo, and on failure it shows the exclamation
        // icon. dontAnimate skips the transition when the image arrives.
        if (model.getPictureUrl() != null) {
            GlideApp.with(ctx)
                    .load(model.getPictureUrl())
                    .dontAnimate()
                    .placeholder(R.drawable.default_user_photo)
                    .error(R.drawable.ic_exclamation_mark_outline_black)
                    .into(itemLogoView);
        } else {
            // With no URL the picture is made INVISIBLE, so it keeps its layout space. This also
            // replaces the GONE set for the placeholder row, so a placeholder without a URL still
            // reserves the picture's width.
            itemLogoView.setVisibility(View.INVISIBLE);
        }


        // Colours are read from the item view's own context, not from ctx. The background drawable
        // is built from transparent, grey and white and is created again on every bind.
        Context context = itemView.getContext();
        final Drawable mRipple = DrawableUtils.getSelectableBackgroundCompat(context.getResources().getColor(R.color.transparent),
                context.getResources().getColor(R.color.grey), Color.WHITE);
        DrawableUtils.setBackgroundCompat(itemView, mRipple);
    }
}
