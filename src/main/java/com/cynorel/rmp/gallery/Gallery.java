/*
 * Builds a standalone gallery view: it inflates the gallery layout, lays a RecyclerView out as
 * wrapping rows through Flexbox, and binds a GalleryAdapter to two new empty lists. The lists,
 * adapter and view are public, so an owner can append entries to dataset and localImages and
 * notify the adapter, which reads those same list objects.
 */
package com.cynorel.rmp.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

public class Gallery {

    public RecyclerView recyclerView;
    public GalleryAdapter adapter;
    public ViewGroup galleryLayout;
    public ArrayList<String> dataset, localImages;
    private GalleryAdapter.ItemSize itemSize;
    private Activity activity;

    public Gallery(Activity a, GalleryAdapter.ItemSize itemSize){
        activity = a;
        // Inflated with no parent, so the returned root is not attached anywhere until a caller
        // adds galleryLayout to a view.
        galleryLayout = (ViewGroup) LayoutInflater.from(a).inflate(R.layout.gallery_activity, null);
        this.itemSize = itemSize;
        setup();
    }

    private void setup(){


        recyclerView = galleryLayout.findViewById(R.id.gallery_recycler);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);

        recyclerView.setLayoutManager(layoutManager);

        dataset = new ArrayList<>();
        localImages = new ArrayList<>();
        adapter = new GalleryAdapter(activity, dataset, itemSize, localImages);


        adapter.setHasChange(false);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
