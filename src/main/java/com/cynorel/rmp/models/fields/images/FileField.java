/*
 * Collects pictures for a form field. The add button starts a photo capture or pick through the
 * host activity. onActivityResult routes each result to cropping and passes every cropped image to
 * addPicture. addPicture adds a thumbnail to the flexbox, and once Glide has decoded the image it
 * records the picture. Local pictures are also kept as base64 for getFileValues. pictureUrls,
 * imageViews and base64Pictures are shared state, changed on each load and delete, and
 * updateButton shows or hides the add button from their size.
 */
package com.cynorel.rmp.models.fields.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.fields.BaseField;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.RequiredTextView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tomandrieu.utilities.ImageUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

public class FileField extends BaseField implements Parcelable
{
  private static final String TAG = "File Field";
  public static final String FILE_KEY = "0daScxq5XS";

  private transient View addPicBtn;
  private transient FlexboxLayout flexboxContainer;
  private ArrayList<Uri> urls = new ArrayList<>();

  @Expose
  @SerializedName("ajax")
  private boolean ajax = true;

  @Expose
  @SerializedName("multiple")
  private boolean multiple = false;

  @Expose
  @SerializedName("allowed_mime_types")
  private HashMap<String, String> allowed_mime_types = new HashMap<>();

  /**
   * Kept as text from JSON; getFileLimit parses it, and the default "-1" means no limit.
   */
  @Expose
  @SerializedName("file_limit")
  private String file_limit = "-1";

  /**
   * Encodings of local pictures only; transient keeps this out of Java serialization, and Gson
   * skips transient fields by default.
   */
  private transient ArrayList<String> base64Pictures = new ArrayList<>();

  private transient ArrayList<String> pictureUrls = new ArrayList<>();
  /**
   * Runs parallel to pictureUrls in the same order; both lists are handed together to the
   * full-screen popup.
   */
  private transient ArrayList<AppCompatImageView> imageViews = new ArrayList<>();

  public FileField()
  {

  }

  protected FileField(Parcel in)
  {
    super(in);
    //noinspection unchecked
    in.readList(urls, Uri.class.getClassLoader());
    // Booleans travel as ints, 1 for true and 0 for false, in the same order writeToParcel writes
    // them.
    ajax = in.readInt() == 1;
    multiple = in.readInt() == 1;
    //noinspection unchecked
    allowed_mime_types = in.readHashMap(String.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    super.writeToParcel(dest, flags);
    dest.writeList(urls);
    dest.writeInt(ajax ? 1 : 0);
    dest.writeInt(multiple ? 1 : 0);
    dest.writeMap(allowed_mime_types);
  }

  public static final Creator<FileField> CREATOR = new Creator<FileField>()
  {
    @Override
    public FileField createFromParcel(Parcel in)
    {
      return new FileField(in);
    }

    @Override
    public FileField[] newArray(int size)
    {
      return new FileField[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public String getInputValues()
  {
    return null;
  }

  private String getFile_Limit()
  {
    return file_limit;
  }

  // -1 means no limit, also used when the value is not a number
  private Integer getFileLimit()
  {
    // For example, "5" gives 5 while "five" gives -1.
    try
    {
      return Integer.parseInt(file_limit);
    }
    catch(Exception e)
    {
      return -1;
    }
  }

  @Override
  protected boolean hasErrors()
  {
    return false;
  }

  @Override
  protected void showErrors()
  {

  }

  @Override
  protected void resetErrors()
  {

  }

  public Map<String, ArrayList<String>> getFileValues()
  {
    // A field holding only remote pictures returns null; otherwise it returns a one-entry map from
    // the slug to the base64 list.
    if(base64Pictures.isEmpty()) return null;

    return Collections.singletonMap(getSlug(), base64Pictures);
  }

  @Override
  public CompletableFuture<View> initView(final View v, ScrollView scrollView, Object defaultValues) throws Exception
  {
    CompletableFuture<View> future = new CompletableFuture<>();

    RequiredTextView labelTV = v.findViewById(R.id.field_label);
    labelTV.setText(getTranslatedLabel());
    labelTV.setRequired(getRequired());

    flexboxContainer = v.findViewById(R.id.field_image_flexbox);
    addPicBtn = v.findViewById(R.id.add_photo_btn_layout);
    addPicBtn.setOnClickListener(v1 -> takePicture());

    // Completes with the inflated view v whether initField succeeded or not, since the callback
    // ignores the throwable.
    initField(defaultValues).whenComplete((view1, throwable) -> future.complete(v));
    return future.toCompletableFuture();
  }

  @Override
  public CompletableFuture<View> initField(Object value)
  {
    CompletableFuture<View> future = new CompletableFuture<>();

    // Expects a list of picture URLs; null adds nothing, and a value that is not an ArrayList
    // throws ClassCastException.
    ArrayList<String> arrayList = (ArrayList<String>) value;
    for(int i = 0; arrayList != null && i < arrayList.size(); i++)
    {
      Log.e(TAG, "add file: " + value);
      addPicture(arrayList.get(i));
    }

    // Sets the starting button state; each picture that loads later calls updateButton again.
    updateButton();

    future.complete(view);
    return future.toCompletableFuture();
  }

  private void addPicture(String url)
  {
    Log.e(TAG, "add pic: " + url);

    final ConstraintLayout layout = (ConstraintLayout) mContext.getLayoutInflater().inflate(R.layout.image_file_field_item, flexboxContainer, false);
    final AppCompatImageView imageView = layout.findViewById(R.id.field_image_item_view);
    final AppCompatImageView deleteButton = layout.findViewById(R.id.field_image_delete_item_btn);

    // Glide loads asynchronously, and the lists change only in onResourceReady, so a picture that
    // fails to load is never recorded.
    GlideApp.with(mContext).asBitmap()
        .addListener(new RequestListener<Bitmap>()
        {
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
          {
            return false;
          }

          @Override
          public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
          {
            // local pictures are kept as base64 for upload, remote ones cannot be deleted
            if(!url.contains("http"))
            {
              base64Pictures.add(ImageUtils.getStringImage(resource));
            }
            else
            {
              deleteButton.setVisibility(View.GONE);
            }

            pictureUrls.add(url);
            imageViews.add(imageView);
            // Handlers are set again on each add so that every thumbnail opens the current list.
            ImageUtils.setOnClickToFullPopup(mContext, pictureUrls, imageViews);

            updateButton();

            deleteButton.setOnClickListener(v1 ->
            {
              // Re-encodes the same bitmap to find the string stored when it loaded.
              if(!url.contains("http")) base64Pictures.remove(ImageUtils.getStringImage(resource));
              pictureUrls.remove(url);
              imageViews.remove(imageView);

              ImageUtils.setOnClickToFullPopup(mContext, pictureUrls, imageViews);

              flexboxContainer.removeView(layout);

              updateButton();
            });
            // Returning false lets Glide still put the bitmap into imageView.
            return false;
          }
        })
        .load(url)
        .dontAnimate()
        .into(imageView);

    // insert before the add button, which is the last child
    flexboxContainer.addView(layout, flexboxContainer.getChildCount() - 1);
  }

  private void takePicture()
  {
    Log.e(TAG, "Take picture");

    // Tells the host whether several images may be picked before capture starts.
    mContext.setMultipleImageAllowed(multiple);
    mContext.startTakingSinglePhoto(getPhotoTakerRequestCode());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results come in two stages: capture or pick first, then crop, each matched by its own
    // request code.
    super.onActivityResult(requestCode, resultCode, data);

    // Each crop adds one picture, drops the head of the pending queue, and asks for the next crop,
    // so a multi-selection is cropped one image at a time.
    if(resultCode == Activity.RESULT_OK && requestCode == getCropRequestCode())
    {
      final Uri resultUri = UCrop.getOutput(data);
      addPicture(resultUri.toString());
      if(mContext.multipleImageUris.size() > 0) mContext.multipleImageUris.remove(0);
      mContext.startCroppingMultiple(getCropRequestCode());
    }
    else if(resultCode == UCrop.RESULT_ERROR)
    {
      final Throwable cropError = UCrop.getError(data);
      cropError.printStackTrace();
    }

    // Three sources are handled in turn: several picked images as ClipData, one picked Uri, or the
    // file the camera wrote to mCurrentPhotoPath.
    if(resultCode == Activity.RESULT_OK && requestCode == getPhotoTakerRequestCode())
    {
      Log.w("=>", "intent : " + data);
      if(data != null && data.getClipData() != null)
      {
        mContext.multipleImageUris = new ArrayList<>();
        int count = data.getClipData().getItemCount();
        // no more than the room the file limit leaves
        if(getFileLimit() != -1) count = Math.min(count, getFileLimit() - pictureUrls.size());
        Log.e(TAG, "add multiple images : " + count);
        // With a limit of 5, 3 pictures held and 4 selected, count = min(4, 5 - 3) = 2, so only
        // the first two are queued.
        for(int i = 0; i < count; i++)
        {
          Uri uri = data.getClipData().getItemAt(i).getUri();
          mContext.multipleImageUris.add(uri);
        }

        mContext.startCroppingMultiple(getCropRequestCode());
      }
      else if(data != null && data.getData() != null)
      {
        mContext.startCropping(data.getData(), getCropRequestCode());
      }
      else if(mContext.mCurrentPhotoPath != null && !mContext.mCurrentPhotoPath.isEmpty())
      {
        mContext.mCurrentPhotoFile = new File(mContext.mCurrentPhotoPath);
        mContext.startCropping(Uri.fromFile(mContext.mCurrentPhotoFile), getCropRequestCode());
      }
    }
  }

  private int getPhotoTakerRequestCode()
  {
    // Built from a base of 100 for capture, or 69 for cropping, plus the slug; onActivityResult
    // compares result codes against these values.
    return AppUtils.generateUniqueRequestCode(100, getSlug());
  }

  private int getCropRequestCode()
  {
    return AppUtils.generateUniqueRequestCode(69, getSlug());
  }

  private void updateButton()
  {
    // With multiple on, a limit of 3 and 3 pictures, the button hides; with a limit of -1 it never
    // hides. With multiple off, the button hides after the first picture.
    if(multiple)
    {
      if(getFileLimit() != -1 && pictureUrls.size() >= getFileLimit())
      {
        addPicBtn.setVisibility(View.GONE);
      }
      else
      {
        addPicBtn.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      if(!pictureUrls.isEmpty())
      {
        addPicBtn.setVisibility(View.GONE);
      }
      else
      {
        addPicBtn.setVisibility(View.VISIBLE);
      }
    }
  }

}
