/*
 * Holds SocialNetworkFlexibleItem rows in a FlexibleAdapter and finds a row's position from its
 * model key. The constructors pass straight to the library. Both lookups scan getCurrentItems() in
 * order and return the first match, or -1.
 */
package com.cynorel.rmp.adapter.links;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

/**
 * social tab adapter
 */
public class SocialNetworkAdapter<F extends AbstractFlexibleItem<SocialNetworkViewHolder>>
		extends FlexibleAdapter<SocialNetworkFlexibleItem> {

	
	public SocialNetworkAdapter(List<SocialNetworkFlexibleItem> items) {
		super(items);
	}
	
	public SocialNetworkAdapter(List<SocialNetworkFlexibleItem> items, Object listeners) {
		super(items, listeners);
	}
	
	public SocialNetworkAdapter(List<SocialNetworkFlexibleItem> items, Object listeners, boolean stableIds) {
		super(items, listeners, stableIds);
	}
	
	/**
	 * The match ignores case, so "Abc" finds a key stored as "aBC". It searches only the items
	 * shown now; uid and every key must be non-null.
	 */
	public int getPositionOf(String uid) {
		for (int i = 0; i < getCurrentItems().size(); i++) {
			if (getCurrentItems().get(i).getModel().getKey().toLowerCase().equals(uid.toLowerCase()) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Keys are compared exactly and with case, so the given item may be a different instance from
	 * the stored one.
	 */
	public int getPositionOf(SocialNetworkFlexibleItem friendFlexibleItem) {
		for (int i = 0; i < getCurrentItems().size(); i++) {
			if (getCurrentItems().get(i).getModel().getKey().equals(friendFlexibleItem.getModel().getKey()) ) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public SocialNetworkFlexibleItem getItem(int position) {
		return super.getItem(position);
	}
	
}
