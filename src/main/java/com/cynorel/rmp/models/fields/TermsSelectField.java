/*
 * Describes a form field whose choices are the terms of a named taxonomy, carrying that taxonomy
 * name and a display template that are read from JSON through Gson and written to a Parcel.
 * initView fills the shared label and takes a TaxonomyViewModel scoped to mContext, which
 * getValues then queries, so getValues depends on initView having run. The layout to inflate is
 * picked from the field type and the template together. Subclasses such as TermsSingleSelectField
 * supply input reading, default filling and error handling.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.terms.TaxonomyResponseModel;
import com.cynorel.rmp.models.terms.TaxonomyViewModel;
import com.cynorel.rmp.models.terms.TermModel;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import java9.util.concurrent.CompletableFuture;

public class TermsSelectField extends BaseField {
    /**
     * Known values of termsTemplate; each becomes a layout suffix in getLayoutIdentifier once its
     * dashes turn into underscores, so "single-select" becomes "single_select".
     */
    public static String TEMPLATE_CHECKLIST = "checklist";
    public static String TEMPLATE_MULTISELECT = "multiselect";
    public static String TEMPLATE_SELECT = "single-select";
    public static String TEMPLATE_HIERARCHY = "hierarchy";

    @SerializedName("taxonomy")
    @Expose
    protected String taxonomy;
    @Exclude
    protected transient ArrayList<TermModel> taxonomyTerms = new ArrayList<>();

    @SerializedName("terms-template")
    @Expose
    protected String termsTemplate;

    /**
     * Assigned in initView and read by getValues, so it stays null until a view has been built.
     */
    protected transient TaxonomyViewModel taxonomyViewModel;

    public TermsSelectField() {
    }

    /**
     * Reads the two strings after the base class data and in the same order writeToParcel writes
     * them; changing one order without the other shifts every later value.
     */
    protected TermsSelectField(Parcel in) {
        super(in);
        this.taxonomy = in.readString();
        this.termsTemplate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.taxonomy);
        dest.writeString(this.termsTemplate);
    }

    public static final Parcelable.Creator<TermsSelectField> CREATOR = new Parcelable.Creator<TermsSelectField>() {
        @Override
        public TermsSelectField createFromParcel(Parcel source) {
            return new TermsSelectField(source);
        }

        @Override
        public TermsSelectField[] newArray(int size) {
            return new TermsSelectField[size];
        }
    };

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public TermsSelectField withTaxonomy(String taxonomy) {
        setTaxonomy(taxonomy);
        return this;
    }

    public String getTermsTemplate() {
        return termsTemplate;
    }

    public void setTermsTemplate(String termsTemplate) {
        this.termsTemplate = termsTemplate;
    }

    @Exclude
    public String getTermsTemplateUnderscored(){
        return termsTemplate.replaceAll("-", "_");
    }

    public TermsSelectField withTermsTemplate(String termsTemplate) {
        setTermsTemplate(termsTemplate);
        return this;
    }

    @Override
    public String getInputValues() {
        throw new UnsupportedOperationException("Should be implemented");
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView, Object defaultValues) throws Exception {
        // The future completes before it is returned, so anything chained on it runs at once.
        CompletableFuture completableFuture = new CompletableFuture();

        // Scoped to mContext, so fields that share that owner also share one TaxonomyViewModel
        // instance.
        this.taxonomyViewModel = new ViewModelProvider(mContext).get(TaxonomyViewModel.class);

        RequiredTextView labelTV = view.findViewById(R.id.field_label);
        labelTV.setText(getTranslatedLabel());
        labelTV.setRequired(getRequired());

        completableFuture.complete(view);

        return completableFuture.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object value) {
        throw new UnsupportedOperationException("Should be implemented");
    }

    @Override
    protected void resetErrors() {
        Log.e(getClass().getName(), "resetErrors not implemented");
        throw new UnsupportedOperationException("Should be implemented");
    }


    @Override
    protected void showErrors() {
        Log.e(getClass().getName(), "showErrors not implemented");
        throw new UnsupportedOperationException("Should be implemented");
    }


    @Override
    protected boolean hasErrors() {
        Log.e(getClass().getName(), "hasErrors not implemented");

        throw new UnsupportedOperationException("Should be implemented");
    }

    @Override
    protected String getLayoutIdentifier() {
        // If getTypeUnderscored returns "terms", the template "single-select" gives the identifier
        // "field_terms_single_select".
        return "field_"+getTypeUnderscored()+"_"+getTermsTemplateUnderscored();
    }

    /**
     * Returns the view model's live data for this taxonomy name; callers observe it to receive the
     * fetched terms.
     */
    public MutableLiveData<TaxonomyResponseModel> getValues() {
        return taxonomyViewModel.getTaxonomies(this.taxonomy);
    }
}
