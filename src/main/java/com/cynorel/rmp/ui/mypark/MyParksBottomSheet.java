/*
 * A bottom sheet titled with a park's name whose single button asks the activity's
 * BookmarkViewModel to remove that park from a named list, then closes.
 */
package com.cynorel.rmp.ui.mypark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.ui.mypark.bookmarks.BookmarkViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet opened by a long press on a bookmarked park: removes it from the list it is shown in.
 */
public class MyParksBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_PARK = "extra_object";
    private static final String ARG_LIST = "listName";

    public MyParksBottomSheet() {
    }

    /**
     * The park and the list name travel in the arguments so they come back when the system
     * recreates the fragment through the empty constructor.
     */
    public MyParksBottomSheet(PostListingModel park, String listType) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARK, park);
        args.putString(ARG_LIST, listType);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_bottom_sheet, container, false);
        // requireArguments throws if the sheet was created with the empty constructor and never
        // given arguments.
        PostListingModel park = requireArguments().getParcelable(ARG_PARK);
        String listType = requireArguments().getString(ARG_LIST);

        ((TextView) view.findViewById(R.id.bottom_sheet_title)).setText(park.getName());
        Button removeButton = view.findViewById(R.id.bottom_sheet_action_btn);
        removeButton.setText(R.string.my_parks_remove_from_list);
        removeButton.setOnClickListener(v -> {
            // The list view model is the activity's, shared with the list showing the park.
            new ViewModelProvider(requireActivity()).get(BookmarkViewModel.class)
                    .removeFromList(park.getId(), listType);
            // Dismissed straight after asking the view model to remove the park; the list showing
            // it reads the same activity-scoped view model.
            dismiss();
        });
        return view;
    }
}
