/*
 * An email form field: initView binds the label and the text input, and initField puts any given
 * value into the input as text. hasErrors sets two flags: empty applies only when the field is
 * required, and invalid applies only when there is text and StringUtils.isMailAdressValid rejects
 * it. showErrors shows one message, preferring the empty error, and getInputValues returns the
 * text, or null when it is empty.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.StringUtils;

import java9.util.concurrent.CompletableFuture;

public class EmailField extends BaseField {

    // == PUBLIC FIELDS ==
    public static final Parcelable.Creator<EmailField> CREATOR = new Parcelable.Creator<EmailField>() {
        @Override
        public EmailField createFromParcel(Parcel source) {
            return new EmailField(source);
        }

        @Override
        public EmailField[] newArray(int size) {
            return new EmailField[size];
        }
    };
    // == PRIVATE MEMBERS ==
    private transient TextInputLayout emailInputLayout = null;
    /**
     * Set only when the field is required and its text is empty.
     */
    private boolean emptyEmail;
    /**
     * Set only for non-empty text that StringUtils.isMailAdressValid rejects.
     */
    private boolean wrongEmail;


    public EmailField() {
        super();
    }

    public EmailField(Parcel in) {
        super(in);
    }

    // == METHODS ==

    /************************************************************
     * PUBLIC METHODS
     ************************************************************/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    protected void resetErrors() {
        // Both flags must be cleared here, since hasErrors sets each of them only on some paths.
        emptyEmail = false;
        wrongEmail = false;

        emailInputLayout.getEditText().setError(null);

    }

    @Override
    protected boolean hasErrors() {

        // Unboxes required, so it must not be null.
        if (getRequired()) {
            emptyEmail = emailInputLayout.getEditText().getText().toString() == null || emailInputLayout.getEditText().getText().toString().isEmpty();
        }

        // Empty text skips the format check, so an optional empty email passes validation.
        if (emailInputLayout.getEditText().getText().toString() != null && !emailInputLayout.getEditText().getText().toString().isEmpty()) {
            wrongEmail = !StringUtils.isMailAdressValid(emailInputLayout.getEditText().getText().toString());
        }

        return emptyEmail || wrongEmail;
    }

    @Override
    protected void showErrors() {
        // The obligatory-field message takes precedence, so only one message is shown at a time.
        if (emptyEmail) {
            emailInputLayout.getEditText().setError(mContext.getString(R.string.error_obligatory_field));
        } else if (wrongEmail) {
            emailInputLayout.getEditText().setError(mContext.getString(R.string.error_mail_invalid));
        }
    }

    @Override
    public String getInputValues() {

        if (emailInputLayout.getEditText().getText().toString().isEmpty()) {
            return null;
        }
        return emailInputLayout.getEditText().getText().toString();
    }

    @Override
    public CompletableFuture<View> initView(View container, ScrollView root, Object defaultValue) throws Exception {
        final CompletableFuture<View> currentViewCompletable = new CompletableFuture<>();
        RequiredTextView labelField = container.findViewById(R.id.field_label);

        // Binds the ids text_field_input_layout and text_field_edit_text, so the email layout must
        // define them.
        emailInputLayout = container.findViewById(R.id.text_field_input_layout);
        SeeykoViewUtils.resetTextInputErrorsOnChanged(emailInputLayout);
        AppCompatAutoCompleteTextView emailField = container.findViewById(R.id.text_field_edit_text);

        if (emailInputLayout == null || labelField == null || emailField == null) {
            throw new Exception("Invalid layout provided");
        }

        labelField.setText(getTranslatedLabel());
        labelField.setRequired(getRequired());
        emailField.setHint(getTranslatedPlaceholder());

        initField(defaultValue).whenComplete((v, e) -> {
            currentViewCompletable.complete(container);
        });

        return currentViewCompletable.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object value) {
        CompletableFuture<View> futurField = new CompletableFuture<>();

        if (value != null) {
            try {
                // Any non-null value is shown through String.valueOf, so non-String values show
                // their string form.
                emailInputLayout.getEditText().setText(String.valueOf(value));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        // Completes with the view from getRender, whether or not setting the text succeeded.
        futurField.complete(view);
        return futurField.toCompletableFuture();
    }

}
