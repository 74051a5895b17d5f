package com.cynorel.rmp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleAdapter;
import com.cynorel.rmp.base.LocationFragment;
import com.cynorel.rmp.ui.session.list.SessionFlexibleItem;

/**
 * Base of the filtered session and park lists: the adapter, the search filter, item expansion and
 * an empty state (text, action button, loader): R.layout.filtered_list_empty_state, taken from the
 * fragment's layout when it includes it, otherwise added over its root when first used.
 */
public abstract class FilteredListFragment extends LocationFragment {

    protected RmpFlexibleAdapter<SessionFlexibleItem> mAdapter;

    private TextView defaultText;
    private Button defaultButton;
    private View loading;

    public abstract void filter(String text);

    /**
     * Finds the empty state in the fragment's view, or adds it over the root the first time.
     */
    private boolean findEmptyState() {
        View view = getView();
        if (view == null) {
            return false;
        }
        View emptyState = view.findViewById(R.id.filtered_list_empty_state);
        if (emptyState == null && view instanceof ViewGroup) {
            emptyState = getLayoutInflater().inflate(R.layout.filtered_list_empty_state, (ViewGroup) view, false);
            ((ViewGroup) view).addView(emptyState);
        }
        if (emptyState == null) {
            return false;
        }
        defaultText = emptyState.findViewById(R.id.filtered_list_default_text);
        defaultButton = emptyState.findViewById(R.id.filtered_list_default_btn);
        loading = emptyState.findViewById(R.id.filtered_list_loading);
        return true;
    }

    /**
     * Collapses every other item and expands the one at position, or collapses it if open.
     */
    protected void toggleExpansion(int position) {
        SessionFlexibleItem item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.isExpanded()) {
            item.collapse();
        } else {
            mAdapter.collapseAll(position);
            item.expand();
        }
    }

    protected void setDefaultValues(String text, String buttonText, View.OnClickListener listener) {
        if (!findEmptyState()) {
            return;
        }
        defaultText.setText(text);
        defaultButton.setText(buttonText);
        defaultButton.setOnClickListener(listener);
    }

    protected void showDefaultText(boolean show) {
        if (!findEmptyState()) {
            return;
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        defaultText.setVisibility(visibility);
        defaultButton.setVisibility(show && defaultButton.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void showLoading(boolean show) {
        if (!findEmptyState()) {
            return;
        }
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            showDefaultText(false);
        }
    }
}
