/*
 * A date and time field that keeps the chosen moment as epoch seconds. initView binds the label,
 * the input layout and the edit text, then clicks on either view open AppUtils.selectDateAndTime
 * on a shared Calendar. When the picker completes, the field stores whole seconds. initField
 * prefills the text, the calendar and the seconds from a Long in seconds. getInputValues returns
 * those seconds as text, and only while the visible text is non-empty, so a required empty field
 * fails validation.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import java9.util.concurrent.CompletableFuture;

public class DateField extends BaseField {

    // == PUBLIC FIELDS ==
    public static final Parcelable.Creator<DateField> CREATOR = new Parcelable.Creator<DateField>() {
        @Override
        public DateField createFromParcel(Parcel source) {
            return new DateField(source);
        }

        @Override
        public DateField[] newArray(int size) {
            return new DateField[size];
        }
    };
    // == PRIVATE MEMBERS ==
    private transient TextInputLayout dateInputLayout = null;
    /**
     * Created anew in each initView and shared by the picker and initField, so the picker starts
     * at a prefilled time.
     */
    private Calendar cal;
    /**
     * Seconds since the epoch, set when the user picks a date or initField prefills one.
     */
    private Long date;
    /**
     * Set by hasErrors and read by showErrors; resetErrors clears it first.
     */
    private boolean emptyDate;


    public DateField() {
        super();
    }

    public DateField(Parcel in) {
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
        // Needs initView to have bound dateInputLayout, or this throws a NullPointerException.
        emptyDate = false;

        dateInputLayout.getEditText().setError(null);

    }

    @Override
    protected boolean hasErrors() {

        // required is unboxed here, so it must not be null. When it is false, emptyDate keeps the
        // false that resetErrors set.
        if (getRequired()) {
            emptyDate = getInputValues() == null || getInputValues().isEmpty();
        }

        return emptyDate;
    }

    @Override
    protected void showErrors() {
        if (emptyDate) {
            dateInputLayout.getEditText().setError(mContext.getString(R.string.error_obligatory_field));
        }
    }

    @Override
    public String getInputValues() {

        // Emptiness is judged by the visible text, not by date. Clearing the text makes the field
        // count as empty even if date still holds a value.
        if (dateInputLayout.getEditText().getText().toString().isEmpty()) {
            return null;
        }
        return String.valueOf(date);
    }

    @Override
    public CompletableFuture<View> initView(View container, ScrollView root, Object defaultValue) throws Exception {
        final CompletableFuture<View> currentViewCompletable = new CompletableFuture<>();
        cal = new GregorianCalendar();

        RequiredTextView labelField = container.findViewById(R.id.field_label);

        dateInputLayout = container.findViewById(R.id.date_field_input_layout);
        SeeykoViewUtils.resetTextInputErrorsOnChanged(dateInputLayout);

        AppCompatAutoCompleteTextView dateEditText = container.findViewById(R.id.date_field_edit_text);

        // Every lookup must succeed for the layout to be usable. resetTextInputErrorsOnChanged has
        // already been given dateInputLayout at this point.
        if (dateInputLayout == null || labelField == null || dateEditText == null) {
            throw new Exception("Invalid layout provided");
        }

        labelField.setText(getTranslatedLabel());
        labelField.setRequired(getRequired());
        dateEditText.setHint(getTranslatedPlaceholder());

        // Both the edit text and its layout open the same picker. The result y is wrapped in a
        // Firebase Timestamp, and getSeconds keeps only whole seconds.
        dateEditText.setOnClickListener((v) -> {
            AppUtils.selectDateAndTime(cal, dateInputLayout, mContext).whenComplete((y, e) -> {
                date = new Timestamp(y).getSeconds();
            });
        });
        dateInputLayout.setOnClickListener((v) -> {
            AppUtils.selectDateAndTime(cal, dateInputLayout, mContext).whenComplete((y, e) -> {
                date = new Timestamp(y).getSeconds();
            });
        });

        // The container is returned whether or not initField completed normally.
        initField(defaultValue).whenComplete((v, e) -> {
            currentViewCompletable.complete(container);
        });

        return currentViewCompletable.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object value) {
        CompletableFuture<View> futurField = new CompletableFuture<>();

        // A null value leaves the text, the calendar and date untouched.
        if (value != null) {
            try {
                if (value instanceof Long) {
                    Long longValue = (Long) value;

                    // Only Long values above 10 prefill. They are seconds, as the listing keeps
                    // them, and turned into milliseconds for the formatter and the calendar. Other
                    // types leave the field empty.
                    if (longValue > 10) {

                        dateInputLayout.getEditText().setText(dateToString(longValue * 1000));
                        cal.setTimeInMillis(longValue * 1000);
                        date = longValue;
                    }
                }
            } catch (Exception e1) {
                // Failures only print, and the future still completes below.
                e1.printStackTrace();
            }

        }

        // Completes with the view that getRender stored, not with the container that initView
        // received.
        futurField.complete(view);
        return futurField.toCompletableFuture();
    }


    private String dateToString(long timestamp) {
        // SimpleDateFormat uses the device's default locale and time zone. The trailing and
        // leading spaces in the two patterns surround the localized R.string.at text in the
        // result.
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd/MM/yyyy ");
        SimpleDateFormat timeSdf = new SimpleDateFormat(" HH:mm");

        StringBuffer dateFormatted = new StringBuffer();
        dateFormatted.append(dateSdf.format(timestamp)).append(mContext.getString(R.string.at)).append(timeSdf.format(timestamp));

        return dateFormatted.toString();
    }

}
