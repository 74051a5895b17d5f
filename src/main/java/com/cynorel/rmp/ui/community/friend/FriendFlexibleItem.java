/*
 * Represents one friend as a row in a FlexibleAdapter list, identified only by the friend id in
 * its FriendModel. Binding first shows a placeholder with the pseudo stored in the friend record.
 * It then fetches the friend's user document through UserHelper and fades in the real name and
 * picture. The fetched UserModel is cached in friendUserLoaded, which getUser prefers to a model
 * built from the friend record.
 */
package com.cynorel.rmp.ui.community.friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.user.FriendModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.user.UserHelper;
import com.cynorel.rmp.utils.GlideApp;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.tomandrieu.utilities.SeeykoViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.utils.DrawableUtils;

import java.util.List;

public class FriendFlexibleItem extends AbstractFlexibleItem<FriendsFlexibleViewHolder> {

    public FriendModel friendModel;
    /**
     * Null until a successful fetch in bindViewHolder, so getUser may still find it null.
     */
    public UserModel friendUserLoaded;

    public FriendFlexibleItem(FriendModel friendModel) {
        this.friendModel = friendModel;
    }

    /**
     * Two items are equal when their friend ids match, whatever their other fields; hashCode uses
     * the same id, so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FriendFlexibleItem) {
            FriendFlexibleItem inItem = (FriendFlexibleItem) o;
            return this.friendModel.getFriendId().equals(inItem.friendModel.getFriendId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return friendModel.getFriendId().hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_friend;
    }

    @Override
    public FriendsFlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new FriendsFlexibleViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FriendsFlexibleViewHolder holder, final int position, List<Object> payloads) {
        // The placeholder stays visible until the user document arrives. Only success is handled,
        // so if the fetch fails, the user is missing or the holder now shows another item, the
        // placeholder stays.
        holder.layoutData.setVisibility(View.GONE);
        holder.placeHolder.setVisibility(View.VISIBLE);
        UserHelper.getUser(friendModel.getFriendId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // The item is looked up at the holder's current position, so a holder recycled for
                // another friend compares a different id and the update is dropped.
                if (!documentSnapshot.exists() || !equals(adapter.getItem(holder.getAdapterPosition()))) return;
                SeeykoViewUtils.fadeView(holder.layoutData, View.VISIBLE, 1.0f,250);
                SeeykoViewUtils.fadeView(holder.placeHolder, View.GONE, 0.0f,250);
                friendUserLoaded = documentSnapshot.toObject(UserModel.class);
                GlideApp.with(holder.itemView.getContext())
                        .load(friendUserLoaded.getPictureUrl())
                        .placeholder(R.drawable.default_user_photo)
                        .error(R.drawable.default_user_photo)
                        .dontAnimate()
                        .into(holder.profilePic);
                holder.displayName.setText(friendUserLoaded.getName());
                if(adapter.isSelected(position))
                    adapter.addSelection(position);
            }
        });
        // Set at once from the stored pseudo, so the row has a name while the fetch is pending or
        // if it never succeeds.
        holder.placeHolderName.setText(friendModel.getFriendPseudo());
            Context context = holder.itemView.getContext();
            // The row background becomes a state-dependent drawable built from the transparent,
            // grey and white colors.
            Drawable selectable = DrawableUtils.getSelectableBackgroundCompat(
                    context.getResources().getColor(R.color.transparent),
                    context.getResources().getColor(R.color.grey),
                    Color.WHITE);
            DrawableUtils.setBackgroundCompat(holder.itemView, selectable);

    }

    public String getUserId(){
        return friendModel.getFriendId();
    }

    public UserModel getUser(){
        // Before a fetch succeeds, a UserModel is assembled from the friend record: pseudo as
        // name, friend id as id, stored avatar as picture URL.
        if (friendUserLoaded==null){
            return (UserModel) new UserModel().withName(friendModel.getFriendPseudo()).withId(friendModel.getFriendId()).withPictureUrl(friendModel.getFriendAvatar());
        }else{
            return friendUserLoaded;
        }
    }
}
