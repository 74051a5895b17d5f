package com.cynorel.rmp.models.links;

import android.content.Context;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A social network a listing can link to, as the API lists them. key identifies it (it becomes
 * NetworkUrl.network); name is shown.
 */
public class SocialNetwork {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("name")
    @Expose
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * The vector drawable "ic_<key>_simple", as listing details name network icons; null when the
     * app has none for this network.
     */
    public VectorDrawableCompat getIconDrawable(Context context) {
        int id = context.getResources().getIdentifier("ic_" + key.toLowerCase() + "_simple", "drawable", context.getPackageName());
        return id != 0 ? VectorDrawableCompat.create(context.getResources(), id, context.getTheme()) : null;
    }

    /**
     * Networks are equal when their keys are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SocialNetwork && key != null && key.equals(((SocialNetwork) o).key);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
