// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row of child buttons of which at most one is selected. A tap selects a child and reports
 * its position; -1 means none is selected.
 */
public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private int position = -1;
    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(Context context) {
        super(context);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            if (isEnabled()) setPosition(indexOfChild(v), true, true);
        });
        child.setEnabled(isEnabled());
        refreshChildren();
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.onPositionChangedListener = listener;
    }

    public int getPosition() {
        return position;
    }

    /** Selects {@code position} and tells the listener when it changed. */
    public void setPosition(int position, boolean animated) {
        setPosition(position, animated, true);
    }

    /** Selects {@code position}; the listener is told only when {@code notify} and it changed. */
    public void setPosition(int position, boolean animated, boolean notify) {
        boolean changed = this.position != position;
        this.position = position;
        refreshChildren();
        if (changed && notify && onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(position);
        }
    }

    /** Selects {@code position} without telling the listener. */
    public void updateSelectedPosition(int position, boolean animated) {
        setPosition(position, animated, false);
    }

    /** Clears the selection without telling the listener. */
    public void unselected() {
        setPosition(-1, false, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private void refreshChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof Checkable) ((Checkable) child).setChecked(i == position);
        }
    }
}
