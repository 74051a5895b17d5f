/*
 * Wraps android.widget.Toast. The duration constants and both plain makeText overloads pass
 * straight through to the platform. The six-argument overload builds its own TextView, with
 * padding, a leading icon and resolved colours, and installs it as the toast's view. None of the
 * methods shows the toast.
 */
package com.cynorel.rmp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The app's toasts: android.widget.Toast, plus a variant with an icon and its own colours.
 */
public class Toast {

    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context, text, duration);
    }

    public static android.widget.Toast makeText(Context context, int resId, int duration) {
        return android.widget.Toast.makeText(context, resId, duration);
    }

    /**
     * The icon sits at the start of the text; the colours are colour resource ids.
     */
    public static android.widget.Toast makeText(Context context, String text, int duration, Drawable icon, int backgroundColorRes, int textColorRes) {
        TextView view = new TextView(context);
        // 12 dp converted to pixels: at density 2.0 this is 24 px. The same value pads all four
        // sides and separates the icon from the text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(padding);
        // Intrinsic bounds keep the drawable at its own size; null leaves the top, end and bottom
        // slots empty.
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        view.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        view.setTextColor(ContextCompat.getColor(context, textColorRes));
        view.setText(text);

        android.widget.Toast toast = new android.widget.Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }
}
