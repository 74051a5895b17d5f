/*
 * Shows a form container for a listing and, when the validate button is pressed, logs each field's
 * class, label and validity. onCreate takes the listing from the "extra_object" extra when present
 * and otherwise uses a new empty one. It also registers a logged-user listener that logs each
 * update. loadForm clears the container, hides the progress overlay, and once the user's packages
 * reply arrives, requests the fields for the lower-cased listing type and builds a heading field.
 */
package com.cynorel.rmp.ui.add.listing;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.models.fields.BaseField;
import com.cynorel.rmp.models.fields.FieldsViewModel;
import com.cynorel.rmp.models.fields.FormHeadingField;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.user.packages.PackageViewModel;
import com.cynorel.rmp.utils.CustomScrollView;
import com.cynorel.rmp.utils.Log;

import java.util.ArrayList;

public class Test <Field extends BaseField> extends RmpActivity {
    private LinearLayout container;
    private PostListingModel listing;
    /**
     * The BaseField bound lets the validate loop call getLabel and isValid on each element.
     */
    private ArrayList<Field> fields;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_informations);
        listing = new PostListingModel();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable("extra_object") != null) {
             // Replaces the empty listing only when the extra is present.
             listing = getIntent().getExtras().getParcelable("extra_object");
        }
        fields = new ArrayList<>();
        container = findViewById(R.id.container);
        CustomScrollView scrollView = findViewById(R.id.scroll_view);
        LoggedUser.getInstance(this).registerListener(this, user -> {
            Log.e("Test", "user is updated : " + user);
            LoggedUser.getInstance(this).userIsLoggedIn();
        });
        findViewById(R.id.validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // test all the Fields
                for (BaseField field : fields) {
                    Log.e("TEST RESULT " + field.getClass().getName() , field.getLabel() + " :  isValid : " + field.isValid());
                }
            }
        });
    }

    private void loadForm(LinearLayout container, CustomScrollView scrollView) {
        FieldsViewModel fieldsViewModel = new ViewModelProvider(this).get(FieldsViewModel.class);
        PackageViewModel packageViewModel = new ViewModelProvider(this).get(PackageViewModel.class);
        container.removeAllViews();
        findViewById(R.id.progress_overlay).setVisibility(View.GONE);
        // The fields request starts only inside the packages callback, so fields always load after
        // the packages reply; getListingType must not be null for toLowerCase.
        packageViewModel.getUserPackages(LoggedUser.getInstance(getApplicationContext()).getUser().getRmpAuthToken()).observe(this, packageModelResponseModel -> fieldsViewModel.getFields(listing.getListingType().toLowerCase()).observe(this, fieldsModel -> {
            // This local list shadows the fields member within the callback.
            ArrayList<BaseField> fields = new ArrayList<>();
            FormHeadingField heading = new FormHeadingField();
            heading.setLabel(getString(R.string.edit_information));
            heading.setIcon("ic-crayon-black");
            heading.setType("form-heading");
        }));
    }

}
