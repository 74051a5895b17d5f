/*
 * Shows a taxonomy's terms as checkboxes and reports the ids of the ticked ones. initView first
 * runs the parent's initView, then finds the error text and flexbox and observes getValues. A
 * response with a positive code adds its terms to taxonomyTerms, inflates one checkbox per term
 * into the flexbox, ticks the defaults through initField and completes the returned future. Until
 * such a response arrives the future stays pending. Ticked boxes are mapped back to terms by their
 * label text.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.terms.TaxonomyResponseModel;
import com.cynorel.rmp.models.terms.TermModel;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class TermsChecklistSelectField extends TermsSelectField {

    /**
     * Created in initView and read by hasErrors, getInputValues and initField, so those need
     * initView to have run.
     */
    private transient ArrayList<AppCompatCheckBox> checkBoxes;
    private transient FlexboxLayout checkBoxesGroup;
    private transient AppCompatTextView errorTextView;
    /**
     * Set by hasErrors, cleared by resetErrors and read by showErrors.
     */
    private boolean isEmpty;

    public TermsChecklistSelectField() {
    }

    protected TermsChecklistSelectField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TermsChecklistSelectField> CREATOR = new Parcelable.Creator<TermsChecklistSelectField>() {
        @Override
        public TermsChecklistSelectField createFromParcel(Parcel in) {
            return new TermsChecklistSelectField(in);
        }

        @Override
        public TermsChecklistSelectField[] newArray(int size) {
            return new TermsChecklistSelectField[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    @Override
    protected void resetErrors() {
        isEmpty = false;
        errorTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showErrors() {
        if (isEmpty)
            errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasErrors() {
        // Required means at least one ticked box, so with no boxes at all the field counts as
        // empty. When the field is optional, isEmpty keeps its value, which is false after
        // resetErrors.
        if (getRequired()) {
            isEmpty = true;
            for (int i = 0; i < checkBoxes.size(); i++) {
                AppCompatCheckBox checkBox = checkBoxes.get(i);
                if (checkBox.isChecked()) {
                    isEmpty = false;
                }
            }
        }
        return isEmpty;
    }

    @Override
    public String getInputValues() {
        // Every term whose name equals a ticked box's text adds its id, parsed as an int. With
        // "Red" ticked and "Blue" not, and Red's id "4", the result is "[4]". Nothing ticked
        // returns null, not "[]".
        List<Integer> selectedValues = new ArrayList<>();

        for (int i = 0; i < checkBoxes.size(); i++) {
            AppCompatCheckBox checkBox = checkBoxes.get(i);
            for (TermModel term : taxonomyTerms) {
                if (term.getName().equals(checkBox.getText())) {
                    if (checkBox.isChecked()) {
                        selectedValues.add(Integer.parseInt(term.getId()));
                    }
                }
            }
        }

        if (!selectedValues.isEmpty()) {
            Gson gson = new Gson();
            return gson.toJson(selectedValues);
        } else {
            return null;
        }
    }

    @Override
    public MutableLiveData<TaxonomyResponseModel> getValues() {
        return taxonomyViewModel.getTaxonomies(taxonomy);
    }

    @Override
    public CompletableFuture<View> initView(View v, ScrollView scrollView, Object defaultValue) throws Exception {
        CompletableFuture<View> completableFuture = new CompletableFuture<>();
        super.initView(v, scrollView, defaultValue).whenComplete((view, throwable) -> {
            errorTextView = v.findViewById(R.id.field_error_text);
            errorTextView.setVisibility(View.GONE);

            checkBoxesGroup = v.findViewById(R.id.select_field_flexbox);

            checkBoxes = new ArrayList<>();
            // mContext serves as the LifecycleOwner, so the observer follows its lifecycle. Each
            // positive-code emission appends its terms and boxes to those already present.
            getValues().observe(mContext, data -> {
                if (data != null && data.getCode() > 0) {
                    taxonomyTerms.addAll(data.getData());
                    for (TermModel term : data.getData()) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) LayoutInflater.from(mContext).inflate(R.layout.simple_checkbox, null, false);
                        // Any tick change, including one made by initField, hides the error text.
                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            errorTextView.setVisibility(View.GONE);
                        });
                        checkBox.setText(term.getName());
                        checkBoxes.add(checkBox);
                        checkBoxesGroup.addView(checkBox);
                    }

                    initField(defaultValue).whenComplete((view1, throwable1) -> {
                        completableFuture.complete(v);
                    });

                }
            });
        });


        return completableFuture.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object defaultValue) {
        CompletableFuture<View> completableFuture = new CompletableFuture<>();
        // defaultValue must be a list of term names. Matching ignores case, so "red" ticks a box
        // labelled "Red", and boxes that are already ticked stay ticked.
        ArrayList<String> valuesList = (ArrayList<String>) defaultValue;
        for (int j = 0; j < checkBoxes.size(); j++) {
            AppCompatCheckBox cb = checkBoxes.get(j);
            for (int i = 0; i < valuesList.size(); i++) {
                if (cb.getText().toString().toLowerCase().equals(valuesList.get(i).toLowerCase())) {
                    cb.setChecked(true);
                }
            }
        }
        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }
}
