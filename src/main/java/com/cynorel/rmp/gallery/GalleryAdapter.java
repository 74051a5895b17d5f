/*
 * Shows gallery entries, each a string handed to Glide, as cards in a RecyclerView. Entries
 * without "http" count as local: they get a remove button, and removeAt deletes them from the
 * dataset and from the local image list shared with the owner. Each bind records its holder in
 * mBoundViewHolders and re-registers full-screen popups over the image views recorded so far;
 * getBytes reads image data back from those holders. removeAt raises hasChange, and the owner can
 * set it either way.
 */
package com.cynorel.rmp.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tomandrieu.utilities.ImageUtils;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {


    /**
     * The context given to this adapter.
     */
    private Context mContext;
    /**
     * The same list object the owner appends to, so getItemCount and binds see its additions once
     * the adapter is notified.
     */
    public ArrayList<String> mDataset;
    /**
     * The holder last bound at each position. getBytes indexes it by position.
     */
    public ArrayList<ViewHolder> mBoundViewHolders = new ArrayList<>();
    /**
     * Set true by removeAt; the owner sets it either way through setHasChange.
     */
    private boolean hasChange;
    private ItemSize itemSize;
    /**
     * Local subset of mDataset that removeAt also edits; it stays null when the adapter is built
     * with the two-argument constructor.
     */
    private ArrayList<String> mLocalImages;


    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView mImageViewContentPic;
        public ProgressBar progressBar;
        public FloatingActionButton imgViewRemoveIcon;
        public CardView cardView;

        public ViewHolder(View v) {
            super(v);

            cardView = v.findViewById(R.id.gallery_item_image_cardview);
            mImageViewContentPic = v.findViewById(R.id.gallery_item_image);
            imgViewRemoveIcon = v.findViewById(R.id.gallery_remove_picture);
            progressBar = v.findViewById(R.id.progressBar);

            // The position is read at click time because earlier removals shift it. A holder
            // already being removed has none.
            imgViewRemoveIcon.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) removeAt(getAdapterPosition());
            });
            // Visible by default; onBindViewHolder hides it for remote entries.
            imgViewRemoveIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves itemSize and mLocalImages null, so binds skip card sizing.
     */
    public GalleryAdapter(Context c, ArrayList<String> myDataset) {
        mDataset = myDataset;
        mContext = c;
    }

        public GalleryAdapter(Context c, ArrayList<String> myDataset, ItemSize itemSize, ArrayList<String> myLocalImages) {
        mDataset = myDataset;
        mContext = c;
        this.itemSize = itemSize;
        mLocalImages = myLocalImages;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_gallery_item, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        // Shown until Glide reports success or failure; both listener methods hide it.
        holder.progressBar.setVisibility(View.VISIBLE);
        GlideApp.with(mContext)
                .load(mDataset.get(position))
                .dontAnimate()
                .error(R.drawable.default_banner)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still apply the error drawable to the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable on the view itself.
                        return false;
                    }
                })
                .apply(new RequestOptions()
                        .fitCenter()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(960, 960))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImageViewContentPic);

        // A plain substring test: any entry containing "http" anywhere counts as remote and gets
        // no remove button.
        if(!mDataset.get(position).contains("http")) {
            holder.imgViewRemoveIcon.setVisibility(View.VISIBLE);
        }else
            holder.imgViewRemoveIcon.setVisibility(View.GONE);

        if(itemSize!=null){

            ViewGroup.LayoutParams lp = holder.cardView.getLayoutParams();
            if(lp instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams flexboxLp = (FlexboxLayoutManager.LayoutParams) lp;

                // A basis of 1 asks Flexbox for the whole line width, so each card fills a row;
                // the height comes from itemSize, truncated to whole pixels, or -1 for
                // MATCH_PARENT.
                flexboxLp.setFlexBasisPercent(1);
                flexboxLp.setHeight((int) itemSize.getSize(mContext));
                holder.cardView.setLayoutParams(flexboxLp);
            }
        }


        // Replaces the holder recorded at this position, or appends when the list is shorter; with
        // three recorded holders, binding position 3 appends a fourth.
        if (position < mBoundViewHolders.size()) mBoundViewHolders.set(position, holder);
        else mBoundViewHolders.add(holder);

        // The popup gets every recorded image view in list order together with the whole dataset,
        // and this is redone on every bind.
        ArrayList<AppCompatImageView> viewList = new ArrayList<AppCompatImageView>();
        for (int i = 0; i < mBoundViewHolders.size(); i++) {
            viewList.add(mBoundViewHolders.get(i).mImageViewContentPic);
        }

        ImageUtils.setOnClickToFullPopup(mContext, mDataset, viewList);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    public boolean hasChange(){
        return hasChange;
    }

    /**
     * Index i is into mBoundViewHolders, which holds the holder last recorded for position i.
     */
    public byte[] getBytes(int i){
        return ImageUtils.getBytes(mBoundViewHolders.get(i).mImageViewContentPic);
    }

    /**
     * Remote entries are ignored. The removed string is also removed from localImages at its first
     * occurrence, and its holder leaves mBoundViewHolders. The range change makes later holders
     * rebind with their shifted positions.
     */
    public void removeAt(int position) {

        if(!mDataset.get(position).contains("http")) {
            hasChange = true;
            // remove(int) returns the string taken out of mDataset, and that string's first equal
            // entry is then removed from mLocalImages.
            mLocalImages.remove(mDataset.remove(position));
            if (position < mBoundViewHolders.size()) mBoundViewHolders.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mDataset.size());
        }
    }

    /**
     * Card heights for onBindViewHolder, resolved against a Context by getSize.
     */
    public enum ItemSize{
        DEFAULT,
        BIG,
        VERY_BIG,
        MATCH_PARENT;


        /**
         * Returns pixels from dimension resources, or the LayoutParams MATCH_PARENT value. The
         * WRAP_CONTENT value is only reached by a constant that has no case.
         */
        public float getSize(Context ctx){
            switch (this){
                case DEFAULT:
                    return ctx.getResources()
                            .getDimension(R.dimen.gallery_item_size);
                case BIG:
                    return ctx.getResources()
                            .getDimension(R.dimen.gallery_item_size_big);
                case VERY_BIG:
                    return ctx.getResources()
                            .getDimension(R.dimen.gallery_item_size_very_big);
                case MATCH_PARENT:
                    return ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }


}
