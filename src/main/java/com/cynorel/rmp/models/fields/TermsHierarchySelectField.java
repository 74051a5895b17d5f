/*
 * Lists a taxonomy's terms as checkboxes but keeps no reference to them, so nothing is read back.
 * Validation always passes, getInputValues throws UnsupportedOperationException, and initField
 * ignores its default. initView runs the parent's initView, then observes getValues and adds one
 * box per term whenever a response has a positive code.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.terms.TaxonomyResponseModel;
import com.cynorel.rmp.models.terms.TermModel;
import com.google.android.flexbox.FlexboxLayout;

import java9.util.concurrent.CompletableFuture;

public class TermsHierarchySelectField extends TermsSelectField {


    public TermsHierarchySelectField() {
    }

    protected TermsHierarchySelectField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TermsHierarchySelectField> CREATOR = new Parcelable.Creator<TermsHierarchySelectField>() {
        @Override
        public TermsHierarchySelectField createFromParcel(Parcel in) {
            return new TermsHierarchySelectField(in);
        }

        @Override
        public TermsHierarchySelectField[] newArray(int size) {
            return new TermsHierarchySelectField[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    @Override
    protected void resetErrors() {
    }

    @Override
    protected void showErrors() {
    }

    @Override
    protected boolean hasErrors() {
        // Always reports no error, so resetErrors and showErrors have nothing to clear or show.
        return false;
    }

    @Override
    public String getInputValues() {
        throw new UnsupportedOperationException("Should be implemented");
    }

    @Override
    public MutableLiveData<TaxonomyResponseModel> getValues() {
        return taxonomyViewModel.getTaxonomies(taxonomy);
    }

    @Override
    public CompletableFuture initView(View v, ScrollView scrollView, Object defaultValue) throws Exception {
        CompletableFuture completableFuture = new CompletableFuture();
        super.initView(v, scrollView, defaultValue).whenComplete((view, throwable) -> {
            FlexboxLayout checkBoxesGroup = v.findViewById(R.id.select_field_flexbox);
            // Unlike the other term fields here, every emission calls initField and completes the
            // future, even one with no data or a non-positive code. Only the first completion
            // takes effect, and later positive emissions still add boxes.
            getValues().observe(mContext, data -> {
                if (data != null && data.getCode() > 0) {
                    taxonomyTerms.addAll(data.getData());
                    for (TermModel term : data.getData()) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) LayoutInflater.from(mContext).inflate(R.layout.simple_checkbox, null, false);
                        checkBox.setText(term.getName());
                        checkBoxesGroup.addView(checkBox);
                    }
                }
                initField(defaultValue).whenComplete((view1, throwable1) -> {
                    completableFuture.complete(v);
                });
            });
        });
        return completableFuture.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object defaultValue) {
        // Completes at once with the inherited view without applying defaultValue.
        CompletableFuture<View> completableFuture = new CompletableFuture<>();
        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }

}
