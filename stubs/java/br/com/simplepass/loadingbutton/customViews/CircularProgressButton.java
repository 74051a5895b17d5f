// Stand-in for LoadingButtonAndroid's CircularProgressButton: the library is not served here. While
// loading, the button is disabled and shows a spinner in place of its text.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class CircularProgressButton extends AppCompatButton {

    private CircularProgressDrawable progress;
    private CharSequence savedText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Swaps the text for a centred spinner and disables the button without changing its shape,
     * whereas the library morphs the button into a circle.
     */
    public void startAnimation() {
        if (progress == null) {
            progress = new CircularProgressDrawable(getContext());
            progress.setColorSchemeColors(getCurrentTextColor());
            progress.setCallback(this);
            savedText = getText();
            setText(null);
            setEnabled(false);
        }
        progress.start();
    }

    public void stopAnimation() {
        if (progress != null) {
            progress.stop();
        }
    }

    public void revertAnimation() {
        if (progress == null) {
            return;
        }
        dispose();
        setText(savedText);
        setEnabled(true);
    }

    public void dispose() {
        if (progress != null) {
            progress.stop();
            progress.setCallback(null);
            progress = null;
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progress || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress != null) {
            int size = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            progress.setBounds(left, top, left + size, top + size);
            progress.draw(canvas);
        }
    }
}
