/*
 * Fills an item_user row from a UserModel with the name, a picture loaded by Glide, a lowercased
 * sports list and a country flag. A model whose name equals the localized no_result_found text is
 * shown as a centered message row without picture or points. The flag comes from a
 * CountryCodePicker inside the row: bind sets its country from the user's code and copies the
 * picker's flag drawable into a separate image view.
 */
package com.cynorel.rmp.adapter.user;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpFlexibleViewHolder;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.utils.GlideApp;
import com.hbb20.CountryCodePicker;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class UserViewHolder extends RmpFlexibleViewHolder {
    private AppCompatTextView nameTextView;
    private CircularImageView profilePicView;
    private AppCompatTextView waxPointsTextView;
    private AppCompatTextView userSports;
    private AppCompatImageView userCountryFlag;
    private CountryCodePicker userCountryCodePicker;

    public UserViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        nameTextView = view.findViewById(R.id.user_display_name);
        profilePicView = view.findViewById(R.id.user_picture);
        waxPointsTextView = view.findViewById(R.id.user_wax_points);
        userSports = view.findViewById(R.id.user_sports);
        userCountryFlag = view.findViewById(R.id.user_country_flag);
        userCountryCodePicker = view.findViewById(R.id.user_country_code_picker);
    }

    public void bind(UserModel currentUser, Context ctx) {

        // The message row is recognized only by comparing the name with the localized string, so
        // any model with exactly that name takes this branch.
        if (currentUser.getName().equals(ctx.getString(R.string.no_result_found))) {
            this.nameTextView.setGravity(Gravity.CENTER);
            profilePicView.setVisibility(View.GONE);
            waxPointsTextView.setVisibility(View.GONE);
        } else {
            this.nameTextView.setGravity(Gravity.CENTER_VERTICAL);
            profilePicView.setVisibility(View.VISIBLE);
            waxPointsTextView.setVisibility(View.VISIBLE);
        }
        this.nameTextView.setText(currentUser.getName());
        // Builds e.g. "120 " followed by the localized points suffix.
        this.waxPointsTextView.setText(currentUser.getWaxPoints() + " " + ctx.getString(R.string.wax_points_reduce));
        // With a null URL the default photo resource is loaded instead. In both cases the
        // placeholder shows while loading and the exclamation icon shows if loading fails.
        if (currentUser.getPictureUrl() != null) {
            GlideApp.with(ctx)
                    .load(currentUser.getPictureUrl())
                    .placeholder(R.drawable.default_user_photo)
                    .error(R.drawable.ic_exclamation_mark_outline_black)
                    .dontAnimate()
                    .into(profilePicView);
        } else {
            GlideApp.with(ctx)
                    .load(R.drawable.default_user_photo)
                    .placeholder(R.drawable.default_user_photo)
                    .error(R.drawable.ic_exclamation_mark_outline_black)
                    .dontAnimate()
                    .into(profilePicView);
        }

        // Hides the points view for every row, overriding the VISIBLE set in the else branch
        // above.
        waxPointsTextView.setVisibility(View.GONE);

        // An empty sports string hides the view; otherwise e.g. "Skate, BMX" is shown as "(skate,
        // bmx)".
        if (currentUser.getSportsString(ctx).isEmpty()) {
            userSports.setVisibility(View.GONE);
        } else {
            userSports.setVisibility(View.VISIBLE);
            userSports.setText("(" + currentUser.getSportsString(ctx).toLowerCase() + ")");
        }

        // Null and empty codes both hide the flag. A code such as "FR" selects the picker's
        // country, whose flag drawable is then reused by userCountryFlag.
        if (currentUser.getRmp_country_code() != null && !currentUser.getRmp_country_code().isEmpty()) {
            userCountryFlag.setVisibility(View.VISIBLE);
            userCountryCodePicker.setCountryForNameCode(currentUser.getRmp_country_code());
            userCountryFlag.setImageDrawable(userCountryCodePicker.getImageViewFlag().getDrawable());

        } else {
            userCountryFlag.setVisibility(View.GONE);
        }
    }
}
