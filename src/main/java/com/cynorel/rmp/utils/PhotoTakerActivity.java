package com.cynorel.rmp.utils;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that take or pick a photo, crop it with uCrop and hand it to savePhoto.
 * The pick result comes back to the subclass (request code 100, or the code it passed), which
 * starts the crop; the crop result is turned into a preview by suggestFinalPictureSaving.
 */
public abstract class PhotoTakerActivity extends RmpActivity {

    private static final int DEFAULT_REQUEST_CODE = 100;

    public String mCurrentPhotoPath;
    public File mCurrentPhotoFile;
    public List<Uri> multipleImageUris = new ArrayList<>();
    protected int currentRequestCode = DEFAULT_REQUEST_CODE;
    protected ProgressBar currentProgressBarSelected;
    protected View currentImageViewSelected;
    private boolean multipleImageAllowed;

    public void setMultipleImageAllowed(boolean multipleImageAllowed) {
        this.multipleImageAllowed = multipleImageAllowed;
    }

    public void startTakingSinglePhoto(View view) {
        startTakingSinglePhoto(DEFAULT_REQUEST_CODE);
    }

    /**
     * Opens a chooser between the gallery and the camera. The camera writes to a new file kept in
     * mCurrentPhotoPath / mCurrentPhotoFile, shared through the app's FileProvider.
     */
    public void startTakingSinglePhoto(int requestCode) {
        currentRequestCode = requestCode;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleImageAllowed);
        Intent chooser = Intent.createChooser(pickIntent, getString(R.string.photo_taker_choose));
        try {
            File dir = new File(getCacheDir(), "photos");
            dir.mkdirs();
            mCurrentPhotoFile = File.createTempFile("photo_" + System.currentTimeMillis(), ".jpg", dir);
            mCurrentPhotoPath = mCurrentPhotoFile.getAbsolutePath();
            Uri photoUri = FileProvider.getUriForFile(this, "com.cynorel.rmp.provider", mCurrentPhotoFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        } catch (IOException | IllegalArgumentException e) {
            // Without the file or the FileProvider entry only the gallery is offered.
            Log.e("PhotoTaker", "no camera file: " + e.getMessage());
        }
        startActivityForResult(chooser, requestCode);
    }

    public void startCropping(Uri imageUri) {
        UCrop.of(imageUri, newCropDestination()).start(this);
    }

    public void startCropping(Uri imageUri, int cropRequestCode) {
        UCrop.of(imageUri, newCropDestination()).start(this, cropRequestCode);
    }

    /**
     * Crops the first of multipleImageUris; callers remove it once cropped and call again.
     */
    public void startCroppingMultiple() {
        if (!multipleImageUris.isEmpty()) {
            startCropping(multipleImageUris.get(0));
        }
    }

    public void startCroppingMultiple(int cropRequestCode) {
        if (!multipleImageUris.isEmpty()) {
            startCropping(multipleImageUris.get(0), cropRequestCode);
        }
    }

    private Uri newCropDestination() {
        return Uri.fromFile(new File(getCacheDir(), "crop_" + System.nanoTime() + ".jpg"));
    }

    /**
     * Shows the cropped picture in a confirmation view (image R.id.my_image).
     */
    protected void suggestFinalPictureSaving(Uri croppedUri) {
        View confirmView = getLayoutInflater().inflate(R.layout.photo_confirm_dialog, null);
        AppCompatImageView image = confirmView.findViewById(R.id.my_image);
        // uCrop writes to a file (newCropDestination, or the subclass's cache file)
        image.setImageBitmap(BitmapFactory.decodeFile(croppedUri.getPath()));
        showConfirmDialog(confirmView);
    }

    protected void showConfirmDialog(View dialogView) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle))
                .setMessage(getString(R.string.question_confirm_send_photo))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.yes), (dialog, id) ->
                        savePhoto(dialogView.findViewById(R.id.my_image), null,
                                LoggedUser.getInstance(this).getUser().getRmpAuthToken()))
                .setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel())
                .show();
    }

    protected abstract void savePhoto(AppCompatImageView imageView, String field, String rmpAuthToken);

    protected abstract void callbackWhenImageUploaded();
}
