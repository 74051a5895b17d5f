/*
 * A pager adapter that shows one page per photo URL, loading each image with Glide and fading out
 * a progress overlay once the load succeeds or fails. instantiateItem builds a page and adds it to
 * the container, and destroyItem removes it. isViewFromObject matches a view to its page because
 * the page view itself is the key object. setPhotosUrl swaps the list, and because getItemPosition
 * returns POSITION_NONE, the pager rebuilds every page.
 */
package com.cynorel.rmp.ui.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.util.List;

public class PhotoPager extends PagerAdapter {

    private Context context;
    /**
     * Left null by the one-argument constructor, yet getCount and instantiateItem read it, so
     * setPhotosUrl must supply a list before the pager asks for pages.
     */
    private List<String> photosUrl;

    public PhotoPager(Context context) {
        this.context = context;
    }

    public PhotoPager(Context context, List<String> photosUrl) {
        this.context = context;
        this.photosUrl = photosUrl;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent; the page is attached to the container further down, before it
        // is returned.
        View layout = inflater.inflate(R.layout.image_pager_item, null);
        AppCompatImageView imageView = layout.findViewById(R.id.image);
        FrameLayout progressOverlay = layout.findViewById(R.id.progress_overlay);
        // The overlay fades in to full opacity over 200 ms while the image loads.
        SeeykoViewUtils.fadeView(progressOverlay, View.VISIBLE, 1f, 200);
        // fitCenter with override(960, 960) keeps the aspect ratio within a 960-pixel box, so a
        // 3840x2160 photo is decoded at about 960x540.
        GlideApp.with(this.context)
                .load(photosUrl.get(position))
                .apply(new RequestOptions()
                        .fitCenter()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(960, 960))
                .diskCacheStrategy(DiskCacheStrategy.ALL) // Make sure picture is cached
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
                        // Returning false lets Glide go on and handle the failure on the target as
                        // usual; the listener only hides the overlay.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
                        // Returning false lets Glide set the drawable into imageView; returning
                        // true would mean the listener had consumed it.
                        return false;
                    }
                })
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
        container.addView(layout);
        // Passes the whole list and this page's index, so the full popup can open on the tapped
        // photo.
        ImageUtils.setOnClickToFullPopup(this.context, photosUrl, imageView, position);
        // The layout itself is returned as the page key, which is what isViewFromObject compares
        // against.
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the layout that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.photosUrl.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so a new list shows its own photos.
        return POSITION_NONE;
    }

    public void setPhotosUrl(List<String> photosUrl) {
        this.photosUrl = photosUrl;
        // Makes the pager ask getItemPosition about each existing page, which drops them all so
        // that they are built again from the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }
}
