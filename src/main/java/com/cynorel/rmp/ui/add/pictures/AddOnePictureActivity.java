/*
 * Lets the user pick or take a single photo for an existing listing, crop it to 16:9, confirm it,
 * and upload it to that listing's gallery. onCreate reads the listing from the launching intent
 * and starts the inherited photo flow at once. onActivityResult routes a pick or capture result
 * (request code 100) to startCropping, and a finished crop to the inherited
 * suggestFinalPictureSaving. showConfirmDialog asks before calling savePhoto, which posts the
 * image through PostViewModel. The activity then finishes with RESULT_OK on success, or with
 * RESULT_CANCELED after an error dialog.
 */
package com.cynorel.rmp.ui.add.pictures;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.listing.PostViewModel;
import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.PhotoTakerActivity;
import com.cynorel.rmp.utils.Toast;
import com.google.firebase.Timestamp;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;

public class AddOnePictureActivity extends PhotoTakerActivity {

    /**
     * Id of the listing from the launching intent; savePhoto uses it as the upload target.
     */
    private String listingId;
    private final static String TAG = "AddOnePicture";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is only a full overlay, and the progress bar stays hidden until the user
        // confirms in showConfirmDialog, which fades it in.
        setContentView(R.layout.progress_layout);
        findViewById(R.id.progress_overlay).setVisibility(View.VISIBLE);
        currentProgressBarSelected = findViewById(R.id.progress_bar);
        currentProgressBarSelected.setVisibility(View.GONE);

        // The listing arrives as a parcelable under "extra_object"; without it the user sees an
        // error toast and finish() is requested.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable("extra_object") != null) {
            PostListingModel listing = getIntent().getExtras().getParcelable("extra_object");
            listingId = listing.getId();
        }
        else {
            Toast.makeText(this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
            finish();
        }

        // One image only, and picking starts right away, so the activity opens straight into the
        // photo chooser.
        setMultipleImageAllowed(false);
        startTakingSinglePhoto(null);
    }

    @Override
    public void startCropping(Uri sourceUri) {
        // The crop output goes to the app cache, named with the nanosecond part of the current
        // timestamp prefixed to the photo file name, e.g. 123456789 and "IMG.jpg" give
        // "123456789IMG.jpg", so repeated crops of one file get distinct outputs.
        UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), Timestamp.now().getNanoseconds() + mCurrentPhotoFile.getName())))
                .withAspectRatio(16, 9)
                .start(this);
         }

    @Override
    protected void callbackWhenImageUploaded() {

    }

    @Override
    protected void savePhoto(AppCompatImageView currentSelectedImageView, String field, String rmpAuthToken) {
        // Now user has her dialog box closed and has opted to save the changes
        // We send the selected picture to the listing gallery
         HashMap<String, String> imageMap = new HashMap<>();
         // The picture currently shown in the image view is encoded to a string and sent under the
         // "gallery" key, the same key AddPicturesActivity uses.
         imageMap.put("gallery", ImageUtils.getStringImage(currentSelectedImageView));
        PostViewModel postViewModel = new ViewModelProvider(this).get(PostViewModel.class);
        Log.e(TAG, "savePhoto "  + imageMap.get("gallery"));
        // The token is read again from the logged-in user, and the LiveData is observed with this
        // activity as lifecycle owner, so the callback only runs while the activity is alive.
        postViewModel.sendPicture(LoggedUser.getInstance(this).getUser().getRmpAuthToken(), listingId, imageMap).observe(this, new Observer<ResponseModel>() {
            @Override
            public void onChanged(ResponseModel responseModel) {
                // A null response is treated the same as an unsuccessful one.
                if (responseModel != null && responseModel.isSuccessful()) {
                    Log.e(TAG, "Picture send success : " + imageMap.get("gallery") + " ...");
                    Toast.makeText(AddOnePictureActivity.this, getString(R.string.pictures_upload_success), Toast.LENGTH_LONG).show();

                    Intent result = new Intent();
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                else {
                    // On failure the user must tap OK before the activity finishes with
                    // RESULT_CANCELED, so the caller can tell that nothing was added.
                    final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(AddOnePictureActivity.this, R.style.RideMyPark_AlertDialogStyle);
                    new AlertDialog.Builder(contextThemeWrapper)
                            .setMessage(getString(R.string.error_firebase_request))
                            .setPositiveButton(AddOnePictureActivity.this.getText(R.string.ok), (di, i) -> {
                                di.dismiss();
                                Intent result = new Intent();
                                setResult(Activity.RESULT_CANCELED, result);
                                finish();
                            })
                            .show();
                }
            }
        });
    }

    // This method is called when the user has picked a picture to add
    // It allows to confirm the upload or to cancel
    @Override
    protected void showConfirmDialog(View dialogView){

        // The dialog embeds the passed view, which holds the cropped picture under R.id.my_image;
        // savePhoto reads it from there.
        AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this,R.style.RideMyPark_AlertDialogStyle));

        builder.setMessage(getResources().getString(R.string.question_confirm_send_photo) + " " + getResources().getString(R.string.changes_will_be_immediate_after_upload).toLowerCase())
                .setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The progress bar fades in before the upload starts and stays visible
                        // until the response closes the activity.
                        SeeykoViewUtils.fadeView(currentProgressBarSelected, View.VISIBLE, 1, 250);
                        AppCompatImageView currentSelectedImageView = dialogView.findViewById(R.id.my_image);
                        savePhoto(currentSelectedImageView, "gallery", LoggedUser.getInstance(getApplicationContext()).getUser().getRmpAuthToken());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining only closes the dialog; no result is set and the activity
                        // stays open.
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Handles the result of the crop and of the picture picking
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three cases: a successful crop leads to confirmation, a crop error of any request code
        // is only logged, and a successful pick (request 100) leads to cropping.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            suggestFinalPictureSaving(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        }
       else if (resultCode == RESULT_OK && requestCode == 100){
            Log.w("=>", "intent : " + data);

            // A gallery pick returns the image URI in the intent; a camera capture returns no
            // data, so the file written to mCurrentPhotoPath is cropped instead.
            if (data != null && data.getData() != null)   {startCropping(data.getData());}

            else {
                Uri photoUri = Uri.fromFile(new File(mCurrentPhotoPath));
                startCropping(photoUri);
           }
        }
    }

}
