/*
 * Fills a social network row with the model's name and its vector icon, loaded through Glide. It
 * then gives the whole row a selectable background for click feedback.
 */
package com.cynorel.rmp.adapter.links;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleViewHolder;
import com.cynorel.rmp.models.links.SocialNetwork;
import com.cynorel.rmp.utils.GlideApp;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

public class SocialNetworkViewHolder extends RmpFlexibleViewHolder {

	private AppCompatTextView itemNameTv;
	private AppCompatImageView itemLogoView;
	
	public SocialNetworkViewHolder(View view, FlexibleAdapter adapter) {
		super(view, adapter);
		
		this.itemNameTv = view.findViewById(R.id.item_text);
		this.itemLogoView = view.findViewById(R.id.item_picture);
	}
	
	public void bind(SocialNetwork model, Context ctx) {
		
		itemNameTv.setText(model.getName());
		// This can be null, and then the logo is made INVISIBLE rather than GONE, which keeps its
		// space in the layout.
		VectorDrawableCompat iconDrawable = model.getIconDrawable(ctx);
		
		if (iconDrawable != null) {
			// Visibility is set again on each bind because a recycled holder may still be hidden
			// from an earlier model that had no icon.
			itemLogoView.setVisibility(View.VISIBLE);
			// Glide sets a drawable that is already built. The placeholder shows until it is set,
			// the error icon shows if loading fails, and dontAnimate skips the transition.
			GlideApp.with(ctx).load(iconDrawable).dontAnimate().placeholder(R.drawable.default_user_photo).error(R.drawable.ic_exclamation_mark_outline_black).into(itemLogoView);
		} else {
			itemLogoView.setVisibility(View.INVISIBLE);
		}
		
		// For animation on click :
		Context context = itemView.getContext();
		// A new background is built from transparent, grey and white on each bind and set on
		// itemView, so the whole row reacts to touch.
		Drawable background = DrawableUtils.getSelectableBackgroundCompat(
				context.getResources().getColor(R.color.transparent),
				context.getResources().getColor( R.color.grey),
				Color.WHITE );
		DrawableUtils.setBackgroundCompat(itemView, background);
	}
}
