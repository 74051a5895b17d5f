/*
 * Builds an edit form for a listing and collects what the user enters. When the shared
 * EditListingViewModel publishes a listing with a listing type, loadForm fetches the user's
 * packages, then the field definitions for that type, and renders a heading, every eligible field,
 * then a pictures heading and a no-picture field. Each render returns a CompletableFuture, and the
 * loading flag is cleared and the fields sorted by priority only after all of them complete. The
 * rendered fields kept in the fields list then serve validation, value collection and activity
 * results, so those calls only see fields once a form has loaded.
 */
package com.cynorel.rmp.ui.form.listing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.fields.BaseField;
import com.cynorel.rmp.models.fields.FieldsViewModel;
import com.cynorel.rmp.models.fields.FormHeadingField;
import com.cynorel.rmp.models.fields.images.FileField;
import com.cynorel.rmp.models.fields.images.NoPicField;
import com.cynorel.rmp.models.listing.EditListingViewModel;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.user.packages.PackageViewModel;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.CustomScrollView;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.PhotoTakerActivity;
import com.tomandrieu.utilities.FragmentExtended;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

public class ListingFormFragment<Field extends BaseField> extends FragmentExtended implements ListingFormListener {

    private static final String TAG = "ListingForm";


    private LinearLayout container;
    /**
     * Holds only the fields actually rendered in the current form, and is cleared on each reload,
     * so validation and value collection never see skipped or stale fields.
     */
    private ArrayList<Field> fields = new ArrayList<>();


    private CustomScrollView scrollView;
    private EditListingViewModel editListingViewModel;
    private PostListingModel listing;

    /**
     * Maps each rendered field's slug to its view once that field's render completes; entries are
     * overwritten, not cleared, when the form reloads.
     */
    private HashMap<String, View> fieldsView = new HashMap<>();


    /**
     * The arguments Bundle is empty; all form data comes from the activity-scoped view models
     * instead.
     */
    public static ListingFormFragment newInstance( ) {
        Bundle args = new Bundle();
        ListingFormFragment fragment = new ListingFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.add_listing_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fields = new ArrayList<>();
        container = view.findViewById(R.id.container);
        scrollView = view.findViewById(R.id.scroll_view);
        // Scoped to the activity so this fragment shares the listing and loading state with the
        // rest of the edit flow.
        editListingViewModel = new ViewModelProvider(requireActivity()).get(EditListingViewModel.class);

        editListingViewModel.getPostLiveData().observe(getViewLifecycleOwner(), listingModel -> {
            this.listing = listingModel;
            // A form is built only for a non-null listing with a non-empty type while nothing is
            // loading; for example a listing with type "" or an update arriving during a load is
            // ignored.
            if (listing == null || editListingViewModel.isLoading().getValue() || listing.getListingType() == null || listing.getListingType().isEmpty()) return;
            loadForm();
        });


    }

    private void loadForm() {

        // Fields and packages both come from activity-scoped view models, so their LiveData
        // outlives this fragment's view.
        FieldsViewModel<Field> fieldsViewModel = new ViewModelProvider(requireActivity()).get(FieldsViewModel.class);
        PackageViewModel packageViewModel = new ViewModelProvider(requireActivity()).get(PackageViewModel.class);
        // Set before the requests start, so a listing update arriving meanwhile is ignored by the
        // check in onViewCreated.
        editListingViewModel.setLoading(true);


        // Packages are fetched first because the user's package ids decide which conditional
        // fields may be shown.
        packageViewModel.getUserPackages(LoggedUser.getInstance(getContext()).getUser().getRmpAuthToken()).observe(requireActivity(), packageResponseModel -> {
            if(packageResponseModel == null){
                errorLoading(getString(R.string.error_retrieving_user_info));
                return;
            }

            // Field definitions are requested with the lower-cased listing type, and a null or
            // empty list is treated as a load error with a retry option.
            fieldsViewModel.getFields(listing.getListingType().toLowerCase()).observe(requireActivity(), fieldsList -> {
                if(fieldsList == null || fieldsList.isEmpty()){
                    errorLoading(getString(R.string.error_retrieving_fields, listing.getListingTypeTranslated(getContext())));
                    return;
                }

                    // Clearing views and fields first lets a retry or reload rebuild the form from
                    // scratch instead of appending to the old one.
                    container.removeAllViews();
                    fields.clear();

                    ArrayList<CompletableFuture<View>> futures = new ArrayList<>();

                    // LABELS


                    FormHeadingField formEdit = new FormHeadingField();
                    formEdit.setListingType(listing.getListingType().toLowerCase());
                    formEdit.setLabel(getString(R.string.edit_information));
                    formEdit.setIcon("ic-crayon-black");
                    formEdit.setType("form-heading");

                    try {
                        // The heading gets a null current value; its view is added to the
                        // container only when its future completes.
                        CompletableFuture<View> future = formEdit.getRender((PhotoTakerActivity) requireActivity(), scrollView, null);
                        futures.add(future);
                        future.whenComplete((view, throwable) -> container.addView(view));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    for (int i = 0; i < fieldsList.size(); i++){
                        try {
                            Field field = fieldsList.get(i);
                            // Fields hidden from the submit form are skipped entirely, so they are
                            // neither rendered nor validated nor submitted.
                            if(!field.getShowInSubmitForm()) continue;
                            // A field without conditional logic always renders; one with it
                            // renders only if canBeRendered accepts the user's package ids.
                            if(!field.getConditionalLogic() || ((Field) field).canBeRendered(packageResponseModel.getPackagesId())){
                                // The listing's stored value for this slug is passed in so the
                                // field opens pre-filled with the current data.
                                CompletableFuture<View> future = field.getRender((PhotoTakerActivity) requireActivity(), scrollView, listing.get(field.getSlug()));
                                fields.add(field);
                                futures.add(future);
                                future.whenComplete((view1, throwable) -> fieldsView.put(field.getSlug(), view1));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                    FormHeadingField formPictures = new FormHeadingField();
                    formPictures.setListingType(listing.getListingType().toLowerCase());
                    formPictures.setLabel(getString(R.string.pictures));
                    formPictures.setIcon("ic-picture-time");
                    formPictures.setType("form-heading");

                    NoPicField noPicField = new NoPicField();
                    noPicField.setListingType(listing.getListingType().toLowerCase());
                    noPicField.setType("no_picture");


                    try {
                        CompletableFuture<View> future = formPictures.getRender((PhotoTakerActivity) requireActivity(), scrollView, null);
                        futures.add(future);
                        future.whenComplete((view, throwable) -> container.addView(view));

                        CompletableFuture<View> future2 =null;

                        // Nested so a failure in the no-picture field leaves the pictures heading
                        // in place, while a failure in the heading skips both.
                        try {
                           future2 = noPicField.getRender((PhotoTakerActivity) requireActivity(), scrollView, null);
                           futures.add(future2);
                           future2.whenComplete((view, throwable) -> container.addView(view));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }




                    // allOf completes only after every render future finishes; this callback runs
                    // only when all of them finished normally, and that is the only place the
                    // loading flag is cleared after a successful load.
                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenAccept( a -> {
                        Log.e("Test", "form init completely ");
                        editListingViewModel.setLoading(false);
                        // Sorting by priority fixes the order in which getFormErrors reports
                        // errors and picks the first invalid field to scroll to.
                        Collections.sort(fields, new Comparator<BaseField>() {
                            @Override
                            public int compare(BaseField o1, BaseField o2) {
                                return o1.getPriority().compareTo(o2.getPriority());
                            }
                        });
                    });




            });
        });
    }

    private void errorLoading(String error){
        editListingViewModel.setLoading(false);
        Log.e("Test", String.valueOf(listing));

        // Without a listing type no form can be built, so the snackbar sends the user back to step
        // 0 instead of offering a retry.
        if (listing == null || listing.getListingType() == null || listing.getListingType().isEmpty()) {
            AppUtils.getSnackbar(requireActivity().findViewById(R.id.bottomAppBar),
                    getString(R.string.need_listing_type),
                    getString(R.string.go_back), 0,
                    view -> {
                        editListingViewModel.setCurrentStep(0);
                    }).show();
            return;
        }

        AppUtils.getSnackbar(requireActivity().findViewById(R.id.bottomAppBar),
                error,
                getString(R.string.retry), 0,
                view -> {
                    // Retry reruns the whole load, including the package request, starting from a
                    // cleared form.
                    loadForm();
                }).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every rendered field receives the result, so whichever field started the request can
        // pick up its data.
        for (int i = 0; i < fields.size(); i++){
            fields.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ArrayList<String> getFormErrors() {
        ArrayList<String> fieldError = new ArrayList<>();
        boolean scrolled = false;
        for (int i = 0; i < fields.size(); i++){
            if(!fields.get(i).isValid()){
                fieldError.add(fields.get(i).getSlug());
                if(!scrolled){
                    int finalI = i;
                    // The 200 ms delay lets pending layout settle before measuring how far to
                    // scroll.
                    scrollView.postDelayed(() -> {
                        scrollView.smoothScrollTo(0,AppUtils.findDistanceToScroll(scrollView, fields.get(finalI).getView()));
                    },200);
                    scrolled = true;
                }
            }
        }
        return fieldError;
    }

    @Override
    public Map<String, String> getFormValues() {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < fields.size(); i++){
            if(fields.get(i).getInputValues() != null ){
                if(!(fields.get(i) instanceof FileField)) values.putAll(fields.get(i).getMappedValue());
            }
        }
        return values;
    }

    /**
     * The counterpart of getFormValues for FileField instances only, mapping keys to lists of file
     * entries.
     */
    public HashMap<String, ArrayList<String>> getFileValues() {
        HashMap<String, ArrayList<String>> values = new HashMap<>();
        for (int i = 0; i < fields.size(); i++){
            if(fields.get(i).getInputValues() != null ){
                if((fields.get(i) instanceof FileField)) values.putAll  (((FileField) fields.get(i)).getFileValues());
            }
        }
        return values;
    }
}
