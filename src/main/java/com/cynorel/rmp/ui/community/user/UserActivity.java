/*
 * Shows one user's profile. The user comes from the launching intent, either as a full model or as
 * an id that is resolved through UserViewModel. refreshUI fills in name and age, sports, country,
 * description, profile and banner pictures, up to three equipment pictures and four social links,
 * and makes those pictures open in a full-screen popup. Whether the shown user is the logged-in
 * one (itsMyProfile) picks the options menu and whether friend actions appear at all. A Firestore
 * snapshot listener on the friendship record then picks the friend action, and the button handlers
 * pass ids to FriendsHelper. setupView must run before loadUser, because every refresh reads the
 * view fields it fills.
 */
package com.cynorel.rmp.ui.community.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RideMyParkSignIn;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.friend.FriendListActivity;
import com.cynorel.rmp.ui.community.friend.FriendsBottomSheetFragment;
import com.cynorel.rmp.ui.community.friend.FriendsHelper;
import com.cynorel.rmp.ui.community.friend.FriendsWaitingBottomSheetFragment;
import com.cynorel.rmp.ui.report.ReportActivity;
import com.cynorel.rmp.ui.settings.SettingsActivity;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.firestore.ListenerRegistration;
import com.hbb20.CountryCodePicker;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoUrlUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.io.Serializable;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Activity for one profile. Nearly every state change ends in refreshUI, and it is safe to call
 * repeatedly. It returns at once while no model is loaded, and it fades views in only when they
 * are not already visible.
 */
public class UserActivity extends RmpActivity {

    private static final String TAG = "UserActivity";
    /**
     * Null until the model arrives from the intent or the view model; refreshUI draws nothing
     * while it is null.
     */
    private UserModel userModel;
    /**
     * Id of the shown user. It is taken from the EXTRA_UID extra, or copied from the model once
     * that is known, and it is the second id of the friendship lookup.
     */
    private String userId;
    /**
     * Handle of the current friendship snapshot listener, kept so each updateFriendButton call and
     * onDestroy can remove it.
     */
    private ListenerRegistration friendShipRegistration;
    protected Toolbar toolbar;

    private RelativeLayout rootView;
    private View userDetailsView;
    private View userPlaceHolderView;
    private AutofitTextView userNameView;
    private LinearLayout userSports;
    private CircularImageView userProfilePic;
    private AppCompatImageView userBanner;
    private LinearLayout userLocation;
    private AppCompatTextView userCatchPhraseView;
    /**
     * Three equipment slots in layout order; equipment picture i is drawn into slot i.
     */
    protected ArrayList<FrameLayout> equipmentsView;

    private Button sendFriendRequestBtn;
    private Button waitForResponseBtn;
    private Button acceptFriendRequest;
    private Button refuseFriendRequest;
    protected Button friendsButton;
    private RelativeLayout requestFriendLayout;

    /**
     * Computed once in onCreate and false whenever nobody is logged in. It selects the menu and
     * hides friend actions.
     */
    private boolean itsMyProfile;

    private LinearLayout facebookLayout;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    private LinearLayout youtubeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.user_activity);

        // A parcelled model takes priority over a bare uid; with neither extra the screen shows an
        // error and closes.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getParcelable(Intent.EXTRA_USER) != null) {
            userModel = getIntent().getExtras().getParcelable(Intent.EXTRA_USER);
            // The && short-circuit means getUser() is only read after userIsLoggedIn() returns
            // true.
            itsMyProfile = LoggedUser.getInstance(getApplicationContext()).userIsLoggedIn()
                    && userModel.getId().equals(LoggedUser.getInstance(getApplicationContext()).getUser().getId());
        } else if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getString(Intent.EXTRA_UID) != null) {
            userId = getIntent().getExtras().getString(Intent.EXTRA_UID);
            itsMyProfile = LoggedUser.getInstance(getApplicationContext()).userIsLoggedIn()
                    && userId.equals(LoggedUser.getInstance(getApplicationContext()).getUser().getId());
        } else {
            Toast.makeText(this, getString(R.string.error_retrieving_user), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The lambda parameter shadows the field, so the logged-in user's new model replaces the
        // shown one only on one's own profile. Other profiles are just redrawn and their friend
        // state re-queried.
        LoggedUser.getInstance(getApplicationContext()).registerListener(this, userModel -> {
            Log.e(TAG, "update profile");
            if (itsMyProfile) {
                this.userModel = userModel;
            }
            refreshUI();
            updateFriendButton();
        });
        // Views must be bound before loadUser, because loadUser can call refreshUI synchronously
        // when the model came with the intent.
        setupView();
        loadUser();
        Log.e(TAG, "itsMyProfile: " + itsMyProfile);

    }

    protected void setupView() {
        rootView = findViewById(R.id.user_activity_view);
        userDetailsView = findViewById(R.id.user_details_view);
        userPlaceHolderView = findViewById(R.id.user_placehoder_view);
        userNameView = findViewById(R.id.profile_pseudo);
        userSports = findViewById(R.id.profile_sports);
        userCatchPhraseView = findViewById(R.id.profile_catchphrase);
        userProfilePic = findViewById(R.id.profile_user_picture);
        userBanner = findViewById(R.id.profile_banner_image);
        toolbar = findViewById(R.id.user_toolbar);
        userLocation = findViewById(R.id.profile_location);


        equipmentsView = new ArrayList<>();
        equipmentsView.add(findViewById(R.id.equipement_1));
        equipmentsView.add(findViewById(R.id.equipement_2));
        equipmentsView.add(findViewById(R.id.equipement_3));

        sendFriendRequestBtn = findViewById(R.id.send_friend_request_btn);
        waitForResponseBtn = findViewById(R.id.wait_for_response_btn);
        acceptFriendRequest = findViewById(R.id.accept_request_btn);
        refuseFriendRequest = findViewById(R.id.refuse_request_btn);
        friendsButton = findViewById(R.id.friends_button);
        requestFriendLayout = findViewById(R.id.friend_requested_layout);

        facebookLayout = findViewById(R.id.profile_facebook_layout);
        youtubeLayout = findViewById(R.id.profile_youtube_layout);
        twitterLayout = findViewById(R.id.profile_twitter_layout);
        instagramLayout = findViewById(R.id.profile_instagram_layout);
    }

    /**
     * Fades the loading placeholder out to GONE once real data is drawn; refreshUI calls it on
     * every pass.
     */
    private void stopShimmer() {

        SeeykoViewUtils.fadeView(userPlaceHolderView, View.GONE, 0f, 1000);
    }

    /**
     * With only an id, the user is observed through UserViewModel, and each emitted user replaces
     * the model and id and redraws. With a model from the intent, the id is copied from it and the
     * screen is drawn at once.
     */
    protected void loadUser() {
        if (userModel == null) {

            new ViewModelProvider(this).get(UserViewModel.class).getUser(userId).observe(this, user -> {
                userModel = user;
                userId = user.getId();
                refreshUI();
                updateFriendButton();
            });
        } else {
            userId = userModel.getId();
            refreshUI();
            updateFriendButton();
        }
    }

    @Override
    public void refreshUI() {
        if (userModel == null) {
            return;
        }
        super.refreshUI();
        stopShimmer();
        SeeykoViewUtils.fadeView(userDetailsView, View.VISIBLE, 1f, 1 * 1000);
        // Only the age part is lowercased, not the name. For example, name "Alex", age 25 and a
        // yearsOld string "Years Old" give "Alex (25 years old)". An age of 0 or less shows the
        // name alone.
        userNameView.setText(userModel.getName()
                + (userModel.getAge() > 0 ? (" (" + userModel.getAge() + " " +
                getString(R.string.yearsOld)).toLowerCase() + ")" : ""));
        // Checking visibility first keeps repeated refreshes from replaying the fade.
        if (userSports.getVisibility() != View.VISIBLE) {
            SeeykoViewUtils.fadeView(userSports, View.VISIBLE, 1f, 150);

        }
        // An empty sports string falls back to the "unknow" text.
        if (!userModel.getSportsString(this).isEmpty()) {
            ((AutofitTextView) userSports.findViewById(R.id.profile_sports_text)).setText(userModel.getSportsString(UserActivity.this));
        } else {
            ((AutofitTextView) userSports.findViewById(R.id.profile_sports_text)).setText(getString(R.string.unknow));
        }
        if (userLocation.getVisibility() != View.VISIBLE) {
            SeeykoViewUtils.fadeView(userLocation, View.VISIBLE, 1f, 150);
        }
        // The CountryCodePicker from the layout serves as a lookup: setting the name code lets its
        // text view and flag view supply the country name and flag. Without a code, the unknown
        // text and a question-mark flag are shown.
        if (userModel.getRmp_country_code() != null && !userModel.getRmp_country_code().isEmpty()) {
            CountryCodePicker picker = findViewById(R.id.user_country_code_picker);
            picker.setCountryForNameCode(userModel.getRmp_country_code());
            ((AutofitTextView) userLocation.findViewById(R.id.profile_location_text)).setText(picker.getTextView_selectedCountry().getText());
            ((AppCompatImageView) userLocation.findViewById(R.id.profile_country_flag)).setImageDrawable(picker.getImageViewFlag().getDrawable());
        } else {
            ((AutofitTextView) userLocation.findViewById(R.id.profile_location_text)).setText(getString(R.string.unknow));
            ((AppCompatImageView) userLocation.findViewById(R.id.profile_country_flag)).setImageDrawable(getResources().getDrawable(R.drawable.ic_question_mark_flag_black));
        }


        // An empty description hides the catch-phrase view outright; otherwise it fades in once
        // and gets the text.
        if (userModel.getDescription().isEmpty()) {
            userCatchPhraseView.setVisibility(View.GONE);
        } else {
            if (userCatchPhraseView.getVisibility() != View.VISIBLE) {
                SeeykoViewUtils.fadeView(userCatchPhraseView, View.VISIBLE, 1f, 150);
            }
            userCatchPhraseView.setText(userModel.getDescription());
        }


        Log.e(TAG, userModel.toString());
        // Parallel lists: entry k of photosUrl is shown full-screen when entry k of imageViews is
        // tapped. The profile picture, banner and each equipment picture append in that order. A
        // user with both pictures and two equipment pictures yields four pairs.
        ArrayList<String> photosUrl = new ArrayList<>();
        ArrayList<ImageView> imageViews = new ArrayList<>();

        // The spinner is faded in before the request and out in both callbacks. Each callback
        // returns false, so Glide still puts the loaded image or the error drawable into the view.
        if (userModel.getPictureUrl() != null && !userModel.getPictureUrl().isEmpty()) {
            photosUrl.add(userModel.getPictureUrl());
            imageViews.add(userProfilePic);
            SeeykoViewUtils.fadeView(findViewById(R.id.profile_user_picture_spinner), View.VISIBLE, 1f, 250);
            GlideApp.with(getApplicationContext())
                    .load(userModel.getPictureUrl())
                    .placeholder(R.drawable.default_user_photo)
                    .error(R.drawable.default_user_photo)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            SeeykoViewUtils.fadeView(findViewById(R.id.profile_user_picture_spinner), View.GONE, 0f, 250);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            SeeykoViewUtils.fadeView(findViewById(R.id.profile_user_picture_spinner), View.GONE, 0f, 250);
                            return false;
                        }
                    })
                    .dontAnimate()
                    .into(userProfilePic);
        }

        // Same spinner handling as the profile picture, with the default banner as both
        // placeholder and error image.
        if (userModel.getBannerPictureUrl() != null && !userModel.getBannerPictureUrl().isEmpty()) {
            photosUrl.add(userModel.getBannerPictureUrl());
            imageViews.add(userBanner);
            SeeykoViewUtils.fadeView(findViewById(R.id.profile_banner_image_spinner), View.VISIBLE, 1f, 250);

            GlideApp.with(getApplicationContext()).load(userModel.getBannerPictureUrl())
                    .placeholder(R.drawable.default_banner)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            SeeykoViewUtils.fadeView(findViewById(R.id.profile_banner_image_spinner), View.GONE, 0f, 250);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            SeeykoViewUtils.fadeView(findViewById(R.id.profile_banner_image_spinner), View.GONE, 0f, 250);
                            return false;
                        }
                    })
                    .error(R.drawable.default_banner).dontAnimate().into(userBanner);
        }

        // The loop indexes equipmentsView with the picture index, so the list is expected to hold
        // no more entries than there are slots (three).
        if (userModel.getEquipmentPictures() != null && !userModel.getEquipmentPictures().isEmpty()) {

            // One mark per slot, set to 1 when that slot gets a picture.
            int[] equipmentLoaded = new int[equipmentsView.size()];
            for (int i = 0; i < userModel.getEquipmentPictures().size(); i++) {

                GlideApp.with(getApplicationContext()).load(userModel.getEquipmentPictures().get(i))
                        .placeholder(R.drawable.default_banner).error(R.drawable.default_banner).dontAnimate()
                        .into(((CircularImageView) equipmentsView.get(i).findViewById(R.id.picture)));


                // url and slot are final copies so the anonymous listener below can read them
                // after the loop has moved on.
                final String url = userModel.getEquipmentPictures().get(i);

                photosUrl.add(url);
                imageViews.add((AppCompatImageView) equipmentsView.get(i).findViewById(R.id.picture));

                // The progress bar is shown before the request and hidden in both callbacks.
                equipmentsView.get(i).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                equipmentLoaded[i] = 1;
                final int slot = i;

                GlideApp.with(getApplicationContext()).load(url)
                        .placeholder(R.drawable.default_banner)
                        .error(R.drawable.ic_exclamation_mark_outline_black)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the whole slot is hidden, and its URL and view are
                                // taken out of the popup lists.
                                equipmentsView.get(slot).findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                equipmentsView.get(slot).findViewById(R.id.picture).setVisibility(View.GONE);
                                equipmentsView.get(slot).setVisibility(View.GONE);

                                photosUrl.remove(url);
                                imageViews.remove((AppCompatImageView) equipmentsView.get(slot).findViewById(R.id.picture));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                equipmentsView.get(slot).findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                // On success the slot is made visible, since a previous failed
                                // load may have hidden it.
                                equipmentsView.get(slot).setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).dontAnimate().into(((AppCompatImageView) equipmentsView.get(i).findViewById(R.id.picture)));

            }

        } else {

            // With no equipment pictures, the slot container is hidden and the empty-state text is
            // shown instead.
            findViewById(R.id.profile_myequipment_container).setVisibility(View.GONE);

            findViewById(R.id.user_profile_equipment_empty_tv).setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.user_profile_equipment_empty_tv)).setText(getString(R.string.user_profile_equipment_empty));

        }

        // Binds taps on the collected views to a full-screen popup over the collected URLs, in
        // matching order.
        ImageUtils.setOnClickToFullPopup(this, photosUrl, imageViews);


        String facebookUrl;
        // The URL from the facebook object is preferred; when it is null or empty, the separate
        // facebook_link field is used. The three other networks below follow the same rule.
        if ((facebookUrl = userModel.getFacebook().getUrl()) == null || facebookUrl.isEmpty()) {

            facebookUrl = userModel.getFacebook_link();
        }
        // facebookUrl is reassigned above, so it cannot be captured by the listener; this final
        // copy is captured instead.
        String finalFacebookUrl = facebookUrl;
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(finalFacebookUrl));
                UserActivity.this.startActivity(viewIntent);
            }
        });

        // Stays true only if all four links are empty; any non-empty link clears it.
        boolean noNetworks = true;
        if (!facebookUrl.isEmpty()) {
            facebookLayout.setVisibility(View.VISIBLE);
            noNetworks = false;
        } else {
            facebookLayout.setVisibility(View.GONE);

        }


        String twitterUrl;
        if ((twitterUrl = userModel.getTwitter().getUrl()) == null || twitterUrl.isEmpty()) {

            twitterUrl = userModel.getTwitter_link();
        }
        String finalTwitterUrl = twitterUrl;
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(finalTwitterUrl));
                UserActivity.this.startActivity(viewIntent);
            }
        });


        if (!twitterUrl.isEmpty()) {
            twitterLayout.setVisibility(View.VISIBLE);
            noNetworks = false;
        } else {
            twitterLayout.setVisibility(View.GONE);

        }


        String instaUrl;
        if ((instaUrl = userModel.getInstagram().getUrl()) == null || instaUrl.isEmpty()) {

            instaUrl = userModel.getInstagram_link();
        }
        String finalInstaUrl = instaUrl;
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW);

                // a full Instagram URL is opened as is, otherwise the value is taken as a pseudo
                if (finalInstaUrl.matches("((http|https)://)?(www[.])?instagram.com/.+")) {
                    viewIntent.setData(Uri.parse(finalInstaUrl));

                } else if (finalInstaUrl.startsWith("@")) {
                    viewIntent.setData(Uri.parse(SeeykoUrlUtils.getInstaUrlFromPseudo(finalInstaUrl.replaceFirst("@", ""))));

                } else {
                    viewIntent.setData(Uri.parse(SeeykoUrlUtils.getInstaUrlFromPseudo(finalInstaUrl)));
                }


                UserActivity.this.startActivity(viewIntent);
            }
        });


        if (!instaUrl.isEmpty()) {
            instagramLayout.setVisibility(View.VISIBLE);
            noNetworks = false;
        } else {
            instagramLayout.setVisibility(View.GONE);

        }


        String youtubeUrl;
        if ((youtubeUrl = userModel.getYoutube().getUrl()) == null || youtubeUrl.isEmpty()) {

            youtubeUrl = userModel.getYoutube_link();
        }
        String finalYtbUrl = youtubeUrl;
        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(finalYtbUrl));
                UserActivity.this.startActivity(viewIntent);
            }
        });

        if (!youtubeUrl.isEmpty()) {
            youtubeLayout.setVisibility(View.VISIBLE);
            noNetworks = false;
        } else {
            youtubeLayout.setVisibility(View.GONE);

        }

        // When all four links are empty, the empty-networks text is shown in their place.
        if (noNetworks) {
            findViewById(R.id.user_profile_networks_empty_tv).setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.user_profile_networks_empty_tv)).setText(getString(R.string.user_profile_networks_empty));
        }
        // The toolbar is set up again on every refresh.
        setupToolbar();

        // Forces onCreateOptionsMenu to run again, so the menu follows the current itsMyProfile
        // value.
        invalidateOptionsMenu();
    }


    /**
     * Installs the toolbar as action bar with a blank title and an up arrow. The arrow is tinted
     * with the theme's colorOnPrimary, which is resolved to a colour resource id and then to a
     * colour.
     */
    public void setupToolbar() {
        setSupportActionBar(toolbar);
        this.setTitle(" ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);

        upArrow.setColorFilter(getResources().getColor(typedValue.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Starts from a clean state: every friend control is hidden and the template placeholder is
     * shown until the friendship state is known.
     */
    public void updateFriendButton() {

        friendsButton.setVisibility(View.GONE);
        requestFriendLayout.setVisibility(View.GONE);
        waitForResponseBtn.setVisibility(View.GONE);
        sendFriendRequestBtn.setVisibility(View.GONE);

        findViewById(R.id.profile_friend_button_template).setVisibility(View.VISIBLE);


        // Logged-out visitors and the owner get no friend controls. A logged-out visitor of a
        // private account is told so and the screen closes; otherwise the profile is just redrawn.
        if (!LoggedUser.getInstance(getApplicationContext()).userIsLoggedIn() || itsMyProfile) {
            friendsButton.setVisibility(View.GONE);
            requestFriendLayout.setVisibility(View.GONE);
            waitForResponseBtn.setVisibility(View.GONE);
            sendFriendRequestBtn.setVisibility(View.GONE);
            findViewById(R.id.profile_friend_button_template).setVisibility(View.GONE);

            if (userModel != null && userModel.isPrivate_account() && !itsMyProfile) {
                Toast.makeText(this, getString(R.string.account_is_private), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                refreshUI();
            }

        } else {
            // Listens to the friendship document between the logged-in id and userId. Status "1"
            // shows the waiting button, "2" shows the accept/refuse layout, and "0" shows the
            // friends button. Any other value leaves all three hidden. Each snapshot also calls
            // refreshUI. The listener of an earlier call is removed first.
            if (friendShipRegistration != null) friendShipRegistration.remove();
            // The record is looked up with the logged-in user's id first and the shown user's id
            // second.
            friendShipRegistration = FriendsHelper.getFriendShip(String.valueOf(LoggedUser.getInstance(getApplicationContext()).getUser().getId()), userId
            ).addSnapshotListener((snapshot, e) -> {


                Log.e(TAG, String.valueOf(snapshot));
                // On a listener error, a private account of someone else closes the screen;
                // otherwise only the profile is redrawn and the buttons stay hidden.
                if (e != null) {
                    if (userModel.isPrivate_account() && !itsMyProfile) {
                        Toast.makeText(UserActivity.this, getString(R.string.account_is_private), Toast.LENGTH_SHORT).show();
                        finish();
                        return;

                    } else {
                        refreshUI();
                        return;
                    }
                }

                // Any successful snapshot replaces the template placeholder with the real controls
                // below.
                findViewById(R.id.profile_friend_button_template).setVisibility(View.GONE);

                refreshUI();
                // No friendship record means no relation yet. A private account of someone else
                // closes the screen; a public one offers the send-request button.
                if (!snapshot.exists()) {

                    if (userModel.isPrivate_account() && !itsMyProfile) {
                        Toast.makeText(UserActivity.this, getString(R.string.account_is_private), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    friendsButton.setVisibility(View.GONE);
                    requestFriendLayout.setVisibility(View.GONE);
                    waitForResponseBtn.setVisibility(View.GONE);
                    if (sendFriendRequestBtn.getVisibility() != View.VISIBLE) {
                        SeeykoViewUtils.fadeView(sendFriendRequestBtn, View.VISIBLE, 1, 250);
                    }

                } else {
                    sendFriendRequestBtn.setVisibility(View.GONE);
                    // The status field is read as a String and compared with the FriendsHelper
                    // constants.
                    String status = (String) snapshot.get("status");


                    Log.e(TAG, snapshot.toString());

                    if (status.equals(FriendsHelper.WAITING)) {

                        friendsButton.setVisibility(View.GONE);
                        requestFriendLayout.setVisibility(View.GONE);
                        if (waitForResponseBtn.getVisibility() != View.VISIBLE) {
                            SeeykoViewUtils.fadeView(waitForResponseBtn,
                                    View.VISIBLE, 1, 250);
                        }

                    }

                    else if (status.equals(FriendsHelper.REQUEST)) {


                        friendsButton.setVisibility(View.GONE);
                        waitForResponseBtn.setVisibility(View.GONE);
                        if (requestFriendLayout.getVisibility() != View.VISIBLE) {
                            SeeykoViewUtils.fadeView(requestFriendLayout,
                                    View.VISIBLE, 1, 250);
                        }

                    }

                    else if (status.equals(FriendsHelper.FRIEND)) {


                        requestFriendLayout.setVisibility(View.GONE);
                        waitForResponseBtn.setVisibility(View.GONE);
                        if (friendsButton.getVisibility() != View.VISIBLE) {
                            SeeykoViewUtils.fadeView(friendsButton,
                                    View.VISIBLE, 1, 250);
                        }
                    }
                }
            });
        }

    }

    /**
     * Inflates the owner's menu, with the edit item forced visible, or the visitor's menu. It
     * returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (itsMyProfile) {
            getMenuInflater().inflate(R.menu.user_myprofile_menu, menu);
            menu.findItem(R.id.edit_profile_button).setVisible(true);
        } else {
            getMenuInflater().inflate(R.menu.user_menu, menu);
        }

        return true;
    }

    /**
     * Accepts using the logged-in id, the shown user's id and that user's mobile token from the
     * model. Button visibility is not changed here.
     */
    public void acceptFriendRequest(View view) {

        FriendsHelper.acceptFriendRequest(String.valueOf(LoggedUser.getInstance(getApplicationContext()).getUser().getId()),
                String.valueOf(userId), userModel.getMobileToken());

    }

    /**
     * The shown user's document is fetched again so the request carries the current "mobileToken"
     * stored there, together with the name, id and picture from the model.
     */
    public void sendFriendRequest(View view) {
        UserHelper.getUser(userModel.getId()).get().addOnSuccessListener(doc -> {

            FriendsHelper.sendFriendRequest(String.valueOf(LoggedUser.getInstance(getApplicationContext()).getUser().getId()), userModel.getName(),
                    String.valueOf(userModel.getId()), doc.getString("mobileToken"), userModel.getPictureUrl());
        });


    }

    /**
     * Refusing deletes the friendship between the logged-in id and the shown user's id.
     */
    public void refuseFriendRequest(View view) {

        FriendsHelper.deleteFriend(String.valueOf(LoggedUser.getInstance(getApplicationContext()).getUser().getId()),
                String.valueOf(userModel.getId()));
    }

    /**
     * Opens the friends bottom sheet for the shown user model.
     */
    public void showFriendShipPopup(View view) {

        FriendsBottomSheetFragment myBottomSheet = new FriendsBottomSheetFragment(userModel);

        myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());

    }

    /**
     * Opens the waiting-request bottom sheet for the shown user model.
     */
    public void showWaitingFriendPopup(View view) {
        FriendsWaitingBottomSheetFragment myBottomSheet = new FriendsWaitingBottomSheetFragment(userModel);

        myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());

    }

    /**
     * Handled items break out of the switch and still reach the super call at the end; unknown
     * items return the super result directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.my_friends_button:
                startActivity(new Intent(this, FriendListActivity.class));
                break;
            case R.id.edit_profile_button:
                Intent editUserIntent = new Intent(this, EditUserActivity.class);
                // The cast selects the Parcelable overload of putExtra, under the same EXTRA_USER
                // key that onCreate reads.
                editUserIntent.putExtra(Intent.EXTRA_USER, (Parcelable) userModel);
                startActivity(editUserIntent);
                break;
            case R.id.open_settings_btn:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.sign_out_button:

                // On confirm, the stored token key, the Google and Facebook sessions and the
                // logged-in user are cleared before the screen closes.
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(new ContextThemeWrapper(UserActivity.this, R.style.RideMyPark_AlertDialogStyle));
                builder.setTitle(getString(R.string.action_sign_out))
                        .setMessage(getString(R.string.question_are_you_sure_you_want_to_do_this))
                        .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                            RideMyParkSignIn.setLastTokenKey(getApplicationContext(), null);
                            GoogleSignIn.getClient(UserActivity.this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
                            LoginManager.getInstance().logOut();
                            LoggedUser.getInstance(getApplicationContext()).setUser(null);
                            finish();
                        })
                        .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });
                builder.create();
                builder.show();
                break;
            case R.id.report_object:
                Intent reportIntent = new Intent(this, ReportActivity.class);
                // The cast selects the Serializable overload; the whole model is sent under
                // "extra_doc_id".
                reportIntent.putExtra("extra_doc_id", (Serializable) userModel);
                startActivity(reportIntent);
                break;
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the friendship listener so no snapshot reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (friendShipRegistration != null) friendShipRegistration.remove();
        super.onDestroy();
    }

    /**
     * When the screen is closing, it plays the reverse of the slide used in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


}
