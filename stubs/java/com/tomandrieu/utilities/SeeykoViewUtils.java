// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

/** View helpers: fades, error reset, tinting, bottom sheet and rows built in code. */
public final class SeeykoViewUtils {

    private SeeykoViewUtils() {
    }

    /**
     * Animates the view's alpha to {@code alpha} over {@code duration} ms and leaves it with
     * {@code visibility}. A hidden view faded to VISIBLE starts from transparent.
     */
    public static void fadeView(final View view, final int visibility, final float alpha, int duration) {
        if (view == null) return;
        view.animate().setListener(null).cancel();
        boolean shown = view.getVisibility() == View.VISIBLE;
        if (duration <= 0 || (visibility != View.VISIBLE && !shown)) {
            view.setAlpha(visibility == View.VISIBLE ? alpha : 1f);
            view.setVisibility(visibility);
            return;
        }
        if (visibility == View.VISIBLE && !shown) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(alpha).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(visibility);
                // a hidden view gets its opacity back, so showing it later with setVisibility works
                view.setAlpha(visibility == View.VISIBLE ? alpha : 1f);
            }
        });
    }

    /** Clears each layout's error as soon as its text changes. */
    public static void resetTextInputErrorsOnChanged(TextInputLayout... layouts) {
        for (final TextInputLayout layout : layouts) {
            if (layout == null) continue;
            if (layout.getEditText() != null) {
                watchForErrorReset(layout);
            } else {
                // not inflated yet (called from a constructor): attach once the EditText is in
                layout.post(() -> {
                    if (layout.getEditText() != null) watchForErrorReset(layout);
                });
            }
        }
    }

    private static void watchForErrorReset(final TextInputLayout layout) {
        layout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (layout.getError() != null) layout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Tints every compound drawable of the text view with {@code color}. */
    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null) drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /** Shows {@code text} in a modal bottom sheet. */
    public static void showBottomSheetWithText(AppCompatActivity activity, String text) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        TextView textView = new AppCompatTextView(activity);
        int padding = SeeykoUtils.pixelsInDp(24, activity);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(16);
        textView.setText(text);
        dialog.setContentView(textView);
        dialog.show();
    }

    /**
     * A horizontal, clickable row. When {@code copyLabel} is given, a long press copies
     * {@code text} to the clipboard and toasts the label.
     */
    public static LinearLayout createLinearLayout(final Context context, int backgroundResId, final String text,
                                                  ViewGroup.LayoutParams params, final String copyLabel) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        if (backgroundResId != 0) layout.setBackgroundResource(backgroundResId);
        // each row gets its own params, so changing one row's margins leaves the others alone
        if (params instanceof TableLayout.LayoutParams) {
            params = new TableLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        }
        layout.setLayoutParams(params);
        layout.setClickable(true);
        if (copyLabel != null && !TextUtils.isEmpty(text)) {
            layout.setOnLongClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(copyLabel, text));
                Toast.makeText(context, copyLabel, Toast.LENGTH_SHORT).show();
                return true;
            });
        }
        return layout;
    }

    public static View createIcon(Context context, int drawableResId, ImageView.ScaleType scaleType, ViewGroup.LayoutParams params) {
        AppCompatImageView icon = new AppCompatImageView(context);
        icon.setImageResource(drawableResId);
        icon.setScaleType(scaleType);
        icon.setLayoutParams(params);
        return icon;
    }

    /**
     * A text view that takes the rest of its row; long text is ellipsized. {@code hintResId} (0 for
     * none) shows when the text is empty.
     */
    public static TextView createAutoResizeTextView(Context context, String text, boolean singleLine, int hintResId, boolean bold) {
        AppCompatTextView textView = new AppCompatTextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int margin = SeeykoUtils.pixelsInDp(8, context);
        params.setMargins(margin, 0, margin, 0);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(singleLine);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (hintResId != 0) textView.setHint(hintResId);
        if (bold) textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setText(text);
        return textView;
    }
}
