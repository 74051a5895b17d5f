/*
 * Feeds a RecyclerView with PostListingModel rows. Each row is inflated from item_mypark and
 * filled by MyParkViewHolder.bind with the model, the hosting activity and the list name. The
 * adapter holds one list reference that getItemCount and onBindViewHolder read, and removeAll or
 * addAll swap that reference and redraw every row.
 */
package com.cynorel.rmp.ui.mypark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyParkAdapter extends RecyclerView.Adapter<MyParkViewHolder> {

    private List<PostListingModel> myParkArrayList;
    private AppCompatActivity mContext;
    private String listName;

    public MyParkAdapter(List<PostListingModel> myParks, AppCompatActivity context, String listName) {
        this.myParkArrayList = myParks;
        // Sorts the caller's list in place by name, so the caller sees the new order too. Lists
        // passed later through addAll keep their given order.
        Collections.sort(myParks, new PostListingModelComparator());
        this.mContext = context;
        this.listName = listName;
    }

    @Override
    public MyParkViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_mypark, parent, false);
        return new MyParkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyParkViewHolder myParkHolder, int position) {
        myParkHolder.bind(myParkArrayList.get(position), mContext, this.listName);
    }

    @Override
    public int getItemCount() {
        return myParkArrayList.size();
    }

    public void removeAll(){
        this.myParkArrayList = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public void addAll(List<PostListingModel> postListingModels){
        // Stores the given list itself, not a copy, so later changes to it show up after the next
        // redraw.
        this.myParkArrayList = postListingModels;
        this.notifyDataSetChanged();
    }

}
