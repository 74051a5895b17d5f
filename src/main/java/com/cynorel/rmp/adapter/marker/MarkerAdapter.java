/*
 * Shows MarkerModel entries in a RecyclerView, using the item_mypark layout and binding each row
 * through MarkerListViewHolder with the stored Context. filterList swaps in another list and
 * redraws every row. After a swap, positions and getItem refer to that new list.
 */
package com.cynorel.rmp.adapter.marker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.markers.MarkerModel;

import java.util.ArrayList;

/**
 * marker list adapter
 */
public class MarkerAdapter extends RecyclerView.Adapter<MarkerListViewHolder> {
	
	/**
	 * Assigned as given, not copied, so the adapter reads the caller's list object.
	 */
	private ArrayList<MarkerModel> markerArrayList;
	private Context mContext;
	
	public MarkerAdapter( ArrayList<MarkerModel> markers, Context ctx) {
		this.markerArrayList = markers;
		mContext = ctx;
	}
	
	@NonNull
	@Override
	public MarkerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mypark, parent, false);
		return new MarkerListViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull MarkerListViewHolder holder, int position) {
		
		holder.bind(markerArrayList.get(position), mContext);
	}
	
	@Override
	public int getItemCount() {
		return markerArrayList.size();
	}
	
	/**
	 * The whole list is replaced and notifyDataSetChanged redraws all rows without per-item
	 * animation; an empty list shows no rows.
	 */
	public void filterList(ArrayList<MarkerModel> filteredList) {
		markerArrayList = filteredList;
		notifyDataSetChanged();
	}
	
	/**
	 * A position outside the current list throws IndexOutOfBoundsException.
	 */
	public MarkerModel getItem(int position) {
		return markerArrayList.get(position);
	}

}
