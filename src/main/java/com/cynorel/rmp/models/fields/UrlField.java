/*
 * A URL input field: it shows a label and hint, fills an optional default, and checks that a
 * required field is not empty and that any non-empty text passes URLUtil.isValidUrl. initView must
 * run first, because it binds the input layout that validation, error display and input reading
 * all use. As in the other fields, hasErrors sets flags, showErrors shows one message and
 * resetErrors clears them.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java9.util.concurrent.CompletableFuture;

public class UrlField extends BaseField {

    /**
     * Set by hasErrors and read by showErrors; each flag is only assigned under its own condition,
     * so resetErrors must clear both between checks.
     */
    private boolean emptyUrl;
    private transient TextInputLayout urlInputLayout;
    private boolean wrongUrl;

    public UrlField() {
    }

    /**
     * No fields beyond the base class are parcelled; the input layout is transient and initView
     * binds it again.
     */
    public UrlField(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<UrlField> CREATOR = new Parcelable.Creator<UrlField>() {
        @Override
        public UrlField createFromParcel(Parcel source) {
            return new UrlField(source);
        }

        @Override
        public UrlField[] newArray(int size) {
            return new UrlField[size];
        }
    };

    @Override
    protected void resetErrors() {
        emptyUrl = false;
        wrongUrl = false;
        this.urlInputLayout.getEditText().setError(null);
    }

    @Override
    protected boolean hasErrors() {
        if (this.getRequired()) {
           this.emptyUrl =  (this.urlInputLayout.getEditText().getText().toString() == null || this.urlInputLayout.getEditText().getText().toString().isEmpty());
        }

        // Empty text skips the URL check, so an optional field may stay blank, while text without
        // a scheme, such as "abc", fails isValidUrl.
        if(this.urlInputLayout.getEditText().getText().toString() != null &&
                !this.urlInputLayout.getEditText().getText().toString().isEmpty()) {
            this.wrongUrl = !URLUtil.isValidUrl(this.urlInputLayout.getEditText().getText().toString());
        }

        return this.emptyUrl || this.wrongUrl;
    }

    @Override
    protected void showErrors() {
        // The empty-field message takes priority over the invalid-URL one.
        if(this.emptyUrl) {
            this.urlInputLayout.getEditText().setError(mContext.getString(R.string.error_obligatory_field));
        } else if(this.wrongUrl) {
            this.urlInputLayout.getEditText().setError(mContext.getString(R.string.error_invalid_url));
        }
    }

    @Override
    public String getInputValues() {
        // Blank input is returned as null rather than as an empty string.
        return this.urlInputLayout.getEditText().getText().toString().isEmpty() ? null : this.urlInputLayout.getEditText().getText().toString();
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView, Object defaultValues) throws Exception {
        CompletableFuture completableFuture = new CompletableFuture();
        RequiredTextView labelTV = view.findViewById(R.id.field_label);
        this.urlInputLayout = view.findViewById(R.id.field_url_input_layout);
        SeeykoViewUtils.resetTextInputErrorsOnChanged(this.urlInputLayout);
        AppCompatAutoCompleteTextView urlTV = view.findViewById(R.id.field_url_edit_text);

        // Checked before any of the setters below use these views.
        if (this.urlInputLayout == null || labelTV == null || urlTV == null) {
            throw new Exception("Invalid layout provided");
        }

        labelTV.setText(getTranslatedLabel());
        labelTV.setRequired(getRequired());
        urlTV.setHint(getTranslatedPlaceholder());

        initField(defaultValues).whenComplete((view1, throwable) -> {
            completableFuture.complete(view);
        });


        return completableFuture.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object value) {
        CompletableFuture completableFuture = new CompletableFuture();
        // A null value leaves the field untouched; any failure while setting the text is printed
        // and swallowed, so the future still completes.
        if(value != null) {
            try {
                this.urlInputLayout.getEditText().setText(String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }


}
