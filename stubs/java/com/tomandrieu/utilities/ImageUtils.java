// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Image encoding, marker icons and a full-screen picture viewer. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** Draws the drawable at its intrinsic size into a map marker icon. */
    public static BitmapDescriptor bitmapDescriptorFromVector(Drawable drawable) {
        return BitmapDescriptorFactory.fromBitmap(toBitmap(drawable));
    }

    /** @return the image shown by the view as Base64 JPEG, or null when it shows none. */
    public static String getStringImage(ImageView imageView) {
        byte[] bytes = getBytes(imageView);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /** @return the bitmap as Base64 JPEG. */
    public static String getStringImage(Bitmap bitmap) {
        return Base64.encodeToString(compress(bitmap), Base64.DEFAULT);
    }

    /** @return the image shown by the view as JPEG bytes, or null when it shows none. */
    public static byte[] getBytes(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable == null ? null : compress(toBitmap(drawable));
    }

    /** A tap on the view opens the full-screen viewer on {@code urls}, at {@code position}. */
    public static void setOnClickToFullPopup(Context context, List<String> urls, ImageView imageView, int position) {
        imageView.setOnClickListener(v -> showFullPopup(context, urls, position));
    }

    /** A tap on the i-th view opens the full-screen viewer on {@code urls}, at i. */
    public static void setOnClickToFullPopup(Context context, List<String> urls, ImageView[] imageViews) {
        for (int i = 0; i < imageViews.length; i++) {
            if (imageViews[i] != null) setOnClickToFullPopup(context, urls, imageViews[i], i);
        }
    }

    public static void setOnClickToFullPopup(Context context, List<String> urls, List<? extends ImageView> imageViews) {
        for (int i = 0; i < imageViews.size(); i++) {
            setOnClickToFullPopup(context, urls, imageViews.get(i), i);
        }
    }

    private static void showFullPopup(Context context, final List<String> urls, int position) {
        if (urls == null || urls.isEmpty()) return;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                AppCompatImageView image = new AppCompatImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> dialog.dismiss());
                Glide.with(container.getContext()).load(urls.get(index)).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.min(position, urls.size() - 1), false);
        dialog.setContentView(pager);
        dialog.show();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
