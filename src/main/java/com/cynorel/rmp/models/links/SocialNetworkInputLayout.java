/*
 * A text input layout for one social-network link that checks its own text and shows a matching
 * error. The required flag comes from the first RequiredView styleable attribute or from
 * setRequired. hasErrors computes the emptyField and invalidUrl flags from the current text,
 * showError turns those flags into a message on the inner EditText, and resetErrors clears both.
 * showError only reads the flags, so hasErrors must run first for the message to reflect the
 * current text.
 */
package com.cynorel.rmp.models.links;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.URLUtil;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.links.SocialNetworkFlexibleItem;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoViewUtils;

public class SocialNetworkInputLayout extends TextInputLayout {
    private boolean required = false;

    SocialNetworkFlexibleItem socialNetwork;

    private boolean emptyField;
    private boolean invalidUrl;


    public SocialNetworkInputLayout(Context context) {
        super(context);
        SeeykoViewUtils.resetTextInputErrorsOnChanged(this);
    }

    public SocialNetworkInputLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        // Reads the RequiredView attributes; index 0 is its first attribute and defaults to false
        // when the layout omits it. The finally block recycles the TypedArray even if reading
        // throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RequiredView, 0, 0);

        try {
            required = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
        SeeykoViewUtils.resetTextInputErrorsOnChanged(this);
    }


    public SocialNetworkInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RequiredView, 0, 0);

        try {
            required = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
        SeeykoViewUtils.resetTextInputErrorsOnChanged(this);
    }

    public boolean isRequired(){
        return required;
    }

    public void setRequired(boolean required){
        this.required = required;
        this.invalidate();
        this.requestLayout();
    }

    /**
     * socialNetwork must not be null, because its model is dereferenced to fetch the start icon.
     */
    public void setSocialNetwork(SocialNetworkFlexibleItem socialNetwork) {
        this.socialNetwork = socialNetwork;
        setStartIconDrawable(socialNetwork.getModel().getIconDrawable(getContext()));
        SeeykoViewUtils.resetTextInputErrorsOnChanged(this);
    }

    public SocialNetworkFlexibleItem getSocialNetwork() {
        return socialNetwork;
    }

    public void showError() {
        // An empty required field takes priority over a bad URL; with neither flag set, any
        // previous error is cleared.
        if (emptyField) {
            getEditText().setError(this.getContext().getString(R.string.error_edit_text));
        } else if (invalidUrl) {
            getEditText().setError(this.getContext().getString(R.string.error_invalid_url));
        } else {
            getEditText().setError(null);
        }
    }

    public boolean hasErrors() {
        // The empty check runs only for required fields, so on an optional field emptyField keeps
        // whatever value it last had.
        if (required) {
            emptyField = getEditText().getText().toString() == null || getEditText().getText().toString().isEmpty();
        }

        // The URL check is skipped for empty text, so "" leaves invalidUrl unchanged from the
        // previous call, while "abc" sets it to true.
        if (getEditText().getText().toString() != null && !getEditText().getText().toString().isEmpty()) {
            invalidUrl = !URLUtil.isValidUrl(getEditText().getText().toString());
        }

        return emptyField || invalidUrl;
    }

    /**
     * Clears both flags as well as the visible error, so the next hasErrors starts from false.
     */
    public void resetErrors() {
        emptyField = false;
        invalidUrl = false;
        getEditText().setError(null);
    }
}
