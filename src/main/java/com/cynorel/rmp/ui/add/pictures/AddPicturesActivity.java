/*
 * Builds a local gallery of up to four cropped photos for an existing listing, then uploads them
 * one at a time. onCreate reads the listing from the launching intent and setupView wires the
 * inherited gallery (recycler, dataset, adapter, localImages) into a centred, wrapping flex
 * layout. Adding a photo shows the validate button. validatePhotos asks for confirmation,
 * sendPhotos encodes each local image from its bound view holder, and uploadPicture posts them in
 * order. Each success triggers the next call, and progress is shown on an overlay. Back and home
 * ask for confirmation while the gallery has photos, so they are not discarded silently.
 */
package com.cynorel.rmp.ui.add.pictures;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.gallery.GalleryActivity;
import com.cynorel.rmp.gallery.GalleryAdapter;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.listing.PostViewModel;
import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AddPicturesActivity extends GalleryActivity {

    private final static String TAG = "AddPicturesActivity";

    /**
     * Source of the id used for uploads and of the slug used to build photo request codes.
     */
    private PostListingModel listing;
    /**
     * Overlay holding the upload text and circular progress bar; updateProgressBar looks both up
     * inside it.
     */
    private View progressOverlay;
    private Toolbar toolbar;
    private FloatingActionButton validateButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable("extra_object") != null) {
            listing = getIntent().getExtras().getParcelable("extra_object");
        }
        else {
            Toast.makeText(this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
            finish();
        }
        setupView();
    }

    private void setupView()
    {
        toolbar = findViewById(R.id.toolbar);

        validateButton = findViewById(R.id.validate_photos);
        progressOverlay = findViewById(R.id.advance_progress_overlay);
        progressOverlay.setVisibility(View.GONE);
        // The gallery holder and its fields come from GalleryActivity; this screen fills them in
        // with its own views.
        gallery.recyclerView = findViewById(R.id.gallery_recycler);

        // Items flow left to right, wrap onto new rows and are centred, so the large thumbnails
        // form a centred grid.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        gallery.recyclerView.setLayoutManager(flexboxLayoutManager);

        gallery.dataset = new ArrayList<>();
        // The adapter gets the same dataset and localImages lists that the four-photo limit, the
        // back checks and sendPhotos read, so all of them see the same contents.
        gallery.adapter = new GalleryAdapter(this, gallery.dataset, GalleryAdapter.ItemSize.VERY_BIG,  gallery.localImages);
        gallery.adapter.setHasChange(false);
        gallery.recyclerView.setAdapter(gallery.adapter);
        gallery.adapter.notifyDataSetChanged();

        // Runs whenever a row view is recycled; once the dataset is empty the validate button
        // fades out, since there is nothing left to send.
        gallery.recyclerView.setRecyclerListener((holder -> {
            if (gallery.dataset.size() < 1) {
                SeeykoViewUtils.fadeView(validateButton, View.GONE, 0, 500);
            }}));

        configureActionBar();
    }

    private void configureActionBar() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.adding_photos));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_custom_back_arrow);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        // The theme attribute colorOnPrimary is resolved to a colour resource id and used to tint
        // the back arrow, so it matches the toolbar's text colour.
        upArrow.setColorFilter(getResources().getColor(typedValue.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public void addPhotoInLocalGallery(String photoUri)
    {
        super.addPhotoInLocalGallery(photoUri);

        // After each added photo the validate button fades in, so sending only becomes possible
        // once there is something to send.
        SeeykoViewUtils.fadeView(validateButton, View.VISIBLE, 1, 500);
    }

    @Override
    protected void callbackWhenImageUploaded() {
    }


    /**
     * Left empty because this screen uploads through sendPhotos and uploadPicture instead of the
     * single-photo save path.
     */
    @Override
    protected void savePhoto(AppCompatImageView currentSelectedImageView, String path, String rmpAuthToken) {
        // Nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With photos still in the gallery, leaving needs confirmation; "keep adding" just
            // closes the dialog.
            if (!gallery.dataset.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.RideMyPark_AlertDialogStyle));

                builder.setMessage(getResources().getString(R.string.validate_exit_photo_uploading))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.keep_adding), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                finish();
            }
        }
        // The superclass still gets the event after the home handling above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve directly as a click handler; sending starts only after the user
     * says yes.
     */
    public void validatePhotos(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.RideMyPark_AlertDialogStyle));

        builder.setMessage(getResources().getString(R.string.question_confirm_send_photos))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendPhotos();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendPhotos() {
        ArrayList<String> base64DatasetImages = new ArrayList<>();
        // The overlay fades in before encoding and stays until the upload chain ends.
        SeeykoViewUtils.fadeView(progressOverlay, View.VISIBLE, 1, 250);

        // Once user has validate she wants to send her pictures,
        // We transform the pictures from the local gallery to a base64 string format
        for (int i = 0; i < gallery.localImages.size(); i++) {
            // Each local image is located by its position in the dataset, then the image view of
            // the view holder bound at that position is encoded. This depends on that position
            // having a bound holder in mBoundViewHolders.
            String base64Image = ImageUtils.getStringImage(gallery.adapter.mBoundViewHolders.get(gallery.dataset.indexOf(gallery.localImages.get(i))).mImageViewContentPic);
            Log.e(TAG, "add " + i + " : " + base64Image);
            base64DatasetImages.add(base64Image);
        }
        Log.e(TAG, "image to sent: " + base64DatasetImages);

        // Uploads start at index 0; each call to uploadPicture schedules the next, so the images
        // go out strictly one after another.
        uploadPicture(base64DatasetImages, 0);
    }

    /**
     * Recursive sequential upload: a successful response for index i calls this method with i + 1.
     * When the index reaches the list size, the outer else hides the overlay and finishes with
     * RESULT_OK. For an empty list it finishes at once.
     */
    private void uploadPicture(ArrayList<String> base64Images, final int imageToUploadIndex)
    {
        // The progress is updated with the 1-based number of the image about to be sent; the final
        // call, with index equal to the size, gives 100 percent.
        updateProgressBar(imageToUploadIndex + 1, base64Images.size());
        if (imageToUploadIndex < base64Images.size()) {
            HashMap<String, String> imageMap = new HashMap<>();
            imageMap.put("gallery", base64Images.get(imageToUploadIndex));

            Log.e(TAG, "sending pictures : " + imageToUploadIndex + " ... " + imageMap.get("gallery"));

            PostViewModel postViewModel = new ViewModelProvider(this).get(PostViewModel.class);
            // A new observer is attached on every call, each to the LiveData returned for that one
            // image, with this activity as lifecycle owner.
            postViewModel.sendPicture(LoggedUser.getInstance(this).getUser().getRmpAuthToken(), listing.getId(), imageMap).observe(this, new Observer<ResponseModel>() {
                @Override
                public void onChanged(ResponseModel responseModel) {

                    if (responseModel != null && responseModel.isSuccessful()) {
                        Log.e(TAG, "Picture send success : " + imageMap.get("gallery") + " ...");

                        if (imageToUploadIndex < base64Images.size()) {
                            // Moves to the next image; completion is handled by the outer else of
                            // the next call once nextIndex equals the size.
                            int nextIndex = imageToUploadIndex + 1;
                                uploadPicture(base64Images, nextIndex);
                        }
                        else {
                            progressOverlay.setVisibility(View.GONE);
                            Toast.makeText(AddPicturesActivity.this, getString(R.string.pictures_upload_success), Toast.LENGTH_LONG).show();
                            Intent result = new Intent();
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    }
                    else { // Pictures upload has failed, but maybe some of them went through
                        // Images before this index already got a successful response, so the
                        // dialog names the failing image by its 1-based number and still returns
                        // RESULT_OK, letting the caller refresh the partly updated gallery.
                        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(AddPicturesActivity.this, R.style.RideMyPark_AlertDialogStyle);
                        new AlertDialog.Builder(contextThemeWrapper)
                                .setMessage(getString(R.string.error_sending_photo_nb, imageToUploadIndex + 1))
                                .setPositiveButton(AddPicturesActivity.this.getText(R.string.ok), (di, i) -> {
                                    di.dismiss();
                                    Intent result = new Intent();
                                    setResult(Activity.RESULT_OK, result);
                                    finish();
                                })
                                .show();
                    }
                }
            });
        }
        else {
            // Reached after the last image succeeded, or at once for an empty list.
            progressOverlay.setVisibility(View.GONE);
            Toast.makeText(AddPicturesActivity.this, getString(R.string.pictures_upload_success), Toast.LENGTH_LONG).show();
            Intent result = new Intent();
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    private void updateProgressBar(int nbImageUploaded, int totalImageToUpload)
    {
        AppCompatTextView textView = progressOverlay.findViewById(R.id.upload_text);
        textView.setText(getString(R.string.sending_pictures_nb, nbImageUploaded, totalImageToUpload));
        // Progress counts images already finished: with 3 images, sending the first gives
        // (0/3)*100 = 0, the third gives (2/3)*100 = 66.67, which is cast to 66, and the final
        // call gives 100.
        float percent = ((float)(nbImageUploaded - 1) / (float) totalImageToUpload) * 100;
        int progress = (int) percent;
        Log.e(TAG, "update progress to : " + progress);

        CircleProgressBar circleProgressBar = progressOverlay.findViewById(R.id.progress_bar);
        circleProgressBar.setProgress(progress);
    }

    @Override
    public void startTakingSinglePhoto(View view) {
        // At most four photos per batch; the request code is built from base 100 and the listing
        // slug, and a fifth attempt only shows a snackbar.
        if (gallery.dataset.size() < 4) {super.startTakingSinglePhoto(AppUtils.generateUniqueRequestCode(100, listing.getSlug()));
        }
        else {
            AppUtils.getSnackbar(findViewById(R.id.add_photo), R.string.no_more_four_pictures, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (!gallery.dataset.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.RideMyPark_AlertDialogStyle));

            builder.setMessage(getResources().getString(R.string.validate_exit_photo_uploading))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The superclass back handling is called directly; calling
                            // onBackPressed here would just open this dialog again.
                            AddPicturesActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.keep_adding), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // With no photos there is nothing to lose, so the activity closes without asking.
            finish();
        }
    }

    @Override
    public void startCropping(Uri sourceUri, final int currentPositionInGallery) {
        // The output file name is the current timestamp's string form followed by the photo file
        // name. The gallery position is passed to the cropper as its request code, so the crop
        // result can be tied to that gallery slot.
        UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), Timestamp.now() + mCurrentPhotoFile.getName())))
                .withAspectRatio(16, 9)
                .start(this, currentPositionInGallery);
    }
}
