/*
 * Collects one start/end date-and-time pair for a form and reports it as JSON. initView finds the
 * label, error text and both input layouts, then wires the layout and the edit text of each end to
 * AppUtils.selectDateAndTime, storing the picked Date in startDate or endDate and hiding the error
 * text. It ends by calling initField, which prefills both ends from a default value. initView has
 * to run first, since initField, resetErrors and showErrors use the views and calendars it sets.
 * resetErrors, hasErrors and showErrors share the two empty flags, and the four exposed settings
 * are only read and written through their accessors here.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.fields.date.RecurringDate;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import java9.util.concurrent.CompletableFuture;

public class RecurringDateField extends BaseField {
    @Expose
    @SerializedName("allow_recurrence")
    private boolean allow_recurrence = false;
    @Expose
    @SerializedName("allow_multiple")
    private boolean allow_multiple = false;
    @Expose
    @SerializedName("enable_timepicker")
    private boolean enable_timepicker = false;
    @Expose
    @SerializedName("max_date_count")
    private int max_date_count = 3;
    /**
     * Being transient keeps these views and calendars out of Gson and Java serialization; they are
     * set only by initView.
     */
    private transient TextInputLayout startDateInputLayout;
    private transient TextInputLayout endDateInputLayout;
    private transient AppCompatTextView errorLayout;
    private transient Calendar startCalendar;
    private transient Calendar endCalendar;

    /**
     * Null until a date is picked or prefilled; getInputValues and hasErrors treat null as
     * missing.
     */
    private transient Date startDate;
    private transient Date endDate;
    /**
     * Validation flags set by hasErrors, cleared by resetErrors and read by showErrors.
     */
    private boolean emptyStartDate;
    private boolean emptyEndDate;

    public RecurringDateField() {
    }


    public RecurringDateField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RecurringDateField> CREATOR = new Parcelable.Creator<RecurringDateField>() {
        @Override
        public RecurringDateField createFromParcel(Parcel in) {
            return new RecurringDateField(in);
        }

        @Override
        public RecurringDateField[] newArray(int size) {
            return new RecurringDateField[size];
        }
    };

    /**
     * Writes only what BaseField writes, matching the Parcel constructor, which likewise reads
     * nothing of this class's own.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public boolean isAllow_recurrence() {
        return allow_recurrence;
    }

    public void setAllow_recurrence(boolean allow_recurrence) {
        this.allow_recurrence = allow_recurrence;
    }

    public boolean isAllow_multiple() {
        return allow_multiple;
    }

    public void setAllow_multiple(boolean allow_multiple) {
        this.allow_multiple = allow_multiple;
    }

    public boolean isEnable_timepicker() {
        return enable_timepicker;
    }

    public void setEnable_timepicker(boolean enable_timepicker) {
        this.enable_timepicker = enable_timepicker;
    }

    public int getMax_date_count() {
        return max_date_count;
    }

    public void setMax_date_count(int max_date_count) {
        this.max_date_count = max_date_count;
    }

    @Override
    protected void resetErrors() {
        emptyStartDate = false;
        emptyEndDate = false;
        // Hides the single shared error view, which is looked up in initView, so initView must
        // have run before this is called.
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasErrors() {
        // For an optional field the flags are left as they stand, so after resetErrors it reports
        // no error even with both dates empty. When required with only a start picked,
        // emptyEndDate becomes true and the result is true.
        if (getRequired()) {
            emptyStartDate = startDate == null;
            emptyEndDate = endDate == null;
        }
        return emptyStartDate || emptyEndDate;
    }

    @Override
    protected void showErrors() {
        // Both flags reveal the same error view, so no message tells which date is missing.
        if (emptyStartDate) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (emptyEndDate) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getInputValues() {
        // Only a full pair is reported: if either date is null the method returns null rather than
        // an empty array. Otherwise both dates are formatted with the yyyy-MM-dd HH:mm:ss pattern,
        // so half past two in the afternoon gives a time part of 14:30:00. Gson then turns the
        // one-element list holding RecurringDate.toMap() into a JSON array.
        ArrayList<Object> dates = new ArrayList<>();
        if (startDate != null) {
            if (endDate != null) {
                RecurringDate date = new RecurringDate()
                        .setStart(getCorrectFormat(startDate))
                        .setEnd(getCorrectFormat(endDate));
                dates.add(date.toMap());
            } else {
                return null;
            }
        } else {
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(dates);
    }

    @Override
    public CompletableFuture<View> initView(View layout, ScrollView parentScrollView, Object defaultValue) throws Exception {
        CompletableFuture<View> completableFuture = new CompletableFuture<>();

        RequiredTextView labelTextView = layout.findViewById(R.id.field_label);
        errorLayout = layout.findViewById(R.id.field_error_text);

        // Each end keeps its own Calendar, which is handed to the picker and moved to the
        // prefilled date by initField.
        startCalendar = new GregorianCalendar();
        startDateInputLayout = layout.findViewById(R.id.start_date_input_layout);
        AppCompatAutoCompleteTextView startDateEditText = layout.findViewById(R.id.start_date_edit_text);

        endCalendar = new GregorianCalendar();
        endDateInputLayout = layout.findViewById(R.id.end_date_input_layout);
        AppCompatAutoCompleteTextView endDateEditText = layout.findViewById(R.id.end_date_edit_text);

        if (startDateInputLayout != null && labelTextView != null && endDateInputLayout != null) {
            labelTextView.setText(getTranslatedLabel());
            labelTextView.setRequired(getRequired());

            // The layout and its edit text both open the picker, so a tap on either area sets the
            // date.
            startDateInputLayout.setOnClickListener(v -> {
                // whenComplete passes a null result when the picker future completes
                // exceptionally, so a failed pick clears startDate. The error text is hidden on
                // any pick without rechecking.
                AppUtils.selectDateAndTime(startCalendar, startDateInputLayout, mContext).whenComplete((selectedDate, throwable) -> {
                    startDate = selectedDate;
                    Log.e("startDate", "date: " + selectedDate + ", start: " + startDate + " format: " + dateToString(startDate) + ", webformat: " + getCorrectFormat(startDate));
                    errorLayout.setVisibility(View.GONE);
                });
            });
            startDateEditText.setOnClickListener(v -> {
                AppUtils.selectDateAndTime(startCalendar, startDateInputLayout, mContext).whenComplete((selectedDate, throwable) -> {
                    startDate = selectedDate;
                    errorLayout.setVisibility(View.GONE);
                    Log.e("startDate", "date: " + selectedDate + ", start: " + startDate + " format: " + dateToString(startDate) + ", webformat: " + getCorrectFormat(startDate));
                });
            });
            // Same flow as the start date, writing endDate from endCalendar.
            endDateInputLayout.setOnClickListener(v -> {
                AppUtils.selectDateAndTime(endCalendar, endDateInputLayout, mContext).whenComplete((selectedDate, throwable) -> {
                    endDate = selectedDate;
                    errorLayout.setVisibility(View.GONE);
                });
            });
            endDateEditText.setOnClickListener(v -> {
                AppUtils.selectDateAndTime(endCalendar, endDateInputLayout, mContext).whenComplete((selectedDate, throwable) -> {
                    endDate = selectedDate;
                    errorLayout.setVisibility(View.GONE);
                });
            });

            initField(defaultValue).whenComplete((view1, throwable) -> {
                completableFuture.complete(layout);
            });

            return completableFuture.toCompletableFuture();
        }

        throw new Exception("Invalid layout provided");
    }

    @Override
    public CompletableFuture<View> initField(Object defaultValue) {
        CompletableFuture<View> completableFuture = new CompletableFuture<>();
        try {
            if (defaultValue != null) {
                if (defaultValue instanceof ArrayList && !((ArrayList) defaultValue).isEmpty()) {
                    RecurringDate recurringDate = ((ArrayList<RecurringDate>) defaultValue).get(0);
                    startDate = stringToDate(recurringDate.getStart());
                    endDate = stringToDate(recurringDate.getEnd());
                    startDateInputLayout.getEditText().setText(dateToString(startDate));
                    endDateInputLayout.getEditText().setText(dateToString(endDate));
                    // Brings the calendars in line with the prefilled dates, since the click
                    // handlers pass these calendars to the picker.
                    startCalendar.setTime(startDate);
                    endCalendar.setTime(endDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss form in the default locale, the same pattern getCorrectFormat
     * writes. It returns null instead of throwing when parsing fails.
     */
    private Date stringToDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Builds the display text: day/month/year with a trailing space, the localized R.string.at
     * text, then a space and the 24-hour time, so 14:30 ends the text as " 14:30". Both parts use
     * the default locale.
     */
    public String dateToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy ", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat(" HH:mm", Locale.getDefault());
        return dateFormat.format(date) + mContext.getString(R.string.at) + timeFormat.format(date);
    }

    /**
     * Uses the same pattern as stringToDate, so a formatted value parses back to the same second.
     */
    private String getCorrectFormat(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }
}
