// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities.interactiveinfowindow;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.tomandrieu.utilities.interactiveinfowindow.customview.TouchInterceptFrameLayout;

/**
 * Shows an InfoWindow's fragment over the map, above its position, and keeps it there while the
 * camera moves. The fragment goes into a container this manager adds to the map's parent view.
 */
public class InfoWindowManager {

    public enum Type {
        CLASSIC
    }

    /** The window shown, or null. */
    public InfoWindow currentWindow;
    /** The view holding the shown window's fragment, or null when none is shown. */
    public View currentContainer;

    private final FragmentManager fragmentManager;
    private FrameLayout container;
    private GoogleMap map;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;

    public InfoWindowManager(FragmentManager fragmentManager, Type type) {
        this.fragmentManager = fragmentManager;
    }

    public void onParentViewCreated(TouchInterceptFrameLayout parent, Bundle savedInstanceState) {
        container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        container.setVisibility(View.INVISIBLE);
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updatePosition());
        parent.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void onMapReady(GoogleMap map) {
        this.map = map;
        map.setOnCameraMoveListener(this::updatePosition);
        map.setOnCameraIdleListener(() -> {
            updatePosition();
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    /** The map's camera-idle events are forwarded to this listener. */
    public void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public boolean isOpen() {
        return currentWindow != null && container != null && container.getVisibility() == View.VISIBLE;
    }

    /** Hides the window when it is the one shown at that position, shows it otherwise. */
    public void toggle(InfoWindow window, boolean animated, boolean moveCamera) {
        if (isOpen() && currentWindow.getPosition().equals(window.getPosition())) {
            hide(currentWindow, animated);
        } else {
            show(window, animated, moveCamera);
        }
    }

    private void show(InfoWindow window, boolean animated, boolean moveCamera) {
        if (container == null) throw new IllegalStateException("onParentViewCreated was not called");
        Fragment fragment = window.getWindowFragment();
        // synchronous, so the fragment's views exist when the caller gets it back
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commitNowAllowingStateLoss();
        currentWindow = window;
        currentContainer = container;
        container.animate().cancel();
        container.setAlpha(animated ? 0f : 1f);
        container.setVisibility(View.VISIBLE);
        if (animated) container.animate().alpha(1f).setDuration(200);
        updatePosition();
        if (moveCamera && map != null) map.animateCamera(CameraUpdateFactory.newLatLng(window.getPosition()));
    }

    public void hide(InfoWindow window, boolean animated) {
        if (window == null || window != currentWindow || container == null) return;
        Fragment fragment = window.getWindowFragment();
        currentWindow = null;
        currentContainer = null;
        container.animate().cancel();
        container.setVisibility(View.INVISIBLE);
        if (fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /** Puts the container centred above the window's screen point, shifted by the marker offsets. */
    private void updatePosition() {
        if (currentWindow == null || map == null || container == null) return;
        Point point = map.getProjection().toScreenLocation(currentWindow.getPosition());
        InfoWindow.MarkerSpecification spec = currentWindow.getMarkerSpec();
        container.setX(point.x - container.getWidth() / 2f + spec.offsetX);
        container.setY(point.y - container.getHeight() - spec.offsetY);
    }
}
