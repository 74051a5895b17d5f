// Stand-in for google-maps-clustering (net.sharewire, JitPack only, not served here): draws a cluster as a circle with its item count.
package net.sharewire.googlemapsclustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class DefaultIconGenerator<T extends ClusterItem> implements IconGenerator<T> {

    private IconStyle iconStyle;

    public DefaultIconGenerator(Context context) {
        iconStyle = new IconStyle.Builder(context).build();
    }

    public void setIconStyle(IconStyle iconStyle) {
        this.iconStyle = iconStyle;
    }

    @Override
    public BitmapDescriptor getClusterIcon(Cluster<T> cluster) {
        String text = String.valueOf(cluster.getItems().size());
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(iconStyle.getClusterTextColor());
        textPaint.setTextSize(iconStyle.getClusterTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int size = Math.round(Math.max(textPaint.measureText(text), iconStyle.getClusterTextSize()) * 2 + 2 * iconStyle.getClusterStrokeWidth());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(iconStyle.getClusterStrokeColor());
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(iconStyle.getClusterBackgroundColor());
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - iconStyle.getClusterStrokeWidth(), paint);
        canvas.drawText(text, size / 2f, size / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor getClusterItemIcon(T clusterItem) {
        return BitmapDescriptorFactory.defaultMarker();
    }
}
