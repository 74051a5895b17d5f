// Stand-in for LoadingButtonAndroid's CircularProgressImageButton: the library is not served here.
// While loading, the button is disabled and shows a spinner in place of its image.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class CircularProgressImageButton extends AppCompatImageButton {

    private CircularProgressDrawable progress;
    private Drawable savedImage;

    public CircularProgressImageButton(Context context) {
        super(context);
    }

    public CircularProgressImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (progress == null) {
            progress = new CircularProgressDrawable(getContext());
            savedImage = getDrawable();
            setImageDrawable(progress);
            setEnabled(false);
        }
        progress.start();
    }

    public void revertAnimation() {
        if (progress == null) {
            return;
        }
        progress.stop();
        progress = null;
        setImageDrawable(savedImage);
        setEnabled(true);
    }
}
