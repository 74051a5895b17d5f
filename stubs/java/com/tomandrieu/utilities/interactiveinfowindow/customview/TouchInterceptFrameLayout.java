// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities.interactiveinfowindow.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map's parent view; InfoWindowManager lays its info window over the map inside it. */
public class TouchInterceptFrameLayout extends FrameLayout {

    public TouchInterceptFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
