/*
 * Base activity that feeds picked or captured photos through a crop step into a Gallery.
 * onActivityResult takes picker or camera results and either queues several URIs or crops one.
 * Each successful crop adds the cropped URI to the gallery and calls startCroppingMultiple again
 * after dropping the first queued URI. The gallery is built in onCreate, so it exists before any
 * result arrives.
 */
package com.cynorel.rmp.gallery;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.PhotoTakerActivity;
import com.google.firebase.Timestamp;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

abstract public class GalleryActivity extends PhotoTakerActivity{

    private static final String TAG = "GalleryActivity";
    protected Gallery gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMultipleImageAllowed(true);
        gallery = new Gallery(this, GalleryAdapter.ItemSize.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.e(TAG,"activity result "+resultCode+" : " + requestCode);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Retrieve Url of cropped image via UCrop
            final Uri resultUri = UCrop.getOutput(intent);

            addPhotoInLocalGallery(resultUri.toString());

            // Drops the URI just cropped from the head of the queue before startCroppingMultiple
            // runs again; the size check keeps an empty queue from throwing.
            if(multipleImageUris.size() > 0)
                multipleImageUris.remove(0);

            startCroppingMultiple();

        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(intent);
            cropError.printStackTrace();
        }

        // Only OK results whose request code is 100 or currentRequestCode reach the picker and
        // camera branches below.
        if (resultCode != RESULT_OK ||(
                requestCode != 100
                && requestCode != currentRequestCode))
            return;

        Log.w("=>", "intent : " + intent);

        final ClipData clipData = intent != null ? intent.getClipData() : null;
        if (intent != null && clipData != null) {

            multipleImageUris = new ArrayList<>();

            final int nbImages = clipData.getItemCount();

            Log.e(TAG, "add multiple images : " + nbImages);

            for (int i = 0; i < nbImages; i++) {
                Uri selectedImage = clipData.getItemAt(i).getUri();
                multipleImageUris.add(selectedImage);
            }

            startCroppingMultiple();

        } else if (intent != null && intent.getData() != null) {

            final Uri selectedImage = intent.getData();

            startCropping(selectedImage);
        } else if (mCurrentPhotoPath != null &&! mCurrentPhotoPath.isEmpty()) {

            mCurrentPhotoFile = new File(mCurrentPhotoPath);

            startCropping(Uri.fromFile(mCurrentPhotoFile));

        }
    }

    /**
     * The crop is saved in the cache directory under the nanosecond part of the current time
     * followed by mCurrentPhotoFile's name, and the crop frame is fixed at 16:9.
     */
    @Override
    public void startCropping(Uri imageUri) {

        // Uri from your image or camera picture
        UCrop.of(imageUri, Uri.fromFile(
                new File(getCacheDir(), Timestamp.now().getNanoseconds()+mCurrentPhotoFile.getName())))
                .withAspectRatio(16, 9)
                .start(this);

    }

    /**
     * Appends to both lists shared with the adapter and notifies only the new last index; with
     * three photos shown, the new one lands at index 3 and the list scrolls to 3.
     */
    protected void addPhotoInLocalGallery(String photoURI) {
        gallery.localImages.add(photoURI);
        gallery.dataset.add(photoURI);
        gallery.adapter.notifyItemInserted(gallery.dataset.size() - 1);
        gallery.adapter.setHasChange(true);
        gallery.recyclerView.scrollToPosition(gallery.adapter.getItemCount() - 1);
    }


}
