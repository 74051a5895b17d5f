/*
 * Shows the first step of creating a listing: two buttons, each writing a listing type into the
 * activity-scoped EditListingViewModel and moving it to step 1.
 */
package com.cynorel.rmp.ui.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.EditListingViewModel;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.tomandrieu.utilities.FragmentExtended;

public class ListingSelectTypeFragment extends FragmentExtended {


    /**
     * The arguments bundle stays empty because the fragment takes no parameters.
     */
    public static ListingSelectTypeFragment newInstance() {

        Bundle args = new Bundle();

        ListingSelectTypeFragment fragment = new ListingSelectTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.select_listing_type_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity rather than the fragment, so any other fragment of that activity
        // that asks the provider for this class gets the same instance and sees the chosen type
        // and step.
        EditListingViewModel addPostViewModel = new ViewModelProvider(requireActivity()).get(EditListingViewModel.class);

        view.findViewById(R.id.select_event_type_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map comes from a fresh PostListingModel with only the type "events" set.
                addPostViewModel.updatePostModel(new PostListingModel()
                        .withListingType("events")
                        .toMap());
                // Called after updatePostModel, so the type is already stored when the step
                // changes.
                addPostViewModel.setCurrentStep(1);
            }
        });


        view.findViewById(R.id.select_skatepark_type_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the event button, but the type is "spot".
                addPostViewModel.updatePostModel(new PostListingModel()
                        .withListingType("spot")
                        .toMap());
                addPostViewModel.setCurrentStep(1);
            }
        });
    }
}
