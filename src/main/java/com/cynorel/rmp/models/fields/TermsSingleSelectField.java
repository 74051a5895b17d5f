/*
 * A single-choice field over taxonomy terms, shown as an autocomplete text with a dropdown and a
 * clear icon. initView first runs the parent setup, then binds the views and fills a TermAdapter
 * from the observed taxonomy data sorted by term count. Only after a response with a positive code
 * does it apply the default through initField and complete the returned future. selectItem keeps
 * the adapter's selection and the shown text in step, and getInputValues maps the shown name back
 * to a term id. Validation runs hasErrors, then showErrors, and resetErrors clears the flag.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.terms.TaxonomyResponseModel;
import com.cynorel.rmp.models.terms.TermAdapter;
import com.cynorel.rmp.models.terms.TermModel;
import com.cynorel.rmp.utils.Log;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class TermsSingleSelectField extends TermsSelectField {

    transient AppCompatAutoCompleteTextView textView;
    private transient TermAdapter<TermModel> adapter;
    /**
     * Set by hasErrors and read by showErrors; only resetErrors clears it, so it must run before
     * each new validation pass.
     */
    private boolean isEmpty;
    private transient TextInputLayout textInputLayout;

    public TermsSingleSelectField() {
    }

    /**
     * No state beyond the parent's is parcelled, so this only delegates; the views and the adapter
     * are rebuilt by initView.
     */
    protected TermsSingleSelectField(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<TermsSingleSelectField> CREATOR = new Parcelable.Creator<TermsSingleSelectField>() {
        @Override
        public TermsSingleSelectField createFromParcel(Parcel source) {
            return new TermsSingleSelectField(source);
        }

        @Override
        public TermsSingleSelectField[] newArray(int size) {
            return new TermsSingleSelectField[size];
        }
    };

    @Override
    protected void resetErrors() {
        isEmpty = false;
        this.textView.setError(null);
    }

    @Override
    protected void showErrors() {
        if (isEmpty) {
            this.textView.setError(mContext.getString(R.string.error_obligatory_field));
        }
    }

    @Override
    protected boolean hasErrors() {

        // Emptiness is judged by the adapter's selection, not by the typed text; once the flag is
        // true it stays true until resetErrors runs.
        if(this.getRequired() && !adapter.hasItemSelected()){
            isEmpty = true;
        }
        return isEmpty;
    }

    @Override
    public String getInputValues() {
        // Matches the exact shown name against taxonomyTerms, so the first term with that name
        // wins and text matching no term gives null; the id is parsed as an int, e.g. id "42"
        // becomes the JSON value 42.
        AppCompatAutoCompleteTextView textView = view.findViewById(R.id.select_field_text_view);

        for (TermModel termModel : taxonomyTerms) {
            if(termModel.getName().equals(textView.getText().toString())) {
                return new Gson().toJson(Integer.parseInt(termModel.getId()));
            }
        }

        return null;
    }

    @Override
    public MutableLiveData<TaxonomyResponseModel> getValues() {
        return taxonomyViewModel.getTaxonomies(this.taxonomy);
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView, Object defaultValues) throws Exception {
        CompletableFuture completableFuture = new CompletableFuture();

        super.initView(view, scrollView, defaultValues).whenComplete((initializedView, throwable) -> {
            textView = view.findViewById(R.id.select_field_text_view);
            textInputLayout = view.findViewById(R.id.select_field_input_layout);
            textView.setHint(getTranslatedPlaceholder());

            adapter = new TermAdapter(mContext, android.R.layout.simple_dropdown_item_1line);
            textView.setAdapter(adapter);

            // Observed with mContext as the lifecycle owner, so this can run again for each new
            // value; the adapter is cleared every time before it is refilled.
            getValues().observe(mContext, termResponseModel -> {
                adapter.clear();
                // A null response or a code of zero or less leaves the dropdown empty and the
                // returned future uncompleted.
                if (termResponseModel != null && termResponseModel.getCode() > 0) {

                    taxonomyTerms.addAll(termResponseModel.getData());

                    // Sorted in ascending order of getCount after the copy into taxonomyTerms, so
                    // only the adapter gets the sorted order; the comparison needs non-null
                    // counts.
                    Collections.sort(termResponseModel.getData(), new Comparator<TermModel>() {
                        @Override
                        public int compare(TermModel o1, TermModel o2) {
                            return o1.getCount().compareTo(o2.getCount());
                        }
                    });

                    for (TermModel termModel : termResponseModel.getData()) {

                        Log.e("TEST", "add term : "+termModel);
                        adapter.add(termModel);
                    }
                    adapter.notifyDataSetChanged();

                    // The default is applied only once the terms are in the adapter, because
                    // selectItem looks names up there.
                    initField(defaultValues).whenComplete((fieldView, throwable1) -> {
                        completableFuture.complete(view);
                    });
                }

            });

            textView.setOnItemClickListener((adapterView, view1, position, id) -> {
                selectItem(position);
            });

            // The end icon clears the choice through the -1 path of selectItem.
            textInputLayout.setEndIconOnClickListener(v -> {
                selectItem(-1);
            });

            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    textView.showDropDown();

                    // Returning false lets the usual touch handling, including focus and the click
                    // listener, still run after the dropdown opens.
                    return false;
                }
            });

            textView.setOnClickListener(v -> {
                textView.showDropDown();
            });
        });

        return completableFuture.toCompletableFuture();
    }

    private void selectItem(int position) {
        // -1 means no choice: the adapter's selection becomes -1 and the text empties.
        if(position == -1) {
            adapter.setSelection(position);
            textView.setText(null);
        } else {
            TermModel termModel = adapter.getItem(position);

            textView.setText(termModel.getName());
            adapter.setSelection(position);
            // Runs the adapter's filter with no constraint after setText, so the dropdown is not
            // left narrowed to the name just set.
            adapter.getFilter().filter(null);
        }
        textView.setError(null);
    }

    private void selectItem(String itemName) {
        // Resolves the name through the adapter, so the adapter must already be filled; the
        // resulting position then takes the same path as a tap.
        selectItem(adapter.getPositionOf(itemName));
    }

    @Override
    public CompletableFuture<View> initField(Object value) {
        CompletableFuture completableFuture = new CompletableFuture();

        // A listing keeps its terms as a list of names, as the other term fields read it; the
        // first is shown. String.valueOf(null) yields "null", looked up as a term named "null".
        Object name = value instanceof List && !((List<?>) value).isEmpty() ? ((List<?>) value).get(0) : value;
        selectItem(String.valueOf(name));

        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }
}
