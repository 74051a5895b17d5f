/*
 * A free-text form field with optional minimum and maximum lengths, which are held as strings read
 * from JSON and written to the Parcel after the base fields. initView binds the input layout,
 * switches to a phone keyboard when the slug contains "phone", sets the label and hint, then fills
 * the default through initField. Validation runs hasErrors to set the empty, too-short and
 * too-long flags, showErrors to put a single message on the edit text, and resetErrors to clear
 * them. All of these need the layout that initView binds. getInputValues turns empty text into
 * null.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.fields.conditions.ConditionModel;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.util.ArrayList;

import java9.util.concurrent.CompletableFuture;

public class TextField extends BaseField {
    /**
     * Limits are numeric strings: null or empty means no limit, and any other value that is not a
     * number makes Integer.parseInt throw in hasErrors and showErrors.
     */
    @SerializedName("minlength")
    @Expose
    private String minlength;
    @SerializedName("maxlength")
    @Expose
    private String maxlength;

    /**
     * Validation flags that hasErrors sets, showErrors reads and resetErrors clears.
     */
    private boolean emptyText;
    private boolean tooShort;
    private boolean tooLong;
    private transient TextInputLayout inputLayout;

    /**
     * readValue pairs with writeValue in writeToParcel, which lets a limit be null; the two reads
     * follow the base class data in write order.
     */
    protected TextField(Parcel in) {
        super(in);
        this.minlength = (String) in.readValue(String.class.getClassLoader());
        this.maxlength = (String) in.readValue(String.class.getClassLoader());
    }

    public TextField() {
    }

    public TextField(String type, String slug, String _default, Long priority, Boolean isCustom, String label, String defaultLabel, String placeholder, String description, Boolean required, Boolean showInAdmin, Boolean showInSubmitForm, Boolean conditionalLogic, ArrayList<ArrayList<ConditionModel>> conditions, String minlength, String maxlength) {
        super(type, slug, _default, priority, isCustom, label, defaultLabel, placeholder, description, required, showInAdmin, showInSubmitForm, conditionalLogic, conditions);
        this.minlength = minlength;
        this.maxlength = maxlength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.minlength);
        dest.writeValue(this.maxlength);
    }

    public static final Parcelable.Creator<TextField> CREATOR = new Parcelable.Creator<TextField>() {
        @Override
        public TextField createFromParcel(Parcel source) {
            return new TextField(source);
        }

        @Override
        public TextField[] newArray(int size) {
            return new TextField[size];
        }
    };

    public String getMinlength() {
        return minlength;
    }

    public void setMinlength(String minlength) {
        this.minlength = minlength;
    }

    /**
     * Returns BaseField rather than TextField, so a chain cannot call withMaxlength next without a
     * cast.
     */
    public BaseField withMinlength(String minlength) {
        this.minlength = minlength;
        return this;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public BaseField withMaxlength(String maxlength) {
        this.maxlength = maxlength;
        return this;
    }

    @Override
    protected void resetErrors() {
        emptyText = false;
        tooLong = false;
        tooShort = false;
        this.inputLayout.getEditText().setError(null);
    }

    @Override
    protected boolean hasErrors() {
        String text = this.inputLayout.getEditText().getText().toString();
        int max = -1;
        int min = -1;

        // emptyText is only assigned for required fields; for optional ones it keeps whatever
        // resetErrors last left, normally false.
        if (this.getRequired()) {
            emptyText = text == null || text.isEmpty();
        }
        if (this.maxlength != null && !this.maxlength.isEmpty()) {
            max = Integer.parseInt(this.maxlength);
        }

        // -1 stands for no limit; e.g. maxlength "10" with 12 characters gives true.
        boolean tooLongText = max != -1 && text.length() > max;

        if (this.minlength != null && !this.minlength.isEmpty()) {
            min = Integer.parseInt(this.minlength);
        }

        // An empty text is left to the required check, so an optional field may stay empty.
        boolean tooShortText = min != -1 && !text.isEmpty() && text.length() < min;

        // Storing the results lets showErrors pick a message without checking the text again.
        tooLong = tooLongText;
        tooShort = tooShortText;
        return emptyText || tooLongText || tooShortText;
    }

    @Override
    protected void showErrors() {
        // Only one message is shown, in priority order: empty, then too short, then too long.
        if (this.emptyText) {
            this.inputLayout.getEditText().setError(mContext.getString(R.string.error_obligatory_field));
        } else if (tooShort) {
            int min = -1;
            if (this.minlength != null && !this.minlength.isEmpty()) {
                min = Integer.parseInt(this.minlength);
            }
            // The message carries the number of characters still needed: minlength "5" and text
            // "abc" give "2".
            this.inputLayout.getEditText().setError(mContext.getString(R.string.error_input_min_length, String.valueOf(min - this.inputLayout.getEditText().getText().length())));
        } else if (tooLong) {
            int max = -1;
            if (this.maxlength != null && !this.maxlength.isEmpty()) {
                max = Integer.parseInt(this.maxlength);
            }
            // The number passed is max minus the length, e.g. maxlength "10" and 12 characters
            // give "-2".
            this.inputLayout.getEditText().setError(mContext.getString(R.string.error_input_max_length, String.valueOf(max - this.inputLayout.getEditText().getText().length())));
        }
    }

    @Override
    public String getInputValues() {

        // Empty text becomes null, so an untouched optional field reports no value.
        return this.inputLayout.getEditText().getText().toString().isEmpty() ? null : this.inputLayout.getEditText().getText().toString();
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView, Object defaultValues) throws Exception {
        CompletableFuture completableFuture = new CompletableFuture();


        this.inputLayout = view.findViewById(R.id.text_field_input_layout);
        // Hooks the layout so its errors clear as the user edits.
        SeeykoViewUtils.resetTextInputErrorsOnChanged(this.inputLayout);
        AppCompatAutoCompleteTextView inputText = view.findViewById(R.id.text_field_edit_text);

        // A layout without these views fails at once with a checked exception.
        if (this.inputLayout == null || inputText == null) {
            throw new Exception("Invalid layout provided");
        }
        // Any slug that contains "phone", e.g. "contact-phone", switches the input to the phone
        // keypad.
        if (getSlug().contains("phone")) {
            inputText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        RequiredTextView labelTV = view.findViewById(R.id.field_label);
        labelTV.setText(getTranslatedLabel());
        labelTV.setRequired(getRequired());

        if(getTranslatedPlaceholder()!=null && !getTranslatedPlaceholder().isEmpty()) {
            inputText.setHint(getTranslatedPlaceholder());
        }

        // initField completes at once, so the returned future is already complete when it is
        // returned.
        initField(defaultValues).whenComplete((view1, throwable) -> {
            completableFuture.complete(view);
        });


        return completableFuture.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object value) {
        CompletableFuture completableFuture = new CompletableFuture();

        // A null default leaves the text unchanged; any other value is shown through
        // String.valueOf, e.g. 42 becomes "42".
        if(value !=null) {
            this.inputLayout.getEditText().setText(String.valueOf(value));
        }

        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }


}
