/*
 * Wraps one SocialNetwork model and a Context as a list row. The adapter builds a
 * SocialNetworkViewHolder from the social_networks_item layout, and each bind hands the model and
 * the context to that holder. Row identity rests on the model alone, so two items wrapping equal
 * models count as the same row.
 */
package com.cynorel.rmp.adapter.links;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.links.SocialNetwork;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * social tab list item
 */
public class SocialNetworkFlexibleItem extends AbstractFlexibleItem<SocialNetworkViewHolder> implements IFilterable<String> {

	private SocialNetwork model;
	private Context ctx;
	
	public SocialNetworkFlexibleItem(SocialNetwork model, Context ctx) {
		this.model = model;
		this.ctx = ctx;
	}
	
	/**
	 * Only the model is compared and ctx is ignored, so equals and hashCode stay consistent as
	 * long as SocialNetwork's own pair does.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SocialNetworkFlexibleItem) {
			SocialNetworkFlexibleItem item = (SocialNetworkFlexibleItem) o;
			return model.equals(item.model);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return model.hashCode();
	}
	
	@Override
	public SocialNetworkViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
		return new SocialNetworkViewHolder(view, adapter);
	}
	
	/**
	 * Position and payloads are ignored, so every bind redraws the whole row from the model.
	 */
	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final SocialNetworkViewHolder holder, int position, List<Object> payloads) {
		holder.bind(model, ctx);
	}
	
	@Override
	public int getLayoutRes() {
		return R.layout.social_networks_item;
	}
	
	public SocialNetwork getModel() {
		return this.model;
	}
	
	/**
	 * Every item passes any constraint, so filtering keeps all rows.
	 */
	@Override
	public boolean filter(String constraint) {
		return true;
	}
}
