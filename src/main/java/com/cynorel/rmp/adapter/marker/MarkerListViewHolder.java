/*
 * Binds one marker row: the title goes in an autofit text view, the GPS button is hidden, and the
 * icon comes from the marker's object.
 */
package com.cynorel.rmp.adapter.marker;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.markers.MarkerModel;

import me.grantland.widget.AutofitTextView;

public class MarkerListViewHolder extends RecyclerView.ViewHolder {
    private View view;
    private AutofitTextView nameTextView;
    private AppCompatImageView typeImageView;
    private ImageButton goToGpsButton;

    public MarkerListViewHolder(View itemView) {
        super(itemView);
		view = itemView;
        nameTextView = itemView.findViewById(R.id.item_name);
        typeImageView = itemView.findViewById(R.id.item_type);
        goToGpsButton = itemView.findViewById(R.id.go_to_gps);
    }

   public void bind(MarkerModel myMarker, Context ctx ) {
        nameTextView.setText(myMarker.getTitle());
		// Hidden on every bind because the shared item_mypark layout includes this button and
		// marker rows do not show it.
		goToGpsButton.setVisibility(View.GONE);
		// getObject() must be non-null here; that object supplies its list drawable for the given
		// Context.
		typeImageView.setImageDrawable(myMarker.getObject().getListingDrawable(ctx));
    }
}
