/*
 * Shows one post listing in a collapsing-toolbar screen: onCreate reads a slug, an id or a whole
 * parcelled post from the intent, setupView hides the content behind a progress overlay and either
 * renders a preloaded post at once or observes a PostViewModel until it delivers one, and updateUI
 * then builds the buttons, info rows, photo pager, logo and link buttons from that model.
 * configureToolbar installs an app bar offset listener that fades a toolbar overlay and shrinks
 * and slides the logo as the bar collapses, using dimensions that setupView loads first and ratios
 * computed on the first offset change. The options menu shows admin-only delete items and a report
 * entry, and a successful add-picture result recreates the screen.
 */
package com.cynorel.rmp.ui.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.listing.PostViewModel;
import com.cynorel.rmp.ui.report.ReportActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.lang.reflect.Field;

import me.grantland.widget.AutofitTextView;
import me.relex.circleindicator.CircleIndicator;

/**
 * Registers itself as the click handler for the generated detail buttons, since updateUI passes
 * this into createButtonViewFromObject.
 */
public class PostDetailsActivity extends RmpActivity implements View.OnClickListener {

    public static final String TAG = "PostDetailsActivity";
    private String postId;
    private String postSlug;
    private FrameLayout complexProgressOverlay;
    private Toolbar toolbar;
    private View postLogoLayout;
    private CircularImageView postLogo;
    private View jackspotLinkBtn;
    private View claimListingBtn;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppCompatImageView toolbarOverlay;
    private AppBarLayout appBar;
    private LinearLayout objectInfoLayout;
    private LinearLayout buttonsListLayout;
    /**
     * Stays null until a parcelled post arrives in the intent or the view model emits; every
     * method after setupView reads it, so it must be set before updateUI runs.
     */
    private PostListingModel postModel = null;
    private ViewPager viewPager;
    private PhotoPager photoPager;
    private CircleIndicator circleIndicator;

    public PostDetailsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        Intent aIntent = getIntent();
        if (aIntent != null) {
            Bundle aExtras = aIntent.getExtras();
            if (aExtras != null) {
                // Only one source is read, in this order: the slug under EXTRA_TITLE wins over the
                // id under EXTRA_UID, which wins over the parcelled post under "extra_post".
                if (aExtras.containsKey(Intent.EXTRA_TITLE)) {
                    this.postSlug = aExtras.getString(Intent.EXTRA_TITLE, null);
                } else if (aExtras.containsKey(Intent.EXTRA_UID)) {
                    this.postId = aExtras.getString(Intent.EXTRA_UID, null);

                } else if (aExtras.containsKey("extra_post")) {
                    this.postModel = aExtras.getParcelable("extra_post");
                    this.postId = this.postModel.getId();
                }

            }

        }

        // With neither an id nor a slug there is nothing to load, so the screen shows an error
        // toast and closes without building any views.
        if (this.postId == null && this.postSlug == null) {
            Toast.makeText(this, this.getString(R.string.error_marker_not_present), Toast.LENGTH_SHORT).show();
            this.finish();
        } else
            this.setupView();

    }

    /**
     * Sizes in pixels, filled from dimension resources in setupView and read by the app bar offset
     * listener; they stay 0 until setupView runs.
     */
    private Float EXPAND_AVATAR_SIZE = 0.0f;
    private Float COLLAPSE_IMAGE_SIZE = 0.0f;
    private Float horizontalToolbarAvatarMargin = 0.0f;

    private void setupView() {
        // These dimensions must be read before configureToolbar, because the offset listener it
        // installs uses them to size and place the logo.
        EXPAND_AVATAR_SIZE = getResources().getDimension(R.dimen.icon_extra_big);
        COLLAPSE_IMAGE_SIZE = getResources().getDimension(R.dimen.default_collapsed_image_size);
        horizontalToolbarAvatarMargin = getResources().getDimension(R.dimen.activity_margin);
        AVATAR_MARGIN = getResources().getDimension(R.dimen.avatar_margin);
        this.complexProgressOverlay = this.findViewById(R.id.advance_progress_overlay);
        this.objectInfoLayout = this.findViewById(R.id.detail_list_info);
        this.buttonsListLayout = this.findViewById(R.id.detail_buttons_list);
        this.appBar = this.findViewById(R.id.app_bar);
        this.jackspotLinkBtn = this.findViewById(R.id.jackspot_link_btn);
        this.claimListingBtn = this.findViewById(R.id.claim_listing_layout);
        // The overlay is made visible while the content and toolbar are hidden (alpha 0, last
        // argument 10), and updateUI reverses all three with a last argument of 200 once data is
        // ready.
        SeeykoViewUtils.fadeView(this.complexProgressOverlay, View.VISIBLE, 1f, 10);
        this.complexProgressOverlay.findViewById(R.id.upload_text).setVisibility(View.GONE);
        this.complexProgressOverlay.findViewById(R.id.simple_progress_bar).setVisibility(View.VISIBLE);
        this.complexProgressOverlay.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        SeeykoViewUtils.fadeView(this.findViewById(R.id.content_details), View.INVISIBLE, 0, 10);
        SeeykoViewUtils.fadeView(this.findViewById(R.id.toolbar_layout), View.INVISIBLE, 0, 10);
        this.configureToolbar();
        // A parcelled post whose id is "-404" is rendered straight from the intent with no load;
        // any other case goes through the view model using whichever of id or slug was set.
        if (this.postModel != null && this.postModel.getId().equals("-404")) {
            this.updateUI();

        } else {
            PostViewModel aPostViewModel = new PostViewModel(this.getApplication());
            aPostViewModel.loadData(this.postId, this.postSlug);
            // The observer is tied to this activity's lifecycle; each non-null emission rebuilds
            // the UI, while a null one shows an error toast and closes the screen.
            aPostViewModel.getPostLiveData().observe(this, aObject -> {
                this.postModel = aObject;
                if (aObject != null) {
                    updateUI();

                } else {
                    Toast.makeText(this, this.getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                    this.finish();
                }

            });

        }

    }

    /**
     * Called once per loaded post model; it clears and rebuilds the button list, so repeated
     * emissions do not stack duplicate buttons.
     */
    private void updateUI() {
        this.buttonsListLayout.removeAllViews();
        this.postModel.createButtonViewFromObject(this.buttonsListLayout, this);
        this.postModel.createDataInfoScrollView(this.objectInfoLayout, this);

        // A created post that is not in "publish" status gets the moderator-check notice; a post
        // that is not created gets a prompt whose click opens the add-or-edit flow for it.
        if (this.postModel.isCreated()) {
            if (!this.postModel.getStatus().equals("publish")) {
                ((AutofitTextView) this.findViewById(R.id.detail_instructions)).setText(this.getString(R.string.informations_are_beeing_verified_by_a_moderator));
            }

        } else {
            ((AutofitTextView) this.findViewById(R.id.detail_instructions)).setText(this.getString(R.string.spot_not_created_suggest_add_it));
            this.findViewById(R.id.detail_instructions).setOnClickListener(aView -> AppUtils.addOrEditListing(this, this.postModel));
        }

        // The name is set on the collapsing layout, the toolbar and the activity, but
        // configureToolbar disables the collapsing title, so the toolbar shows it.
        this.collapsingToolbarLayout.setTitle(this.postModel.getName());
        this.toolbar.setTitle(this.postModel.getName());
        this.setTitle(this.postModel.getName());

        // Make the toolbar title scroll as a marquee
        try {
            // mTitleTextView is a private field of the androidx Toolbar, read by reflection; if it
            // is missing or inaccessible the catch leaves the title as a normal static line.
            Field aToolbarField = this.toolbar.getClass().getDeclaredField("mTitleTextView");
            aToolbarField.setAccessible(true);
            TextView aToolbarTextView = (TextView) aToolbarField.get(this.toolbar);
            aToolbarTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            aToolbarTextView.setFocusable(true);
            aToolbarTextView.setFocusableInTouchMode(true);
            aToolbarTextView.requestFocus();
            aToolbarTextView.setSingleLine(true);
            aToolbarTextView.setSelected(true);
            // A repeat limit of -1 makes the marquee loop forever; focus and selection are needed
            // for a TextView marquee to move at all.
            aToolbarTextView.setMarqueeRepeatLimit(-1);
        } catch (NoSuchFieldException | IllegalAccessException anException) {
        }

        // The pager adapter is given the gallery from getGalleryNotEmpty, and the indicator is
        // bound after the adapter is set so it picks up the page count.
        this.photoPager = new PhotoPager(this, this.postModel.getGalleryNotEmpty());
        this.viewPager = this.findViewById(R.id.details_image_pager);
        this.viewPager.setAdapter(this.photoPager);
        this.circleIndicator = this.findViewById(R.id.details_circle_indicator);
        this.circleIndicator.setViewPager(this.viewPager);

        // The logo block is shown only when a logo URL exists, and only then is postLogoLayout
        // assigned, which is what lets the offset listener animate it.
        if (this.postModel.getLogoUrl() != null) {
            this.postLogoLayout = this.findViewById(R.id.post_logo_layout);
            this.postLogoLayout.setVisibility(View.VISIBLE);
            ProgressBar aProgress = this.findViewById(R.id.post_logo_loader);
            aProgress.setVisibility(View.VISIBLE);
            this.postLogo = this.findViewById(R.id.post_logo);
            this.postLogo.setVisibility(View.INVISIBLE);
            // DiskCacheStrategy.NONE keeps the logo out of Glide's disk cache, so each visit
            // downloads it again.
            GlideApp.with(this)
                    .load(this.postModel.getLogoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException anException, Object aModel, Target<Drawable> aTarget, boolean anIsFirstResource) {
                            // On failure the whole logo block is faded to GONE; returning false
                            // lets Glide go on with its default failure handling.
                            SeeykoViewUtils.fadeView(PostDetailsActivity.this.findViewById(R.id.post_logo_layout), View.GONE, 0f, 200);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable aResource, Object aModel, Target<Drawable> aTarget, DataSource aDataSource, boolean anIsFirstResource) {
                            // On success the spinner is hidden and the logo faded in; returning
                            // false lets Glide still place the drawable into postLogo.
                            SeeykoViewUtils.fadeView(aProgress, View.GONE, 0f, 200);
                            SeeykoViewUtils.fadeView(PostDetailsActivity.this.postLogo, View.VISIBLE, 1f, 200);
                            return false;
                        }
                    })
                    .into(this.postLogo);

        } else {
            this.findViewById(R.id.post_logo_layout).setVisibility(View.GONE);
        }

        SeeykoViewUtils.fadeView(this.complexProgressOverlay, View.GONE, 0f, 200);
        SeeykoViewUtils.fadeView(this.findViewById(R.id.content_details), View.VISIBLE, 1f, 200);
        SeeykoViewUtils.fadeView(this.findViewById(R.id.toolbar_layout), View.VISIBLE, 1f, 200);

        // The article button appears only for a non-null, non-empty link and opens it with an
        // ACTION_VIEW intent.
        if (this.postModel.getJackspotsArticle() != null && !this.postModel.getJackspotsArticle().isEmpty()) {
            this.jackspotLinkBtn.setVisibility(View.VISIBLE);
            jackspotLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    Intent anIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PostDetailsActivity.this.postModel.getJackspotsArticle()));
                    startActivity(anIntent);

                }

            });

        } else {
            this.jackspotLinkBtn.setVisibility(View.GONE);
        }

        // The claim button appears only for claimable listings whose type is "shops" in any letter
        // case, and opens a web page with the post id appended as the listing_id query value.
        if (this.postModel.getListingType().toLowerCase().equals("shops") && this.postModel.isClaimable()) {
            this.claimListingBtn.setVisibility(View.VISIBLE);

            claimListingBtn.setOnClickListener(aView -> {
                Intent anIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.listings-portal.example/claim_listings/?listing_id=" + PostDetailsActivity.this.postModel.getId()));
                startActivity(anIntent);

            });

        } else {
            this.claimListingBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // Admin delete items are visible only for a logged-in user whose account is an admin; the
        // article-link item is always hidden.
        getMenuInflater().inflate(R.menu.details_menu, aMenu);
        MenuItem aDeletePhotosMenuItem = aMenu.findItem(R.id.delete_photos);
        aDeletePhotosMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem aMenuItem) {
                return false;
            }
        });
        MenuItem aDeleteObjectMenuItem = aMenu.findItem(R.id.delete_object);
        // Returning false from this listener shows the confirmation dialog and still lets the
        // selection reach onOptionsItemSelected.
        aDeleteObjectMenuItem.setOnMenuItemClickListener(aMenuItem -> {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PostDetailsActivity.this, R.style.RideMyPark_AlertDialogStyle));
            // The prompt joins the "are you sure" text, the delete word and the post name with
            // single spaces.
            aBuilder.setMessage(PostDetailsActivity.this.getResources().getString(R.string.question_are_you_sure_of_) + " " + PostDetailsActivity.this.getResources().getString(R.string.delete) + " " + PostDetailsActivity.this.postModel.getName())
                    .setCancelable(true)
                    .setPositiveButton(PostDetailsActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }

                    })
                    .setNegativeButton(PostDetailsActivity.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });

            AlertDialog anAlert = aBuilder.create();
            anAlert.show();
            return false;
        });
        if (LoggedUser.getInstance(this).userIsLoggedIn() && LoggedUser.getInstance(this).getUser().isAdmin()) {
            aDeletePhotosMenuItem.setVisible(true);
            aDeleteObjectMenuItem.setVisible(true);

        } else {
            aDeletePhotosMenuItem.setVisible(false);
            aDeleteObjectMenuItem.setVisible(false);

        }

        aMenu.findItem(R.id.add_jackspot_link).setVisible(false);
        // The report item shows when a slug was given or the id differs from "-404", so a
        // preloaded "-404" post without a slug cannot be reported.
        aMenu.findItem(R.id.report_object).setVisible(this.postSlug != null || !this.postId.equals("-404"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem anItem) {
        // Home closes the screen; report opens ReportActivity with the current post parcelled
        // under "extra_doc_id". Every selection is then passed on to the superclass.
        int aNItemId = anItem.getItemId();
        switch (aNItemId) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.report_object:
                Intent aIntent = new Intent(this, ReportActivity.class);
                aIntent.putExtra("extra_doc_id", (Parcelable) this.postModel);
                startActivity(aIntent);
                break;

        }

        return super.onOptionsItemSelected(anItem);
    }

    /**
     * Must run after setupView has found appBar, since the offset listener is attached to it here.
     */
    private void configureToolbar() {
        Log.e("=>", "details toolbar setup");
        this.toolbar = findViewById(R.id.toolbar);
        this.collapsingToolbarLayout = this.findViewById(R.id.toolbar_layout);
        this.setSupportActionBar(toolbar);
        this.collapsingToolbarLayout.setTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable anHomeAsUpIndicator = this.getResources().getDrawable(R.drawable.ic_arrow_back_simple_black);
        TypedValue aTypedValue = new TypedValue();
        // The colorOnPrimary theme attribute is resolved to a colour resource id and used to tint
        // the back arrow with SRC_ATOP, so the arrow takes that colour.
        this.getTheme().resolveAttribute(R.attr.colorOnPrimary, aTypedValue, true);
        anHomeAsUpIndicator.setColorFilter(this.getResources().getColor(aTypedValue.resourceId), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(anHomeAsUpIndicator);
        this.toolbarOverlay = findViewById(R.id.toolbar_overlay);
        this.toolbar.setTitleTextColor(Color.WHITE);

        // A one-element array lets the anonymous listener change this captured local; it holds the
        // last offset so repeated callbacks with the same offset are skipped.
        final int[] aCurrentScrollPosition = {-1};

        this.appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            boolean isShow = true;
            int aScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout anAppBarLayout, int aVerticalOffset) {

                if (aCurrentScrollPosition[0] == aVerticalOffset) {
                    return;
                }

                aCurrentScrollPosition[0] = aVerticalOffset;

                // The ratios are computed once, on the first offset change, when the app bar and
                // toolbar have real heights. Example: bar height 600, expanded logo 120, margin
                // 16, scroll range 544 gives a start point of (600 − 136) / 544 ≈ 0.853 and a
                // weight of 1 / 0.147 ≈ 6.8.
                if (!PostDetailsActivity.this.isCalculated) {
                    PostDetailsActivity.this.avatarAnimateStartPointY = Math.abs(
                            (anAppBarLayout.getHeight() - (PostDetailsActivity.this.EXPAND_AVATAR_SIZE + PostDetailsActivity.this.horizontalToolbarAvatarMargin))
                                    / anAppBarLayout.getTotalScrollRange()
                    );
                    PostDetailsActivity.this.avatarCollapseAnimationChangeWeight = 1 / (1 - PostDetailsActivity.this.avatarAnimateStartPointY);
                    // verticalToolbarAvatarMargin is twice the gap between the toolbar height and
                    // the collapsed logo size; the Y translation below subtracts it.
                    PostDetailsActivity.this.verticalToolbarAvatarMargin = (PostDetailsActivity.this.toolbar.getHeight() - PostDetailsActivity.this.COLLAPSE_IMAGE_SIZE) * 2;
                    PostDetailsActivity.this.isCalculated = true;
                }

                if (this.aScrollRange == -1) {
                    this.aScrollRange = anAppBarLayout.getTotalScrollRange();
                }

                // Fade the toolbar overlay in as the app bar collapses
                int aToolbarHeight = toolbar.getMeasuredHeight();
                // The overlay alpha rises linearly from 0 when the offset equals minus the toolbar
                // height to 1 when it reaches minus 0.66 of the app bar height. Example: bar 600,
                // toolbar 150 gives slope 255 / 246; offset −150 yields 0, offset −396 yields 1.
                double aSlope = 255 / ((double) anAppBarLayout.getMeasuredHeight() * .66 - (double) aToolbarHeight);
                double aExtraBuffer = aToolbarHeight;
                double aAlpha = 255 + ((double) aVerticalOffset * aSlope) + (aExtraBuffer * aSlope);
                double aComputedAlpha = 255 - Math.round(aAlpha);

                PostDetailsActivity.this.toolbarOverlay.setAlpha((float) aComputedAlpha / 255);

                // Collapse fraction: 0 when fully expanded, 1 when the offset equals the total
                // scroll range.
                Float aNPercentage = Math.abs(aVerticalOffset / (float) anAppBarLayout.getTotalScrollRange());

                if (PostDetailsActivity.this.postLogoLayout != null) {
                    ViewGroup.LayoutParams aLp = PostDetailsActivity.this.postLogoLayout.getLayoutParams();

                    // Below the start point the logo keeps its full size and no translation; past
                    // it, the local fraction runs from 0 to 1. Example with the numbers above: a
                    // collapse fraction of 0.926 gives (0.926 − 0.853) × 6.8 ≈ 0.5, so the size is
                    // 120 − 80 × 0.5 = 80, and at 1.0 it reaches the collapsed 40.
                    if (aNPercentage > PostDetailsActivity.this.avatarAnimateStartPointY) {
                        Float aLocalAnimationPercentage = (aNPercentage - PostDetailsActivity.this.avatarAnimateStartPointY) * PostDetailsActivity.this.avatarCollapseAnimationChangeWeight;
                        Float aCurrentLocalAvatarSize = PostDetailsActivity.this.EXPAND_AVATAR_SIZE - (PostDetailsActivity.this.EXPAND_AVATAR_SIZE - PostDetailsActivity.this.COLLAPSE_IMAGE_SIZE) * aLocalAnimationPercentage;
                        aLp.width = aLp.height = Math.round(aCurrentLocalAvatarSize.floatValue());
                        // The logo slides right by the free width beside it, scaled by the local
                        // fraction, so at full collapse it sits one margin from the right edge.
                        PostDetailsActivity.this.postLogoLayout.setTranslationX(
                                (anAppBarLayout.getWidth() - PostDetailsActivity.this.horizontalToolbarAvatarMargin - aCurrentLocalAvatarSize) * aLocalAnimationPercentage
                        );
                        // The Y shift grows with the overall fraction via AVATAR_MARGIN and, past
                        // the start point, adds half the space left in the toolbar for the current
                        // size.
                        float aYTranslation = PostDetailsActivity.this.AVATAR_MARGIN * Math.abs(aNPercentage);

                        aYTranslation += (PostDetailsActivity.this.toolbar.getHeight() - PostDetailsActivity.this.verticalToolbarAvatarMargin - aCurrentLocalAvatarSize) / 2 * aLocalAnimationPercentage;

                        PostDetailsActivity.this.postLogoLayout.setTranslationY(aYTranslation);

                    } else {

                        // The size is reset only when it differs, then the layout params are
                        // applied in either branch so the new size takes effect.
                        if (aLp.height != PostDetailsActivity.this.EXPAND_AVATAR_SIZE.intValue()) {
                            aLp.width = aLp.height = PostDetailsActivity.this.EXPAND_AVATAR_SIZE.intValue();

                        }

                        PostDetailsActivity.this.postLogoLayout.setTranslationX(0);
                        PostDetailsActivity.this.postLogoLayout.setTranslationY(0);
                    }

                    PostDetailsActivity.this.postLogoLayout.setLayoutParams(aLp);

                }

            }

        });

    }

    @Override
    public void onClick(View aView) {

        // Only the add-photo button is handled here: for a logged-out user it shows the sign-in
        // snackbar on the root view, and for a logged-in user nothing happens here.
        switch (aView.getId()) {
            case R.id.detailsAddPhotoButton :
                if (!LoggedUser.getInstance(this).userIsLoggedIn())
                    AppUtils.showAuthSnackbar(this.getWindow().getDecorView().getRootView());
                break;

        }

    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        Log.e(TAG, "activity result : " + aRequestCode + " : " + aResultCode);
         if (aResultCode == Activity.RESULT_OK) {
             // A successful result for RC_ADD_PICTURE recreates the activity, so the post is shown
             // again from the start.
             if (aRequestCode == RequestCode.RC_ADD_PICTURE) {
                 this.recreate();
             }

         }

    }

    /**
     * Set by the offset listener the first time it computes the logo start point and weight, so
     * those ratios and the vertical margin are fixed from then on.
     */
    private boolean isCalculated = false;
    private Float avatarAnimateStartPointY = 0.0f;
    private Float avatarCollapseAnimationChangeWeight = 0.0f;
    private Float verticalToolbarAvatarMargin = 0.0f;
    /**
     * Loaded from a dimension resource in setupView; scales the logo's downward shift by the
     * collapse fraction.
     */
    private float AVATAR_MARGIN = 0;

}
