/*
 * Binds one region row: the region name as text, the GPS button hidden, and the same map icon for
 * every region.
 */
package com.cynorel.rmp.adapter.marker;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;

import me.grantland.widget.AutofitTextView;

public class RegionListViewHolder extends RecyclerView.ViewHolder {
    private View view;
    private AutofitTextView nameTextView;
    private AppCompatImageView typeImageView;
    private ImageButton goToGpsButton;

    public RegionListViewHolder(View itemView) {
        super(itemView);
		view = itemView;
        nameTextView = itemView.findViewById(R.id.item_name);
        typeImageView = itemView.findViewById(R.id.item_type);
        goToGpsButton = itemView.findViewById(R.id.go_to_gps);
    }

   public void bind(String regionName, Context ctx) {
        nameTextView.setText(regionName);
		// Hidden on each bind because the shared row layout contains this button.
		goToGpsButton.setVisibility(View.GONE);
		// The ic_map drawable is looked up from resources on every bind and is the same for every
		// region.
		typeImageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_map));
	   
	   view.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
           }
       });
    }
}
