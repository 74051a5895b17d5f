/*
 * Holds one saved-park row and wires its actions. The name label and type icon come from the
 * model, a tap opens PostDetailsActivity, a long press opens MyParksBottomSheet for that park and
 * list, and the GPS button starts a navigation intent to the park's coordinates.
 */
package com.cynorel.rmp.ui.mypark;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.utils.AppUtils;

import me.grantland.widget.AutofitTextView;

public class MyParkViewHolder extends RecyclerView.ViewHolder {

    private AutofitTextView nameTextView;
    private AppCompatImageView typeImageView;
    private ImageButton goToGpsButton;
    private View view;

    public MyParkViewHolder(View itemView) {
        super(itemView);

        // view and itemView are the same row view; bind uses one for the long press and the other
        // for the tap.
        this.view = itemView;
        this.nameTextView = itemView.findViewById(R.id.item_name);
        this.typeImageView = itemView.findViewById(R.id.item_type);
        this.goToGpsButton = itemView.findViewById(R.id.go_to_gps);
    }

    /**
     * Called each time the row is bound, so the listeners are replaced every time and capture the
     * park currently shown in this recycled row.
     */
    public void bind(final PostListingModel myPark, final AppCompatActivity activity, final String listName){

        this.nameTextView.setText(myPark.getName());

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MyParksBottomSheet myParksBottomSheet = new MyParksBottomSheet(myPark, listName);
                myParksBottomSheet.show(activity.getSupportFragmentManager(), myParksBottomSheet.getTag());
                // Returning true consumes the long press, so the tap listener does not also open
                // the details screen.
                return true;
            }
        });

        this.typeImageView.setImageDrawable(myPark.getListingDrawable(activity));

        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent detailIntent = new Intent(activity, PostDetailsActivity.class);
                // The park is identified to the details screen only by its id, carried under the
                // EXTRA_UID key.
                detailIntent.putExtra(Intent.EXTRA_UID, myPark.getId());
                activity.startActivity(detailIntent);
            }
        });

        this.goToGpsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The intent is built from the park's latitude and longitude alone.
                Intent navIntent = AppUtils.getNavigationIntent(myPark.getLatitude(), myPark.getLongitude());
                activity.startActivity(navIntent);
            }
        });
    }
}
