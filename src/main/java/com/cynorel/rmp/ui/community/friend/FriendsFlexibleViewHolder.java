/*
 * Holds the views of one friend row for FlexibleAdapter. The profile picture, display name and
 * data layout are filled once the user loads; the placeholder and its name show meanwhile.
 */
package com.cynorel.rmp.ui.community.friend;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class FriendsFlexibleViewHolder extends FlexibleViewHolder{

    public CircularImageView profilePic;
    public AppCompatTextView displayName;
    public View layoutData;
    public View placeHolder;
    public AppCompatTextView placeHolderName;



    public FriendsFlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader){
        super(view, adapter, stickyHeader);
    }

    /**
     * Each view is looked up once by id in the inflated row, so FriendFlexibleItem can set them on
     * every bind without searching again.
     */
    public FriendsFlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.profilePic = view.findViewById(R.id.profile_pic);
        this.displayName = view.findViewById(R.id.display_name);
        this.layoutData = view.findViewById(R.id.layout_data);
        this.placeHolder = view.findViewById(R.id.placeholder);
        this.placeHolderName = view.findViewById(R.id.name_placeholder);

    }
}
