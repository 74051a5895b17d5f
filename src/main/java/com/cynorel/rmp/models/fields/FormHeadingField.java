/*
 * Shows a form heading: the translated label as text, with an optional vector icon found by name
 * among the app's drawables. The exposed fields are read and written by Gson. For a Parcel, the
 * base fields go first, then isUi as one byte, then icon, and the Parcel constructor reads them
 * back in that same order. initView fills the supplied layout and returns a future that is already
 * complete. The error hooks do nothing, and getInputValues returns null, because a heading holds
 * no user input.
 */
package com.cynorel.rmp.models.fields;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.Log;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tomandrieu.utilities.SeeykoUtils;

import java9.util.concurrent.CompletableFuture;

/**
 * This class is just a UI, allows to display a simple Heading for a form, with an optional icon.
 * This  field's label will be the heading.
 */
public class FormHeadingField extends BaseField {

    @SerializedName("is_ui")
    @Expose
    private boolean isUi = true;
    @SerializedName("icon")
    @Expose
    private String icon="";

    public FormHeadingField() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly (base fields, then the byte, then the
     * string), or every later value is read from the wrong position.
     */
    public FormHeadingField(Parcel in) {
        super(in);
        // Any non-zero byte means true, which matches the 1 or 0 written by writeToParcel.
        this.isUi = in.readByte() != 0;
        this.icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.isUi ? 1 : 0));
        dest.writeString(this.icon);
    }

    public boolean isUi() {
        return isUi;
    }

    public void setUi(boolean ui) {
        isUi = ui;
    }

    public FormHeadingField withUi(boolean isHeading){
        setUi(isHeading);
        return  this;
    }

    public String getIcon() {
        return icon;
    }
    public Drawable getIconDrawable() {
        // Android resource names cannot contain hyphens, so a name like "arrow-left" is looked up
        // as "arrow_left".
        String resName = getIcon().replaceAll("-","_");
        int resId =SeeykoUtils.getIdentifier(resName,"drawable",mContext);
        // A missing drawable surfaces as Resources.NotFoundException. It is logged and turned into
        // null so that initView simply skips setting the icon.
        try{
            return VectorDrawableCompat.create( mContext.getResources(),resId, mContext.getTheme());
        }catch(Resources.NotFoundException e){
            Log.e("FormHeadingField","not found : "+resName);
            return null;
        }

    }


    public void setIcon(String icon) {
        this.icon = icon;
    }
    public FormHeadingField withIcon(String icon){
        setIcon(icon);
        return  this;
    }

    public static final Parcelable.Creator<FormHeadingField> CREATOR = new Parcelable.Creator<FormHeadingField>() {
        @Override
        public FormHeadingField createFromParcel(Parcel source) {
            return new FormHeadingField(source);
        }

        @Override
        public FormHeadingField[] newArray(int size) {
            return new FormHeadingField[size];
        }

    };

    @Override
    public String getInputValues() {
        return null;
    }

    @Override
    protected boolean hasErrors() {
        return false;
    }

    @Override
    protected void resetErrors() {

    }

    @Override
    protected void showErrors() {

    }

    /**
     * Completes at once with the base view, because a heading has no default value to load.
     */
    @Override
    public CompletableFuture<View> initField(Object defaultValue) {
        final CompletableFuture<View> promise = new CompletableFuture<>();
        promise.complete(view);
        return  promise.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView,Object defaultValue) throws Exception {

        final CompletableFuture<View> promise = new CompletableFuture<>();
        AppCompatImageView iconView = view.findViewById(R.id.field_form_heading_icon);
        AppCompatTextView tvLabel = view.findViewById(R.id.field_form_heading_label);

        // Both views must exist in the layout, so a layout built for a different field fails early
        // instead of at setText.
        if(iconView ==null || tvLabel ==null)
            throw new Exception("Invalid layout provided");


        tvLabel.setText(getTranslatedLabel());

        Drawable drawable =getIconDrawable();
        // With a null drawable the image view keeps whatever the layout already gave it.
        if(drawable!=null)iconView.setImageDrawable(drawable);


        promise.complete(view);
        return promise.toCompletableFuture();
    }
}
