// Stand-in for google-maps-clustering (net.sharewire, JitPack only, not served here): colours and sizes of cluster icons.
package net.sharewire.googlemapsclustering;

import android.content.Context;
import android.graphics.Color;

public class IconStyle {

    private final int clusterBackgroundColor;
    private final int clusterTextColor;
    private final int clusterStrokeColor;
    private final int clusterStrokeWidth;
    private final int clusterTextSize;

    private IconStyle(Builder builder) {
        clusterBackgroundColor = builder.clusterBackgroundColor;
        clusterTextColor = builder.clusterTextColor;
        clusterStrokeColor = builder.clusterStrokeColor;
        clusterStrokeWidth = builder.clusterStrokeWidth;
        clusterTextSize = builder.clusterTextSize;
    }

    public int getClusterBackgroundColor() {
        return clusterBackgroundColor;
    }

    public int getClusterTextColor() {
        return clusterTextColor;
    }

    public int getClusterStrokeColor() {
        return clusterStrokeColor;
    }

    public int getClusterStrokeWidth() {
        return clusterStrokeWidth;
    }

    /** Text size in pixels. */
    public int getClusterTextSize() {
        return clusterTextSize;
    }

    public static class Builder {
        private int clusterBackgroundColor = Color.rgb(0x21, 0x96, 0xF3);
        private int clusterTextColor = Color.WHITE;
        private int clusterStrokeColor = Color.WHITE;
        private int clusterStrokeWidth;
        private final int clusterTextSize;

        public Builder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            clusterStrokeWidth = Math.round(1 * density);
            clusterTextSize = Math.round(16 * density);
        }

        public Builder setClusterBackgroundColor(int color) {
            clusterBackgroundColor = color;
            return this;
        }

        public Builder setClusterTextColor(int color) {
            clusterTextColor = color;
            return this;
        }

        public Builder setClusterStrokeColor(int color) {
            clusterStrokeColor = color;
            return this;
        }

        public Builder setClusterStrokeWidth(int width) {
            clusterStrokeWidth = width;
            return this;
        }

        public IconStyle build() {
            return new IconStyle(this);
        }
    }
}
