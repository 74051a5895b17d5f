/*
 * Lets the user pick several taxonomy terms from an autocomplete dropdown, each shown as a
 * closable chip in a flexbox. Picking a term, by click or from the default list, inserts a chip
 * before the flexbox's last child and removes the term from the adapter. Closing the chip puts the
 * term back, sorted by name. Because that last child is not a chip, a count of one or less means
 * no chips, which hasErrors and checkPlaceholder rely on. getInputValues maps chip texts back to
 * term ids by name.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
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
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.google.firebase.firestore.Exclude;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class TermsMultiSelectField extends TermsSelectField {

    transient AppCompatAutoCompleteTextView autoCompleteTextView;
    private transient TermAdapter<TermModel> adapter;
    private transient FlexboxLayout chipGroup;
    private transient ArrayList<Object> terms;
    /**
     * Set only by hasErrors and cleared only by resetErrors; showErrors reads it.
     */
    private boolean isEmpty;

    public TermsMultiSelectField() {
    }

    protected TermsMultiSelectField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TermsMultiSelectField> CREATOR = new Parcelable.Creator<TermsMultiSelectField>() {
        @Override
        public TermsMultiSelectField createFromParcel(Parcel in) {
            return new TermsMultiSelectField(in);
        }

        @Override
        public TermsMultiSelectField[] newArray(int size) {
            return new TermsMultiSelectField[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    @Override
    protected void resetErrors() {
        isEmpty = false;
        autoCompleteTextView.setError(null);
    }

    @Override
    protected void showErrors() {
        Log.e(getSlug(), "show errors: " + isEmpty);
        if (isEmpty)
            autoCompleteTextView.setError(mContext.getString(R.string.error_obligatory_field));
    }

    @Override
    protected boolean hasErrors() {
        // While the field is optional, isEmpty keeps its value, which is false after resetErrors.
        // When required, a group holding just its non-chip child has a count of 1 and reports an
        // error.
        Log.e(getSlug(), "hasErrors: " + getRequired() + " : " + chipGroup.getChildCount());
        if (getRequired()) {
            // the group always holds one non-chip child after the chips
            if (chipGroup.getChildCount() <= 1)
                isEmpty = true;
        }
        return isEmpty;
    }

    @Override
    public String getInputValues() {
        List<Integer> selectedValues = new ArrayList<>();

        // Non-chip children are skipped. Chips "Red" and "Green" with ids "4" and "7" give "[4,7]"
        // in chip order, and no chips return null.
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            if (chipGroup.getChildAt(i) instanceof Chip) {
                Chip chip = (Chip) chipGroup.getChildAt(i);
                for (TermModel term : taxonomyTerms) {
                    if (term.getName().equals(chip.getText())) {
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

    /**
     * The first response with a positive code fills taxonomyTerms and the adapter, adds the default
     * chips and completes the future; a later emission leaves them as they are.
     */
    @Override
    public CompletableFuture<View> initView(View v, ScrollView scrollView, Object defaultValue) throws Exception {
        CompletableFuture<View> completableFuture = new CompletableFuture<>();
        super.initView(v, scrollView, defaultValue).whenComplete((view, throwable) -> {
            autoCompleteTextView = v.findViewById(R.id.select_field_autocomplete);
            chipGroup = v.findViewById(R.id.select_field_flexbox);
            terms = new ArrayList<>();
            adapter = new TermAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line);
            autoCompleteTextView.setAdapter(adapter);

            autoCompleteTextView.setOnItemClickListener((parent, view1, pos, id) -> {
                selectItem(pos);
            });

            // Returning false passes the touch on to normal handling, so focus and the click
            // listener still run.
            autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    autoCompleteTextView.showDropDown();
                    return false;
                }
            });

            autoCompleteTextView.setOnClickListener(v1 -> {
                autoCompleteTextView.showDropDown();
            });

            getValues().observe(mContext, data -> {
                Log.e("TermMultiSelect", "init view of " + getSlug() + " with default values :" + defaultValue);
                // the terms and the picked chips are already in place
                if (completableFuture.isDone()) return;
                // A response without data or with a non-positive code still empties the adapter
                // but leaves the future pending, so a later good response can finish the setup.
                adapter.clear();
                if (data != null && data.getCode() > 0) {
                    taxonomyTerms.addAll(data.getData());
                    adapter.addAll(data.getData());
                    initField(defaultValue).whenComplete((view1, throwable1) -> {
                        completableFuture.complete(v);
                    });
                }
            });

            // Runs before any chip exists, so the placeholder shows from the start.
            checkPlaceholder();

        });
        return completableFuture.toCompletableFuture();

    }

    /**
     * Clearing the text first resets the dropdown filter. A position below zero adds nothing.
     */
    private void selectItem(int pos) {
        autoCompleteTextView.setText(null);
        if (pos > -1) {
            TermModel term = adapter.getItem(pos);
            addChipToGroup(term);
        }
    }

    /**
     * Only terms still in the adapter can be found, since picked terms are removed from it.
     */
    private void selectItem(String value) {
        int pos = adapter.getPositionOf(value);
        selectItem(pos);
    }

    @Exclude
    private void addChipToGroup(TermModel termSelected) {
        // The close handler refers back to this chip and term, so each chip restores exactly the
        // term it was made from.
        Chip chip = (Chip) LayoutInflater.from(mContext).inflate(R.layout.simple_chip, null, false);
        chip.setText(termSelected.getName());
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(v -> {
            chipGroup.removeView(chip);
            adapter.add(termSelected);
            // Names are compared with String.compareTo, so the order is case-sensitive and "Zeta"
            // sorts before "apple".
            adapter.sort(new Comparator<TermModel>() {
                @Override
                public int compare(TermModel o1, TermModel o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            adapter.notifyDataSetChanged();
            // Filtering again with the current text makes the dropdown show the restored term at
            // once.
            adapter.getFilter().filter(autoCompleteTextView.getText(), null);
            checkPlaceholder();
        });
        // Inserting at count minus one keeps the non-chip child last. A group holding only that
        // child has a count of 1, so the first chip goes to index 0.
        chipGroup.addView(chip, chipGroup.getChildCount() - 1);
        adapter.remove(termSelected);
        adapter.notifyDataSetChanged();
        adapter.getFilter().filter(autoCompleteTextView.getText(), null);
        checkPlaceholder();
        // A pick clears any shown required-field error.
        autoCompleteTextView.setError(null);
    }

    @Exclude
    private void checkPlaceholder() {
        if (chipGroup.getChildCount() <= 1) {
            autoCompleteTextView.setHint(getTranslatedPlaceholder());
        } else {
            autoCompleteTextView.setHint(null);
        }
    }

    @Override
    public CompletableFuture<View> initField(Object defaultValue) {
        CompletableFuture<View> completableFuture = new CompletableFuture<>();

        // defaultValue must be a list of term names. Each goes through selectItem(String) in
        // order, so chips appear in list order.
        ArrayList<String> valuesList = (ArrayList<String>) defaultValue;
        for (int i = 0; i < valuesList.size(); i++) {
            Log.e("TermMultiSelect", "try to add value : " + valuesList.get(i));
            selectItem(valuesList.get(i));
        }

        completableFuture.complete(view);
        return completableFuture.toCompletableFuture();
    }
}
