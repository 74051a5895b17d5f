package com.cynorel.rmp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;

/**
 * Field label that shows a required mark after its text when the field is required. The flag
 * comes from the first RequiredView attribute or from setRequired.
 */
public class RequiredTextView extends AppCompatTextView {

    private static final String REQUIRED_MARK = " *";

    private boolean required;
    private CharSequence label;

    public RequiredTextView(Context context) {
        super(context);
    }

    public RequiredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRequired(context, attrs);
    }

    public RequiredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readRequired(context, attrs);
    }

    private void readRequired(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RequiredView, 0, 0);
        try {
            setRequired(array.getBoolean(0, false));
        } finally {
            array.recycle();
        }
    }

    public void setRequired(Boolean required) {
        this.required = Boolean.TRUE.equals(required);
        setText(label);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The super constructor calls this before the fields exist, so label is kept from here.
        label = text;
        super.setText(required && text != null ? text + REQUIRED_MARK : text, type);
    }
}
