/*
 * Provides a form field that takes no input: it reports no values and no errors, and its view
 * setup completes at once without changing the view. Only BaseField state is parceled.
 */
package com.cynorel.rmp.models.fields.images;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.cynorel.rmp.models.fields.BaseField;
import com.google.android.flexbox.FlexboxLayout;

import java9.util.concurrent.CompletableFuture;

public class NoPicField extends BaseField implements Parcelable
{

  private View addPicBtnLayout;
  private transient FlexboxLayout flexboxContainer;
  private transient AppCompatImageButton addPicBtn;

  /**
   * Reads only the BaseField state that writeToParcel writes.
   */
  protected NoPicField(Parcel in)
  {
    super(in);
  }

  public static final Creator<NoPicField> CREATOR = new Creator<NoPicField>()
  {
    @Override
    public NoPicField createFromParcel(Parcel in)
    {
      return new NoPicField(in);
    }

    @Override
    public NoPicField[] newArray(int size)
    {
      return new NoPicField[size];
    }
  };

  public NoPicField()
  {

  }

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

  @Override
  public CompletableFuture<View> initView(final View v, ScrollView scrollView, Object defaultValues) throws Exception
  {
    CompletableFuture<View> future = new CompletableFuture<>();

    // Completes with the passed view v once initField has finished.
    initField(defaultValues).whenComplete((view1, throwable) -> future.complete(v));
    return future.toCompletableFuture();
  }

  @Override
  public CompletableFuture<View> initField(Object value)
  {
    CompletableFuture<View> future = new CompletableFuture<>();

    // Completes at once with the inherited view, so there is no asynchronous work.
    future.complete(view);
    return future.toCompletableFuture();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Writes only base state, which matches the Parcel constructor.
    super.writeToParcel(dest, flags);
  }
}
