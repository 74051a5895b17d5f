/*
 * A FlexibleAdapter of FriendFlexibleItem rows that can find a row's position from a friend id.
 */
package com.cynorel.rmp.ui.community.friend;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class FriendsFlexibleAdapter<F extends AbstractFlexibleItem<FriendsFlexibleViewHolder>>
        extends FlexibleAdapter<FriendFlexibleItem> {


    public FriendsFlexibleAdapter(List<FriendFlexibleItem> items){
        super(items);
    }

    public FriendsFlexibleAdapter(List<FriendFlexibleItem> items, Object listeners) {
        super(items, listeners);
    }

    public FriendsFlexibleAdapter(List<FriendFlexibleItem> items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }


    /**
     * Scans getCurrentItems, the list now shown, comparing friend ids. Returns the first match, or
     * -1 when there is none, so positions refer to that list.
     */
    public int getPositionOf(String item) {
        for(int i = 0 ; i < getCurrentItems().size(); i++){
            if(getCurrentItems().get(i).getUserId().equals(item))
                return i;
        }
        return -1;
    }

    /**
     * Matches by friend id like the String overload, so another instance for the same friend is
     * also found.
     */
    public int getPositionOf(FriendFlexibleItem item) {
        for(int i = 0 ; i < getCurrentItems().size(); i++){
            if(getCurrentItems().get(i).getUserId().equals(item.getUserId()))
                return i;
        }
        return -1;
    }


}
