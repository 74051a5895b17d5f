/*
 * Feeds TermModel items to a list or spinner, labelling each row with the term's name and count
 * and tinting the row chosen through setSelection. Lookups by name ignore case and return null or
 * -1 when nothing matches.
 */
package com.cynorel.rmp.models.terms;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;

public class TermAdapter<T> extends ArrayAdapter<TermModel> {

    /**
     * Position of the highlighted row, or -1 when nothing is selected.
     */
    private int mSelectedIndex;

    public TermAdapter(AppCompatActivity context, int resource) {
        super(context, resource);
        mSelectedIndex = -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        TermModel termModel = getItem(position);
        // The row layout's root view must be an AppCompatTextView, or this cast fails.
        AppCompatTextView textView = ((AppCompatTextView) view);
        // For example, a term named "Rock" with count 12 shows as "Rock (12)".
        textView.setText(termModel.getName() + " (" + termModel.getCount() + ")");

        if (position == mSelectedIndex ) {
            Resources resources = view.getContext().getResources();
            view.setBackgroundColor(resources.getColor(R.color.grey));
        } else {
            // Reset explicitly because a recycled row view may still carry the grey from an
            // earlier position.
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    public void setSelection(int position) {
        mSelectedIndex = position;
        // Redraws the rows so the old highlight is cleared and the new one is drawn. The position
        // is not range-checked.
        notifyDataSetChanged();
    }

    public TermModel getItem(String name) {
        for (int i = 0; i < this.getCount(); i++) {
            // name must be non-null because it is lower-cased here. The first match ignoring case
            // wins.
            if (this.getItem(i).getNameLowerCase().equals(name.toLowerCase())) {
                return this.getItem(i);
            }
        }
        return null;
    }

    public int getPositionOf(String name) {
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).getNameLowerCase().equals(name.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasItemSelected() {
        return mSelectedIndex != -1;
    }
}
