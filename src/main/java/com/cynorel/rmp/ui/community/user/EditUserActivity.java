/*
 * Lets the logged-in user edit their profile and upload new profile, banner and equipment
 * pictures. setupView binds the widgets and initUserData fills them from the cached user. When the
 * user leaves the screen, checkChanges compares the form against that user and builds a map of
 * changed fields, which is either sent to the server or discarded. Photo changes follow a separate
 * chain of takePhoto, the crop result in onActivityResult, showConfirmDialog, savePhoto and
 * callbackWhenImageUploaded, which upload at once. That chain depends on the selected view, field
 * key, progress bar and equipment slot being stored in fields before the photo flow starts.
 */
package com.cynorel.rmp.ui.community.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.UpdateField;
import com.cynorel.rmp.models.user.NetworkUrl;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.PhotoTakerActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.hbb20.CountryCodePicker;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.CheckableImageView;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Builds on PhotoTakerActivity, which supplies the capture, crop and confirm steps as well as the
 * currentImageViewSelected, currentProgressBarSelected and mCurrentPhotoPath fields that this
 * class fills in and reads back.
 */
public class EditUserActivity extends PhotoTakerActivity {
    private final static String TAG = "EditUserActivity";
    private Toolbar toolbar;
    private AppCompatImageView bannerImageView;
    private CircularImageView profilePicView;
    private TextInputLayout displayNameIL, lastNameIL, firstNameIL, ageIL, emailIL, catchPhraseIL;
    private Spinner genreSpinner;
    private ProgressBar bannerSpinner, profilePicSpinner;
    private CheckableImageView rollerCheckBox, skateCheckBox, bmxCheckBox, scooterCheckBox;
    private View sportSkateView, sportRollerView, sportBmxView, sportScooterView;

    private Calendar cal;
    private Switch privateAccountSwitcher;
    private CountryCodePicker countryCodePicker;
    private TextInputLayout facebookIL, instagramIL, twitterIL, youtubeIL;
    /**
     * Keys are the server field names such as "name" or "social_links_url". checkChanges clears
     * and rebuilds the map on every call, so it only ever holds the differences from the most
     * recent check.
     */
    private HashMap<String, Object> changes = new HashMap<>();

    private UserViewModel userViewModel;
    private UserModel currentUser;
    private UpdateField updatedUser;
    /**
     * Stays false until the date field is tapped, so checkChanges ignores the calendar value,
     * which otherwise holds the current time from onCreate.
     */
    private boolean dateChange;
    /**
     * Server key for the picture being replaced: "banner_picture_url", "profile_picture" or
     * "rmp_equipment_pictures".
     */
    private String currentImageChange;
    private ArrayList<View> equipmentsView;
    /**
     * Holds -1 for the banner and profile picture, otherwise an index 0 to 2 into equipmentsView.
     * It is used both to suffix the upload key and to pick the URL out of the returned list.
     */
    private int currentEquipmentSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.user_edit_activity);

        // Setup below still runs after finish() is requested, because the method does not return
        // here.
        if (!LoggedUser.getInstance(this).userIsLoggedIn()) {
            finish();
        }

        cal = Calendar.getInstance();
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        setMultipleImageAllowed(false);
        setupView();
    }

    /**
     * Binds every widget once, wires the photo and sport toggles, then fills the form through
     * initUserData. It must run before any of the change checks, which read these fields.
     */
    private void setupView() {
        currentUser = LoggedUser.getInstance(this).getUser();

        toolbar = findViewById(R.id.user_edit_profile_toolbar);
        bannerImageView = findViewById(R.id.edit_profile_banner_image);
        bannerSpinner = findViewById(R.id.edit_profile_banner_image_spinner);
        View editBannerPicBtn = findViewById(R.id.edit_profile_banner_edit_button);
        editBannerPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the slot keeps a previous equipment selection from adding a "/index"
                // suffix to the banner key.
                currentEquipmentSelected = -1;
                takePhoto(bannerImageView, "banner_picture_url", bannerSpinner);
            }
        });

        profilePicView = findViewById(R.id.edit_profile_user_picture);
        profilePicSpinner = findViewById(R.id.edit_profile_user_picture_spinner);
        View editProfilePicBtn = findViewById(R.id.edit_profile_profil_picture_edit_button);
        editProfilePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEquipmentSelected = -1;
                takePhoto(profilePicView, "profile_picture", profilePicSpinner);
            }
        });

        emailIL = findViewById(R.id.edit_profile_email_input_layout);
        displayNameIL = findViewById(R.id.edit_profile_displayname_input_layout);
        lastNameIL = findViewById(R.id.edit_profile_last_name_input);
        firstNameIL = findViewById(R.id.edit_profile_first_name_input);
        catchPhraseIL = findViewById(R.id.edit_profile_catchphrase_input_layout);
        ageIL = findViewById(R.id.edit_profile_age_input_layout);


        genreSpinner = findViewById(R.id.edit_profile_genre_spinner);
        privateAccountSwitcher = findViewById(R.id.switch_private_account);
        countryCodePicker = findViewById(R.id.edit_profile_country_picker);

        equipmentsView = new ArrayList<>();
        equipmentsView.add(findViewById(R.id.equipement_1));
        equipmentsView.add(findViewById(R.id.equipement_2));
        equipmentsView.add(findViewById(R.id.equipement_3));

        for (int i = 0; i < equipmentsView.size(); i++) {
            // The loop index is copied into a final local so each listener keeps its own slot
            // number.
            final int slot = i;
            View btn = equipmentsView.get(i).findViewById(R.id.add_photo_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto(equipmentsView.get(slot).findViewById(R.id.picture),
                            "rmp_equipment_pictures",
                            equipmentsView.get(slot).findViewById(R.id.progress_bar));
                    // Set after takePhoto returns. showConfirmDialog and callbackWhenImageUploaded
                    // read it later, when building the key and choosing which URL to display.
                    currentEquipmentSelected = slot;
                }
            });
        }

        sportSkateView = findViewById(R.id.edit_profile_sports_skateboard);
        skateCheckBox = sportSkateView.findViewById(R.id.checkbox);
        // Tapping anywhere on the sport row flips its checkbox. The checked states are only read
        // later, in checkChanges.
        sportSkateView.setOnClickListener(v -> skateCheckBox.setChecked(!skateCheckBox.isChecked()));

        sportRollerView = findViewById(R.id.edit_profile_sports_roller);
        rollerCheckBox = sportRollerView.findViewById(R.id.checkbox);
        sportRollerView.setOnClickListener(v -> rollerCheckBox.setChecked(!rollerCheckBox.isChecked()));

        sportBmxView = findViewById(R.id.edit_profile_sports_bmx);
        bmxCheckBox = sportBmxView.findViewById(R.id.checkbox);
        sportBmxView.setOnClickListener(v -> bmxCheckBox.setChecked(!bmxCheckBox.isChecked()));

        sportScooterView = findViewById(R.id.edit_profile_sports_scooter);
        scooterCheckBox = sportScooterView.findViewById(R.id.checkbox);
        sportScooterView.setOnClickListener(v -> scooterCheckBox.setChecked(!scooterCheckBox.isChecked()));

        facebookIL = findViewById(R.id.edit_profile_facebook_url);
        instagramIL = findViewById(R.id.edit_profile_instagram_url);
        twitterIL = findViewById(R.id.edit_profile_twitter_url);
        youtubeIL = findViewById(R.id.edit_profile_youtube_url);

        setupToolbar();
        invalidateOptionsMenu();
        initUserData();
        // The URLs are listed in the same order as the image view array (profile first, then
        // banner), so each view opens its own picture full screen.
        ArrayList<String> allUrls = new ArrayList<>();
        allUrls.add(currentUser.getPictureUrl());
        allUrls.add(currentUser.getBannerPictureUrl());
        ImageUtils.setOnClickToFullPopup(this, allUrls, new AppCompatImageView[]{profilePicView, bannerImageView});
    }

    /**
     * Stores the target view, server key and progress bar in fields before the photo flow starts,
     * because the later callbacks get no arguments and read these fields instead.
     */
    private void takePhoto(View currentImageViewSelected,
                           String currentImageChange,
                           ProgressBar currentProgressBarSelected) {
        this.currentImageViewSelected = currentImageViewSelected;
        this.currentImageChange = currentImageChange;
        this.currentProgressBarSelected = currentProgressBarSelected;
        startTakingSinglePhoto(currentImageViewSelected);
    }

    /**
     * Copies every value of currentUser into its widget. checkChanges compares against those same
     * getters, so an untouched form yields an empty change map.
     */
    private void initUserData() {
        emailIL.getEditText().setText(currentUser.getEmail());
        GlideApp.with(this)
                .load(currentUser.getPictureUrl())
                .placeholder(R.drawable.default_user_photo)
                .error(R.drawable.default_user_photo)
                .dontAnimate()
                .into(profilePicView);

        GlideApp.with(this)
                .load(currentUser.getBannerPictureUrl())
                .placeholder(R.drawable.default_banner)
                .error(R.drawable.default_banner)
                .dontAnimate()
                .into(bannerImageView);

        if (!currentUser.getEquipmentPictures().isEmpty()) {
            // Picture i goes into equipment slot i, so the list order sets which of the three
            // slots shows which image.
            for (int i = 0; i < currentUser.getEquipmentPictures().size(); i++) {
                GlideApp.with(this)
                        .load(currentUser.getEquipmentPictures().get(i))
                        .placeholder(R.drawable.default_banner)
                        .error(R.drawable.default_banner)
                        .dontAnimate()
                        .into((CircularImageView) equipmentsView.get(i).findViewById(R.id.picture));
            }
        }

        displayNameIL.getEditText().setText(currentUser.getName());
        lastNameIL.getEditText().setText(currentUser.getLast_name());
        firstNameIL.getEditText().setText(currentUser.getFirst_name());
        catchPhraseIL.getEditText().setText(currentUser.getDescription());

        // Only the four known sport names tick a box, and any other value is ignored.
        for (String sport : currentUser.getSportsPraticed()) {
            if (sport.equals("skateboard"))
                skateCheckBox.setChecked(true);
            else if (sport.equals("roller"))
                rollerCheckBox.setChecked(true);
            else if (sport.equals("bmx"))
                bmxCheckBox.setChecked(true);
            else if (sport.equals("scooter"))
                scooterCheckBox.setChecked(true);
        }

        ageIL = findViewById(R.id.edit_profile_age_input_layout);
        // Listeners sit on both the layout and its EditText, because taps on the text field do not
        // reach the layout. The flag is set before the picker opens, so a cancelled picker still
        // counts as touched and the value is then compared in checkChanges.
        ageIL.setOnClickListener((view) -> {
            dateChange = true;
            AppUtils.selectDate(cal, ageIL, this, true);
        });
        ageIL.getEditText().setOnClickListener((view) -> {
            dateChange = true;
            AppUtils.selectDate(cal, ageIL, this, true);
        });
        // A stored birth date of 0 is treated as unset: the field stays blank and cal keeps the
        // current time.
        if (currentUser.getDateOfBirth() != 0) {
            cal.setTimeInMillis(currentUser.getDateOfBirth());
            // For example, a birth date on 5 March 2001 is displayed as "05/03/2001".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            ageIL.getEditText().setText(dateFormat.format(cal.getTime()));
        }
        // The gender value is used directly as the spinner position, and checkChanges reads it
        // back the same way.
        genreSpinner.setSelection(currentUser.getGender());
        privateAccountSwitcher.setChecked(currentUser.isPrivate_account());
        // The picker is left on its default country when no code is stored.
        if (!currentUser.getRmp_country_code().isEmpty()) {
            countryCodePicker.setCountryForNameCode(currentUser.getRmp_country_code());
        }

        //recuperation des liens sociaux
        String fLink = "";
        String tLink = "";
        String iLink = "";
        String yLink = "";
        for (NetworkUrl socialLink : currentUser.getSocial_links()) {
            // Network names are lowercased, so "Facebook" and "facebook" both fill the same field;
            // any unknown network is skipped.
            String name = socialLink.getNetwork().toLowerCase();
            switch (name) {
                case "facebook":
                    fLink = socialLink.getUrl();
                    break;
                case "instagram":
                    iLink = socialLink.getUrl();
                    break;
                case "twitter":
                    tLink = socialLink.getUrl();
                    break;
                case "youtube":
                    yLink = socialLink.getUrl();
                    break;
            }
        }
        // A link found in the social_links list takes precedence, and the older per-network field
        // fills in only when that list gives nothing.
        if (fLink.isEmpty())
            fLink = currentUser.getFacebook_link();
        if (tLink.isEmpty())
            tLink = currentUser.getTwitter_link();
        if (iLink.isEmpty())
            iLink = currentUser.getInstagram_link();
        if (yLink.isEmpty())
            yLink = currentUser.getYoutube_link();
        facebookIL.getEditText().setText(fLink);
        instagramIL.getEditText().setText(iLink);
        twitterIL.getEditText().setText(tLink);
        youtubeIL.getEditText().setText(yLink);
    }

    /**
     * Installs the toolbar as the action bar with an up arrow tinted to the theme's
     * colorOnPrimary.
     */
    public void setupToolbar() {
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.action_edit_profile));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //icon de retour à la liste
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        //création de la couleur
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, and resourceId is read instead of data, so the
        // attribute has to point to a color resource for getColor below to find it.
        this.getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        int color = typedValue.resourceId;

        // SRC_ATOP keeps the arrow's shape and replaces its pixels with the theme color.
        upArrow.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Returns RESULT_CANCELED, so the caller knows nothing was saved.
     */
    private void closeAndDiscard() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sends the map built by the last checkChanges call, together with the user's auth token, and
     * waits on the returned LiveData.
     */
    private void closeAndSave() {
        Log.d(TAG, "save: " + changes);
        ProgressDialog progress = new ProgressDialog(this);
        // The singular or plural wording is chosen by change count, for example 1 change gives
        // saving_change and 3 give saving_changes.
        progress.setMessage(getString(changes.size() > 1 ? R.string.saving_changes : R.string.saving_change));
        progress.show();

        userViewModel.updateUser(changes, currentUser.getRmpAuthToken()).observe(this, (responseUser) -> {
            progress.dismiss();
            // A null response only dismisses the progress dialog, and the activity stays open with
            // the edits in place.
            if (responseUser != null) {
                // The local user cache is refreshed before finishing, so screens that read
                // LoggedUser afterwards see the new values.
                LoggedUser.getInstance(this).updateUser(responseUser);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Reached from the back button, the up arrow and the validate action alike. It recomputes the
     * changes first, so the decision always reflects the current form.
     */
    private void showDiscardOrRecordPopup() {
        checkChanges();
        // With no differences the screen closes without asking.
        if (!changes.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
            builder.setMessage(getResources().getString(R.string.save_or_discard_changes))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.record_changes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            closeAndSave();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.discard_changes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            closeAndDiscard();
                        }
                    });

            AlertDialog alert = builder.create();

            alert.show();
        } else {
            closeAndDiscard();
        }
    }

    /**
     * Compares each widget against currentUser and records only the fields that differ. Text
     * fields are compared by exact string, so adding a trailing space counts as a change.
     */
    private void checkChanges() {
        changes.clear();
        String text;

        text = displayNameIL.getEditText().getText().toString();
        if (!currentUser.getName().equals(text)) changes.put("name", text);

        text = firstNameIL.getEditText().getText().toString();
        if (!currentUser.getFirst_name().equals(text)) changes.put("first_name", text);

        text = lastNameIL.getEditText().getText().toString();
        if (!currentUser.getLast_name().equals(text)) changes.put("last_name", text);

        text = catchPhraseIL.getEditText().getText().toString();
        if (!currentUser.getDescription().equals(text)) changes.put("rmp_catchphrase", text);

        int gender = genreSpinner.getSelectedItemPosition();
        if (currentUser.getGender() != gender) changes.put("gender", gender);

        boolean privateAccount = privateAccountSwitcher.isChecked();
        if (currentUser.isPrivate_account() != privateAccount) changes.put("private_account", privateAccount);

        // The sports are collected in a fixed order: skateboard, roller, bmx, scooter.
        ArrayList<String> sports = new ArrayList<>();
        if (skateCheckBox.isChecked())
            sports.add("skateboard");
        if (rollerCheckBox.isChecked())
            sports.add("roller");
        if (bmxCheckBox.isChecked())
            sports.add("bmx");
        if (scooterCheckBox.isChecked())
            sports.add("scooter");
        if (!currentUser.getSportsPraticed().equals(sports)) {
            // Sent as one comma-joined string, for example skate and bmx checked gives
            // "skateboard,bmx".
            changes.put("sports_practiced", TextUtils.join(",", sports));
        }

        //recuperation des liens socios
        String fLink = facebookIL.getEditText().getText().toString();
        String iLink = instagramIL.getEditText().getText().toString();
        String tLink = twitterIL.getEditText().getText().toString();
        String yLink = youtubeIL.getEditText().getText().toString();
        // The edited links are compared against the URLs of the user's network objects, and all
        // four are sent together if any one differs.
        boolean areCompleteLinksChanged = !(currentUser.getFacebook().getUrl().equals(fLink) &&
                currentUser.getInstagram().getUrl().equals(iLink) &&
                currentUser.getTwitter().getUrl().equals(tLink) &&
                currentUser.getYoutube().getUrl().equals(yLink));
        // Names and URLs are sent as two parallel "|"-separated strings in the same order. For
        // example, only a Facebook URL "fb" gives "Facebook|Instagram|Twitter|Youtube" and
        // "fb|||".
        if (areCompleteLinksChanged) {
            String paramUrl = "";
            paramUrl += fLink;
            paramUrl += "|";
            paramUrl += iLink;
            paramUrl += "|";
            paramUrl += tLink;
            paramUrl += "|";
            paramUrl += yLink;

            String paramSlug = "";
            paramSlug += "Facebook";
            paramSlug += "|";
            paramSlug += "Instagram";
            paramSlug += "|";
            paramSlug += "Twitter";
            paramSlug += "|";
            paramSlug += "Youtube";

            changes.put("social_links", paramSlug);
            changes.put("social_links_url", paramUrl);
        }

        // Each per-network link field is also compared and sent on its own, next to the combined
        // social_links pair.
        if (!currentUser.getFacebook_link().equals(fLink)) changes.put("facebook_link", fLink);
        if (!currentUser.getInstagram_link().equals(iLink)) changes.put("instagram_link", iLink);
        if (!currentUser.getTwitter_link().equals(tLink)) changes.put("twitter_link", tLink);
        if (!currentUser.getYoutube_link().equals(yLink)) changes.put("youtube_link", yLink);

        long dateOfBirth = cal.getTimeInMillis();
        // Both conditions are needed. Without the flag, a user with no stored date (0) would
        // always differ from the current time held in cal.
        if (dateChange && currentUser.getDateOfBirth() != dateOfBirth) changes.put("date_of_birth", dateOfBirth);

        // The selected country is compared by its name code, the same form initUserData passes to
        // setCountryForNameCode.
        text = countryCodePicker.getSelectedCountryNameCode();
        if (!text.equals(currentUser.getRmp_country_code())) changes.put("rmp_country_code", text);

        Log.e(TAG, "changes: " + changes.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.user_edit_profile, menu);
        // Return true so that the menu is displayed in the Toolbar
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow and the validate action share one path, so both ask whether to save or
        // discard.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.validate:
                showDiscardOrRecordPopup();
                break;
        }
        // Returns false even when the item was handled.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "activity result " + resultCode + " : " + requestCode);
        // A successful crop hands the cropped file to the confirm step.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            suggestFinalPictureSaving(UCrop.getOutput(data));
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            cropError.printStackTrace();
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            Log.w("=>", "intent : " + data);
            // A returned Uri is used when present; otherwise the image is read from the file at
            // mCurrentPhotoPath.
            if (data != null && data.getData() != null) {
                startCropping(data.getData());
            } else {
                startCropping(Uri.fromFile(new File(mCurrentPhotoPath)));
            }
        }
    }

    /**
     * Shows the cropped preview and uploads only after the user confirms, with the message warning
     * that the change applies at once.
     */
    @Override
    protected void showConfirmDialog(View inflatedView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
        builder.setMessage(getResources().getString(R.string.question_confirm_send_photo) + " " +
                getResources().getString(R.string.changes_will_be_immediate_after_upload).toLowerCase())
                .setView(inflatedView)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The progress bar of the selected picture fades in over 250 ms and is
                        // hidden again in callbackWhenImageUploaded.
                        SeeykoViewUtils.fadeView(currentProgressBarSelected, View.VISIBLE, 1f, 250);
                        // Equipment uploads append the slot to the key, for example slot 1 gives
                        // "rmp_equipment_pictures/1", while banner and profile keys are sent
                        // unchanged.
                        String imgChange = currentEquipmentSelected == -1 ? currentImageChange
                                : currentImageChange + "/" + currentEquipmentSelected;
                        // The image is taken from the preview view inside the dialog, and the
                        // token is read again from LoggedUser rather than from currentUser.
                        savePhoto(inflatedView.findViewById(R.id.my_image),
                                imgChange,
                                LoggedUser.getInstance(EditUserActivity.this).getUser().getRmpAuthToken());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void savePhoto(AppCompatImageView imageView, String params, String rmpAuthToken) {
        // The image view's content is converted by ImageUtils.getStringImage and posted with the
        // field key.
        userViewModel.updatePicture(ImageUtils.getStringImage(imageView), params, rmpAuthToken).observe(this, (responseUser) -> {
            // Must be assigned before the callback, which reads updatedUser rather than taking the
            // response as an argument.
            updatedUser = responseUser;
            callbackWhenImageUploaded();

        });
    }

    @Override
    public void startCropping(Uri imageUri) {
        // The cache file name joins the current timestamp's text, the field key and the user id,
        // so each crop writes to its own file.
        UCrop.of(imageUri, Uri.fromFile(new File(this.getCacheDir(),
                Timestamp.now() +
                        currentImageChange + currentUser.getId())))
                .start(EditUserActivity.this);
    }

    @Override
    protected void callbackWhenImageUploaded() {
        LoggedUser.getInstance(this).updateUserField(updatedUser);
        String picture;
        // Equipment uploads return the whole list of URLs, so the entry at the selected slot is
        // shown. The other keys return a single URL string.
        if (updatedUser.getValue() instanceof ArrayList) {
            //cas image d'équipement
            picture = ((ArrayList<String>) updatedUser.getValue()).get(currentEquipmentSelected);
        } else {
            picture = (String) updatedUser.getValue();
        }
        GlideApp.with(getApplicationContext())
                .load(picture)
                .fallback(R.drawable.ic_close_white)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        SeeykoViewUtils.fadeView(currentProgressBarSelected, View.GONE, 0f, 250);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        SeeykoViewUtils.fadeView(currentProgressBarSelected, View.GONE, 0f, 250);
                        return false;
                    }
                })
                .dontAnimate()
                .into((AppCompatImageView) currentImageViewSelected);
    }

    @Override
    public void onBackPressed() {
        // The back button goes through the same save-or-discard prompt as the toolbar.
        showDiscardOrRecordPopup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fade animation is applied only when the screen is really closing, matching the fade
        // used on entry.
        if (isFinishing()) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
