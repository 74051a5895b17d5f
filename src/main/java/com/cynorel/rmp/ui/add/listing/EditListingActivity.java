/*
 * Hosts a paged form for creating or editing a listing, with swiping turned off. Page changes come
 * from the view model's current-step LiveData, not from the pager. When the launching intent
 * carries a listing under "extra_object", the pager holds only the form page and the listing id is
 * added to the submitted values; otherwise a type-selection page comes before the form. Validation
 * asks the form fragment for errors, confirms with a dialog, and then send posts the form values
 * and reacts to the response code. Back presses step backwards through the view model, and
 * activity results are forwarded to every attached fragment.
 */
package com.cynorel.rmp.ui.add.listing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.listing.EditListingViewModel;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.listing.PostViewModel;
import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.ui.form.ListingSelectTypeFragment;
import com.cynorel.rmp.ui.form.listing.ListingFormFragment;
import com.cynorel.rmp.ui.form.listing.ListingFormListener;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.PhotoTakerActivity;
import com.cynorel.rmp.utils.Toast;
import com.google.android.material.snackbar.Snackbar;
import com.tomandrieu.utilities.PagingViewPager;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Edit Listing activity
 * container of the
 * ListingSelectTypeFragment
 * and the ListingFormFragment
 */

public class EditListingActivity extends PhotoTakerActivity implements ListingFormListener {

    private static final String TAG = "EditListing";
    PagingViewPager mViewPager;
    ViewPagerAdapter adapter;
    AppCompatButton mPreviousStepButton;
    CircularProgressButton mValidateButton;
    /**
     * Holds the post being edited, the current page index and the loading flag; the observers set
     * up in onCreate turn its changes into UI updates.
     */
    EditListingViewModel postViewModel;
    private ListingFormFragment listingFormFragment;
    /**
     * Index of the page that shows the validate button: 1 for a new listing (type page at 0, form
     * at 1) and 0 when editing (form only). It must be set before setupPager reads it.
     */
    private int FORM_LISTING_NB_STEP = 1;
    /**
     * Stays null for a new listing; getFormValues sends it only when it is set and is not "-404".
     */
    private String listingId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_listing_activity);
        postViewModel = new ViewModelProvider(this).get(EditListingViewModel.class);
        // The step observer below first receives this 0 once the activity is started, and it moves
        // the pager to the first page.
        postViewModel.setCurrentStep(0);
        // check if there's Extras data
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable("extra_object") != null) {
            PostListingModel listing = getIntent().getExtras().getParcelable("extra_object");
            postViewModel.setPost(listing);
            // Kept so that getFormValues can add it to the submitted values as "job_id".
            listingId = listing.getId();
            // Editing skips the type-selection page, so the form is page 0.
            FORM_LISTING_NB_STEP = 0;
        } else {
            postViewModel.setPost(new PostListingModel());
            FORM_LISTING_NB_STEP = 1;
        }

        // Fades the overlay to full opacity or to zero over 500 ms as the loading flag changes.
        postViewModel.isLoading().observe(this, loading -> SeeykoViewUtils.fadeView(findViewById(R.id.progress_overlay), loading ? View.VISIBLE : View.GONE, loading ? 1f : 0f, 500));
        // LiveData delivers values only once the activity is started, so mViewPager and
        // mValidateButton, assigned later in onCreate, already exist when this first runs.
        postViewModel.getCurrentStep().observe(this, step -> {
            stepUpdate(step);
            mViewPager.setCurrentItem(step, true);
        });

        // Must run after FORM_LISTING_NB_STEP is set, because that value decides whether the type
        // page is added.
        setupPager();
        mPreviousStepButton = findViewById(R.id.go_previous_btn);
        mValidateButton = findViewById(R.id.validate_btn);
        // The previous button reuses onBackPressed, so it gets the same confirmation dialog.
        mPreviousStepButton.setOnClickListener(view -> onBackPressed());
        mValidateButton.setOnClickListener(view -> validate());
    }

    private void stepUpdate(Integer step) {
        updateButtons(step);
    }

    /**
     * Update the button to display the right buttons
     * according to the step
     */
    private void updateButtons(Integer step) {
        // step is unboxed for this comparison, so it must not be null.
        if (step == FORM_LISTING_NB_STEP) {
            mValidateButton.setVisibility(View.VISIBLE);
        } else {
            mValidateButton.setVisibility(View.GONE);
        }
    }

    private void send() {
        // Starts the button spinner, then posts the auth token, the listing type of the post held
        // by the view model, and the current form values. requireNonNull holds because onCreate
        // always sets a post.
        mValidateButton.startAnimation();
        postViewModel.sendListing(LoggedUser.getInstance(this).getUser().getRmpAuthToken(), Objects.requireNonNull(postViewModel.getPostLiveData().getValue()).getListingType(), getFormValues())
                .observe(this, responseModel -> {
                    Log.e(TAG, "response: " + responseModel);
                    // Only code 200 counts as success: a thank-you toast, then the activity
                    // closes.
                    if (responseModel != null && responseModel.getCode() == 200) {
                        Toast.makeText(this, getString(R.string.thanks_to_you), Toast.LENGTH_LONG, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_thumb_up, getTheme()), R.color.green, R.color.black).show();
                        finish();
                    } else if (responseModel != null) {
                        switch (responseModel.getCode()) {
                            // Code 504 carries a list of error strings in its data. They are
                            // joined into one message shown through the snackbar's learn-more
                            // action; for example ["title", "price"] becomes "title, price.".
                            case 504:
                                ArrayList<String> errors = (ArrayList<String>) responseModel.getData();
                                StringBuilder errorMsg = new StringBuilder();
                                for (String error : errors) {
                                    if (errorMsg.length() > 1) errorMsg.append(", ");
                                    errorMsg.append(error);
                                }
                                errorMsg.append(".");
                                AppUtils.getSnackbar(findViewById(R.id.bottomAppBar), R.string.error_fill_correctly_the_fields, R.string.learn_more, Snackbar.LENGTH_LONG, v -> AppUtils.getClassicAlertDialog(EditListingActivity.this, errorMsg.toString()).show()).show();
                                break;
                            // Any other refusal (401, 403, 404, 400...) shows the generic error.
                            default:
                                AppUtils.getSnackbar(findViewById(R.id.bottomAppBar), R.string.error_firebase_request, Snackbar.LENGTH_LONG).show();
                                break;
                        }
                    } else {
                        // A null response gets the same generic snackbar as an unexpected code.
                        AppUtils.getSnackbar(findViewById(R.id.bottomAppBar), R.string.error_firebase_request, Snackbar.LENGTH_LONG).show();
                    }
                    // Runs on every outcome, including success, where finish has already been
                    // requested.
                    mValidateButton.revertAnimation();
                });
    }

    private void validate() {
        Log.e(TAG, "validate : " + getFormErrors());
        // Only an empty error list opens the confirmation dialog, and only its positive button
        // calls send.
        if (getFormErrors().isEmpty()) {
            Log.e(TAG, "listing values: " + getFormValues());
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
            builder.setMessage(getString(R.string.question_send_form))
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> send())
                    .setNegativeButton(getString(R.string.go_back), (dialog, id) -> dialog.dismiss());
            builder.create();
            builder.show();
        } else {
            AppUtils.getSnackbar(findViewById(R.id.bottomAppBar), R.string.error_fill_correctly_the_fields, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Initialize the Pager of the Activity
     * Contains the different fragments like 1 then 2 then 3
     */
    private void setupPager() {
        mViewPager = findViewById(R.id.add_listing_pager);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // When editing, only the form page is added, so page indices match FORM_LISTING_NB_STEP.
        if (FORM_LISTING_NB_STEP > 0)
            adapter.addFragment(ListingSelectTypeFragment.newInstance(), getString(R.string.map));
        // Kept as a field because getFormErrors, getFormValues and getFilesValues all delegate to
        // it.
        listingFormFragment = ListingFormFragment.newInstance();
        adapter.addFragment(listingFormFragment, getString(R.string.map));
        // With swiping off, pages change only through the current-step observer.
        mViewPager.setPagingEnabled(false); // disable scrolling user's finger
        // A limit of 3 covers both pages, so neither page's views are torn down when moving
        // between steps.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Override the return button to determine
     * if we are on Map step or in form
     * in order to put a Warning AlertDialog
     */
    @Override
    public void onBackPressed() {

        // Past the first step and while not loading, the user is asked before stepping back;
        // otherwise the default back handling runs. Both LiveData values are unboxed here, so
        // neither may be null.
        if (!postViewModel.isLoading().getValue() && postViewModel.getCurrentStep().getValue() > 0) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
            builder.setMessage(getResources().getString(R.string.question_go_back))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            // The step observer in onCreate moves the pager to whatever step this
                            // sets.
                            postViewModel.previous();
                        }
                    }).setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.dismiss());
            builder.create().show();

        } else {
            super.onBackPressed();
        }
    }


    /**
     * Dispatch the result of the results
     * to the desired fragments
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment in the support manager receives each result, so each must ignore request
        // codes it did not start.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ArrayList<String> getFormErrors() {
        return listingFormFragment.getFormErrors();
    }

    @Override
    public Map<String, String> getFormValues() {
        Map<String, String> values = listingFormFragment.getFormValues();
        // An edited listing with id "42" gets job_id=42; a null id or "-404" adds no key.
        if (listingId != null && !listingId.equals("-404")) {
            values.put("job_id", listingId);
        }
        return values;
    }

    @Override
    protected void savePhoto(AppCompatImageView btnFileResult, String path, String image) {

    }

    @Override
    protected void callbackWhenImageUploaded() {

    }

    private HashMap<String, ArrayList<String>> getFilesValues() {
        // Delegates to the form fragment, like getFormErrors and getFormValues.
        return listingFormFragment.getFileValues();
    }

    /**
     * Send one picture per request
     *
     * @param picturesList the list which contains pictures (as formated string)
     * @param position     the position to upload
     */
    private void uploadPicture(String keySlug, ArrayList<String> picturesList, int position, String listingId) {
        // Uploads one picture per call and recurses on success, so pictures go one at a time in
        // list order under the key keySlug. When position reaches the list size, a success toast
        // is shown and the activity finishes with RESULT_OK. A null or failed response shows a
        // dialog with the 1-based picture number (position 0 shows 1), and its OK button also
        // finishes with RESULT_OK.
        updateProgressBar();
        if (position < picturesList.size()) {
            HashMap<String, String> files = new HashMap<>();
            files.put(keySlug, picturesList.get(position));
            Log.e(TAG, "sending pictures : " + position + " ... " + files.get("gallery"));

            // This local shadows the postViewModel field inside this method; ViewModelProvider
            // returns the same PostViewModel instance on each recursive call.
            PostViewModel postViewModel = new ViewModelProvider(this).get(PostViewModel.class);
            postViewModel.sendPicture(LoggedUser.getInstance(this).getUser().getRmpAuthToken(), listingId, files).observe(this, new Observer<ResponseModel>() {
                @Override
                public void onChanged(ResponseModel responseModel) {
                    if (responseModel != null && responseModel.isSuccessful()) {
                        Log.e(TAG, "Picture send success : " + files.get("gallery") + " ...");
                        // After the last picture, the recursive call with position + 1 reaches the
                        // size check above and ends the upload there.
                        if (position < picturesList.size()) {
                            uploadPicture(keySlug, picturesList, position + 1, listingId);
                        } else {
                            Toast.makeText(EditListingActivity.this, getString(R.string.pictures_upload_success), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(EditListingActivity.this, R.style.RideMyPark_AlertDialogStyle));
                        builder.setMessage(getString(R.string.error_sending_photo_nb, position + 1))
                                .setPositiveButton(getText(R.string.ok), (dialog, id) -> {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                });
                        builder.show();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.pictures_upload_success), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void updateProgressBar() {

    }
}
