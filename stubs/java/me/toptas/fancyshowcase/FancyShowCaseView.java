// Stand-in for FancyShowCaseView: the library is not served here (JitPack only). An overlay on the
// activity's decor view that dims all but the focused view and shows the title; a tap dismisses it.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.toptas.fancyshowcase.listener.AnimationListener;

/**
 * Builds a full-screen overlay on the activity's decor view that paints the background colour,
 * clears a circle or rounded rectangle around the focused view once layout has run, and places the
 * title. A tap removes the overlay, then calls the exit callback and any dismiss action, which is
 * how a queue moves on to its next case.
 */
public class FancyShowCaseView extends FrameLayout {

    private Activity activity;
    private View focusView;
    private FocusShape focusShape = FocusShape.CIRCLE;
    private int backgroundColor = 0xDD000000;
    private boolean autoTextPosition;
    private AnimationListener animationListener;
    private Runnable dismissAction;

    private final TextView titleView;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focusRect = new RectF();
    private boolean hasFocusRect;

    public FancyShowCaseView(Context context) {
        this(context, null);
    }

    public FancyShowCaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        int padding = dp(24);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setOnClickListener(v -> hide());
    }

    void setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || getParent() != null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(this::placeFocus);
        if (animationListener != null) {
            // The enter callback fires as soon as the overlay is attached, because this stub runs
            // no enter animation, unlike the library, which reports it when its reveal animation
            // ends.
            animationListener.onEnterAnimationEnd();
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // Removal happens at once, with the exit callback right after it, whereas the library
        // first plays an exit animation.
        parent.removeView(this);
        if (animationListener != null) {
            animationListener.onExitAnimationEnd();
        }
        if (dismissAction != null) {
            dismissAction.run();
        }
    }

    /** Finds the focused view's bounds in this overlay and puts the title above or below it. */
    private void placeFocus() {
        hasFocusRect = focusView != null && focusView.getWidth() > 0;
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.topMargin = 0;
        params.bottomMargin = 0;
        if (hasFocusRect) {
            int[] focus = new int[2];
            int[] own = new int[2];
            focusView.getLocationInWindow(focus);
            getLocationInWindow(own);
            int pad = dp(8);
            focusRect.set(focus[0] - own[0] - pad, focus[1] - own[1] - pad,
                    focus[0] - own[0] + focusView.getWidth() + pad, focus[1] - own[1] + focusView.getHeight() + pad);
            if (autoTextPosition) {
                if (focusRect.centerY() < getHeight() / 2f) {
                    params.gravity = Gravity.TOP;
                    params.topMargin = (int) focusRect.bottom;
                } else {
                    params.gravity = Gravity.BOTTOM;
                    params.bottomMargin = getHeight() - (int) focusRect.top;
                }
            }
        }
        titleView.setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (!hasFocusRect) {
            return;
        }
        if (focusShape == FocusShape.ROUNDED_RECTANGLE) {
            canvas.drawRoundRect(focusRect, dp(16), dp(16), clearPaint);
        } else {
            float radius = (float) Math.hypot(focusRect.width(), focusRect.height()) / 2f;
            canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), radius, clearPaint);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private View focusView;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private Integer backgroundColor;
        private boolean autoTextPosition;
        private AnimationListener animationListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder focusShape(FocusShape focusShape) {
            this.focusShape = focusShape;
            return this;
        }

        public Builder enableAutoTextPosition() {
            this.autoTextPosition = true;
            return this;
        }

        public Builder animationListener(AnimationListener animationListener) {
            this.animationListener = animationListener;
            return this;
        }

        public FancyShowCaseView build() {
            FancyShowCaseView view = new FancyShowCaseView(activity);
            view.activity = activity;
            view.titleView.setText(title);
            view.focusView = focusView;
            view.focusShape = focusShape;
            if (backgroundColor != null) {
                view.backgroundColor = backgroundColor;
            }
            view.autoTextPosition = autoTextPosition;
            view.animationListener = animationListener;
            return view;
        }
    }
}
