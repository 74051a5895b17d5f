/*
 * Lists region names as plain strings in the same item_mypark row layout used for markers, binding
 * each row through RegionListViewHolder. setRegions swaps the list reference and redraws every
 * row. getItem reads from whichever list is current.
 */
package com.cynorel.rmp.adapter.marker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;

import java.util.ArrayList;

/**
 * region list adapter
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionListViewHolder> {
	
	/**
	 * Not copied, so the adapter reads the same list object the caller passed.
	 */
	private ArrayList<String> regionArrayList;
	private Context mContext;
	
	public RegionAdapter( ArrayList<String> regions, Context ctx) {
		this.regionArrayList = regions;
		mContext = ctx;
	}
	
	@NonNull
	@Override
	public RegionListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypark, parent, false);
		return new RegionListViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RegionListViewHolder holder, int position) {
		
		holder.bind(regionArrayList.get(position), mContext);
	}
	
	@Override
	public int getItemCount() {
		return regionArrayList.size();
	}
	
	/**
	 * A full notifyDataSetChanged follows, and positions taken before the swap no longer apply.
	 */
	public void setRegions(ArrayList<String> newRegions) {
		this.regionArrayList = newRegions;
		notifyDataSetChanged();
	}
	
	
	/**
	 * The position must be inside the current list, or IndexOutOfBoundsException is thrown.
	 */
	public String getItem(int position) {
		return regionArrayList.get(position);
	}
	
}
