/*
 * Wraps a UserModel as a FlexibleAdapter item that inflates item_user, creates a UserViewHolder
 * for it and binds the model into that holder with the Context given at construction.
 */
package com.cynorel.rmp.adapter.user;

import android.content.Context;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpAbstractExpandableItem;
import com.cynorel.rmp.models.user.UserModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class UserFlexibleItem extends RmpAbstractExpandableItem<UserViewHolder> implements IFilterable<String> {
    private UserModel model;
    private Context ctx;

    public UserFlexibleItem(UserModel userModel, Context ctx) {
        this.model = userModel;
        this.ctx = ctx;
    }

    /**
     * Equality is that of the wrapped UserModel, so two items around equal models count as the
     * same item; a null model would throw here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UserFlexibleItem) {
            UserFlexibleItem inItem = (UserFlexibleItem) o;
            return this.model.equals(inItem.model);
        }
        return false;
    }

    @Override
    public UserViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new UserViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, UserViewHolder holder, int position, List<Object> payloads) {
        holder.bind(model, ctx);
        // Records the last holder bound in the inherited holder field.
        this.holder = holder;
    }

    public UserModel getModel() {
        return model;
    }

    /**
     * Accepts every constraint, so adapter filtering never removes this item.
     */
    @Override
    public boolean filter(String constraint) {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_user;
    }
}
