/*
 * Creates, edits or shows a riding session on one screen that has three modes. onCreate builds the
 * views and view models, then setupWithIntent turns the launching intent into a session and a
 * mode: a serialized session, a stored id fetched from Firestore, a map marker, or nothing. Its
 * completion pushes the session into SessionViewModel and picks a start page through
 * SessionNavigationViewModel. In create and edit modes, that page LiveData drives a non-swipeable
 * three-page pager with next, back and validate buttons. Validation runs secondFormComplete, then
 * askValidation, then sendSession. In details mode the session observer fills a read-only layout
 * with a participation button.
 */
package com.cynorel.rmp.ui.session;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpModelFlexibleAdapter;
import com.cynorel.rmp.adapter.basics.RmpModelFlexibleItem;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.constant.SessionConstant;
import com.cynorel.rmp.models.RmpModel;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.listing.PostViewModel;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.GeoPoint;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tomandrieu.utilities.PagingViewPager;
import com.tomandrieu.utilities.SeeykoIntroScreens;
import com.tomandrieu.utilities.SeeykoUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.ViewPagerAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnCompleteListener;

/**
 * Besides being the screen, it serves as the intro-showcase host, listens to app-bar offsets and
 * receives clicks on rows of the participating-riders list.
 */
public class CreateSessionActivity
        extends RmpActivity
        implements SeeykoIntroScreens, AppBarLayout.OnOffsetChangedListener, FlexibleAdapter.OnItemClickListener {


    /**
     * Also the stem of getIntroTag, so renaming it changes the preference keys that record which
     * intros were already seen.
     */
    private static final String TAG                = "CreateSession";
    /**
     * Last page applied by the page observer: 1 map, 2 form, 3 rider list. It stays 0 until the
     * first page is set, and onBackPressed and onNextPressed branch on it.
     */
    private              int    currentStep;

    /**
     * Created only in create and edit modes by setupFragmentsAndPager, so it is null in details
     * mode.
     */
    private   CreateSessionMapFragment      mapFragment;
    /**
     * Shown only on the map step. The post observer enables it once a spot is chosen.
     */
    private   AppCompatButton               mNextStepButton;
    private   AppCompatButton               previousStepButton;
    /**
     * Runs secondFormComplete. sendSession animates it while saving and reverts it on failure.
     */
    private   CircularProgressButton        validateButton;
    /**
     * Built with the mode's name as argument. secondFormComplete asks it to focus the date field.
     */
    private   CreateSessionFormFragment     sessionFragment;
    private   ViewPagerAdapter              adapter;
    /**
     * Anchor for the validation snackbars and the focus target of the navigation intro.
     */
    private   View                          bottomBar;
    /**
     * Checked together with the overlay's visibility: while either signals work in progress, next
     * does nothing and back only offers to leave.
     */
    private   boolean                       loading;
    /**
     * Swiping is turned off, so pages change only through setCurrentItem in the show methods.
     */
    private   PagingViewPager               viewPager;
    /**
     * Visible from onCreate until the intent's session is resolved. A visible overlay counts as
     * busy for back and next.
     */
    private   View                          progressOverlay;
    private   Toolbar                       toolbar;
    private   PostViewModel                 postViewModel;
    private   SessionViewModel              sessionViewModel;
    private   SessionNavigationViewModel    sessionNavigationViewModel;
    /**
     * Rebuilt on each details-mode session emission. The participation callbacks add or remove the
     * logged user's row in it.
     */
    private   RmpModelFlexibleAdapter<RmpModelFlexibleItem> ridersAdapter;
    /**
     * Null until setupWithIntent decides, or until onCreate's completion defaults it to
     * OPEN_CREATE. Observers, menus and intro methods all branch on it.
     */
    private SessionConstant.SessionOpenMode sessionOpenMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the view models and views must exist before the intent is read, because
        // the completion writes into both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_session_layout);
        setupViewModels();
        setupView();
        // The overlay stays up while the session is resolved, which for a stored id means waiting
        // on a network fetch.
        progressOverlay.setVisibility(View.VISIBLE);
        // For the serialized, marker and no-extra cases the future is already complete, so this
        // callback runs at once on the main thread. For an id it runs from the Firestore success
        // listener. If that fetch fails the future never completes and the activity finishes
        // instead.
        setupWithIntent()
                .whenComplete((session, throwable) -> {
                    SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 250);
                    progressOverlay.setVisibility(View.GONE);
                    // A null session means the intent carried none of the known extras. A blank
                    // session owned by the logged user is then started in create mode.
                    if(session == null) {
                        session = new SessionModel();
                        session.setCreator(LoggedUser.getInstance(CreateSessionActivity.this).getUser());
                        sessionOpenMode = SessionConstant.SessionOpenMode.OPEN_CREATE;
                    }
                    // Must follow the mode decision, because it switches on sessionOpenMode and a
                    // null enum in a switch throws.
                    setupFragmentsAndPager();
                    Log.e("Session", "setup in mode : " + sessionOpenMode);
                    // Emitting the session runs updateUIWithSession, which in details mode fills
                    // the whole read-only layout.
                    sessionViewModel.updateSession(session.toMap());
                    // Create mode without a spot starts on the map (page 1). A marker-created
                    // session or an edited one starts on the form (page 2). In details mode the
                    // page observer ignores the value.
                    if(sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_CREATE)
                            && session.getSkatepark() == null)
                        sessionNavigationViewModel.setPageToGo(1);
                    else
                        sessionNavigationViewModel.setPageToGo(2);
                    // Runs last so that getIntroTag and isIntroDisplayable see the final mode.
                    displayIntroScreen();
                });
    }

    /**
     * The session observer reads sessionOpenMode. That field is set only in setupWithIntent's
     * completion, which is also where updateSession is first called; a view model kept over a
     * rotation emits its session before that, while the mode is still null.
     */
    private void setupViewModels() {
        // ViewModelProvider with this activity as owner keeps these instances across configuration
        // changes.
        sessionViewModel = new ViewModelProvider(this).get(SessionViewModel.class);
        sessionViewModel.getSessionLiveData().observe(this, this::updateUIWithSession);

        postViewModel = new ViewModelProvider(this).get(PostViewModel.class);
        // A chosen spot, or null, is merged into the session under the key "skatepark". On the map
        // step the next button is offered only while a spot is set, and validation stays hidden
        // there.
        postViewModel.getPostLiveData().observe(this, post -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("skatepark", post);
            sessionViewModel.updateSession(map);
            if(currentStep == 1){
                validateButton.setVisibility(View.GONE);
                if(post != null) {
                    mNextStepButton.setVisibility(View.VISIBLE);
                    mNextStepButton.setEnabled(true);
                }else{
                    mNextStepButton.setVisibility(View.GONE);
                    mNextStepButton.setEnabled(false);
                }
            }
        });

        sessionNavigationViewModel = new ViewModelProvider(this).get(SessionNavigationViewModel.class);
        // Page numbers map to pager indexes minus one: 1 is the map, 2 the form, 3 the rider list.
        // Details mode has no pager, nor has a screen whose mode is still being fetched (the
        // fetch sets the page again), so the observer returns before touching it.
        sessionNavigationViewModel.getPageToGo().observe(this, page -> {
            if(sessionOpenMode == null || sessionOpenMode == SessionConstant.SessionOpenMode.OPEN_DETAILS) { return; }
            Log.e(TAG, "go to page " + page);
            // Stored before the pager moves so that back and next read the page now on screen.
            currentStep = page;
            if (page == 1)
                showMapFragment();
            else if (page == 2)
                showFormFragment(true);
            else if(page == 3)
                showFriendListFragment(true);
            // Retitles the toolbar for the page. In details mode setStep leaves the title alone.
            setStep(page);
        });
    }

    /**
     * Acts only in details mode; in create and edit modes the emission changes nothing here. Every
     * emission rebuilds the details layout, a new riders adapter and another LoggedUser listener.
     */
    private void updateUIWithSession(SessionModel sessionModel){
        if(sessionOpenMode == SessionConstant.SessionOpenMode.OPEN_DETAILS){
            // The details toolbar replaces the one set up in setupView as the action bar.
            toolbar = findViewById(R.id.session_details_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable back_button_icon = getResources().getDrawable(R.drawable.ic_arrow_back_simple_black);
            TypedValue colorTypedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorOnPrimary, colorTypedValue, true);
            // Tints the back arrow with the theme's colorOnPrimary. resolveAttribute with
            // resolveRefs true yields the colour's resource id.
            back_button_icon.setColorFilter(getResources().getColor(colorTypedValue.resourceId), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back_button_icon);
            // Swaps the pager area for the details layout.
            findViewById(R.id.session_form_step_layout).setVisibility(View.GONE);
            findViewById(R.id.session_details_layout).setVisibility(View.VISIBLE);

            CountdownView countdownView = findViewById(R.id.session_countdown);
            // Milliseconds until the session starts; the value is negative once the session is
            // past.
            long dateDiff =  sessionModel.getSessionDate().getTime() - Timestamp.now().toDate().getTime();
            countdownView.start(dateDiff);
            Log.e("dateDiff", String.valueOf(dateDiff));
            // Picks the largest unit still worth showing. For example, 5,400,000 ms (1.5 h) fails
            // the day test but passes the hour test, so it shows hours, minutes and seconds. At
            // 1000 ms or less, past sessions included, no config is applied and the view keeps its
            // layout defaults.
            if(dateDiff > 86400000) { //1 jour
                DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                        .setShowDay(true)
                        .setShowHour(true)
                        .setShowMinute(true)
                        .setShowSecond(true)
                        .setShowMillisecond(false)
                        .build();
                countdownView.dynamicShow(dynamicConfig);
            } else if(dateDiff > 3600000) { //1 heure
                DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                        .setShowDay(false)
                        .setShowHour(true)
                        .setShowMinute(true)
                        .setShowSecond(true)
                        .setShowMillisecond(false)
                        .build();
                countdownView.dynamicShow(dynamicConfig);
            } else if(dateDiff > 60000) { //1 minute
                DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                        .setShowDay(false)
                        .setShowHour(false)
                        .setShowMinute(true)
                        .setShowSecond(true)
                        .setShowMillisecond(false)
                        .build();
                countdownView.dynamicShow(dynamicConfig);
            } else if(dateDiff > 1000) { //1 seconde
                DynamicConfig dynamicConfig = new DynamicConfig.Builder()
                        .setShowDay(false)
                        .setShowHour(false)
                        .setShowMinute(false)
                        .setShowSecond(true)
                        .setShowMillisecond(false)
                        .build();
                countdownView.dynamicShow(dynamicConfig);
            }
            TypedValue secondaryColorValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorSecondary, secondaryColorValue, true);

            // The countdown's background takes the theme's colorSecondary.
            ViewCompat.setBackgroundTintList(countdownView, ColorStateList.valueOf(getResources().getColor(secondaryColorValue.resourceId)));

            AppCompatTextView session_description = findViewById(R.id.session_description);
            AppCompatTextView session_title = findViewById(R.id.session_title);
            CircularImageView session_creator = findViewById(R.id.session_creator_picture);
            AppCompatImageView session_skatepark = findViewById(R.id.session_skatepark_picture);
            AppCompatTextView session_skatepark_address = findViewById(R.id.session_address);
            AppCompatTextView session_sport = findViewById(R.id.session_details_sport);
            AppCompatTextView session_date = findViewById(R.id.session_date);
            AppCompatTextView session_distance = findViewById(R.id.session_distance);
            ExtendedFloatingActionButton sessionParticipationBtn = findViewById(R.id.session_participation_btn);

            // The sport name, lowercased, names both a string resource and an "ic_sport_"
            // drawable. When an id finds no resource, getString or getDrawable throws. The catches
            // below then fall back to the unknown label and the question-mark icon.
            int identifier =  SeeykoUtils.getIdentifier(sessionModel.getSportInSession().toLowerCase(), "string", this);
            int identifierDrawable =  SeeykoUtils.getIdentifier("ic_sport_" + sessionModel.getSportInSession().toLowerCase(), "drawable", this);
            try {
                session_sport.setText(getString(R.string.session_sport_, getString(identifier)));
            }catch (Exception e){
                session_sport.setText(getString(R.string.unknow));
            }
            try {
                session_sport.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(identifierDrawable), null, null, null);
            }catch (Exception e){
                session_sport.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_question_mark), null, null, null);
            }

            // The description must be non-null. An empty one hides its view instead of showing a
            // blank line.
            String description = sessionModel.getDescription();
            if(!description.isEmpty())
                session_description.setText(description);
            else
                session_description.setVisibility(View.GONE);
            session_title.setText(getString(R.string.session_created_by, sessionModel.getCreator().getName()));
            // The spot must be set in details mode; its name, id and gallery are all read without
            // null checks.
            session_skatepark_address.setText(getString(R.string.session_at_spot_, sessionModel.getSkatepark().getName()));
            session_skatepark_address.setOnClickListener(v -> {
                // A spot whose id is "-404" goes to AppUtils.addOrEditListing. Any other id opens
                // PostDetailsActivity with the id as EXTRA_UID.
                if (sessionModel.getSkatepark().getId().equals("-404")) {
                    AppUtils.addOrEditListing(this, sessionModel.getSkatepark());
                } else {
                    Intent intent = new Intent(this, PostDetailsActivity.class);
                    intent.putExtra(Intent.EXTRA_UID, sessionModel.getSkatepark().getId());
                    startActivity(intent);
                }
            });
            GlideApp.with(this).load(sessionModel.getCreator().getPictureUrl()).dontAnimate().into(session_creator);
            // Shows the first image that getGalleryNotEmpty returns for the spot.
            GlideApp.with(this).load(sessionModel.getSkatepark().getGalleryNotEmpty().get(0)).dontAnimate().into(session_skatepark);
            findViewById(R.id.session_details_user_layout).setOnClickListener(v -> {
                AppUtils.showUser(this, sessionModel.getCreator().getId(),new ArrayList<>() );
            });
            session_date.setText(getString(R.string.session_date_, sessionModel.getSessionDateAsString(this)));
            // Distance text appears only when GPSTracker already has a fix; otherwise a directions
            // prompt is shown. Either way, a tap launches navigation to the session's own
            // coordinates.
            if(GPSTracker.getInstance(this).hasLocation()) {
                session_distance.setText(getString(R.string.session_distance_to_user, sessionModel.getDistanceToUser(this)));
            }else{
                session_distance.setText(getString(R.string.get_direction_for_session));
            }
            session_distance.setOnClickListener(v -> {
                Intent mapIntent = AppUtils.getNavigationIntent(sessionModel.getL().getLatitude(), sessionModel.getL().getLongitude());
                startActivity(mapIntent);
            });

            // Keeps the participation button in step with later login changes. The direct call
            // below applies the current state at once.
            LoggedUser.getInstance(this).registerListener(this, user -> {
                updateParticipationBtn(user, sessionModel, sessionParticipationBtn);
            });
            updateParticipationBtn(LoggedUser.getInstance(this).getUser(), sessionModel, sessionParticipationBtn);

            RecyclerView ridersParticipatingRecycler = findViewById(R.id.session_riders_participating_recycler);
            ridersParticipatingRecycler.setLayoutManager(new LinearLayoutManager(this));

            // Rows come from the values of the session's users map, in that map's iteration order.
            // The count label is then derived from the adapter rather than the map.
            ridersAdapter = new RmpModelFlexibleAdapter<>(new ArrayList<>());

            for(RmpModel model : sessionModel.getUsersInSession().values()) {
                ridersAdapter.addItem(new RmpModelFlexibleItem(model, this));
            }
            AppCompatTextView riders_in_session_nb = findViewById(R.id.tv_riders_in_session_nb);
            riders_in_session_nb.setText(getString(R.string.riders_in_session_nb, ridersAdapter.getItemCount()));

            ridersParticipatingRecycler.setAdapter(ridersAdapter);
            // Routes row clicks to onItemClick.
            ridersAdapter.addListener(this);
            // no item selection
            ridersAdapter.setMode(SelectableAdapter.Mode.IDLE);

            // Extends the participation button when scrolling stops. It shrinks when the list
            // scrolls forward (dy > 0), or backward while still extended, so it hides the rows
            // less during scrolling.
            ridersParticipatingRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    //determine scroll state
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        sessionParticipationBtn.extend();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if(dy > 0  || (dy < 0 && sessionParticipationBtn.isExtended())) {
                        sessionParticipationBtn.shrink();
                    }
                }
            });
        }
    }

    /**
     * Three states: logged out shows the sign-in prompt, a participant gets the decline layout,
     * and anyone else gets the accept layout. Login is read from the LoggedUser singleton; the
     * passed user is used only for the participation check.
     */
    private void updateParticipationBtn(UserModel user, SessionModel sessionModel, ExtendedFloatingActionButton sessionParticipationBtn) {
        if(LoggedUser.getInstance(CreateSessionActivity.this).userIsLoggedIn()){
            if(sessionModel.userIsParticipating(user)){
                setLayoutParticipateDecline(sessionParticipationBtn, sessionModel);
            }else{
                setParticipateLayoutAccept(sessionParticipationBtn, sessionModel);
            }
        }else {
            setParticipateLayoutNeedAuth(sessionParticipationBtn, sessionModel);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // NO_POSITION happens for a click on an item being removed.
        // Returning true marks the click as handled.
        if(position != RecyclerView.NO_POSITION){
            // Opens the tapped rider's profile by the id of that row's model.
            AppUtils.showUser(this, ridersAdapter.getItem(position).getModel().getId(), new ArrayList<>());
            return true;
        }
        return false;
    }


    /**
     * Accept layout: green with a check icon. A click asks SessionRepository to add the logged
     * user. A null task means no request was made, and only an error toast follows.
     */
    public void setParticipateLayoutAccept(ExtendedFloatingActionButton sessionParticipationBtn, SessionModel sessionModel) {
        sessionParticipationBtn.setText(getString(R.string.action_participate));
        sessionParticipationBtn.setIcon(getResources().getDrawable(R.drawable.ic_validate));
        sessionParticipationBtn.setBackgroundColor(getResources().getColor(R.color.green));
        AppUtils.setButtonDrawableColor(sessionParticipationBtn, getResources().getColor(R.color.black));
        sessionParticipationBtn.setOnClickListener(v -> {
            Task<Void> voidTask = SessionRepository.participatingToSession(sessionModel, LoggedUser.getInstance(CreateSessionActivity.this).getUser());
            if(voidTask != null){
                voidTask.addOnCompleteListener(task -> {
                    // On success the button flips to decline. The logged user is appended to the
                    // riders list and the count label is recomputed from the adapter.
                    if(task.isSuccessful()){
                        setLayoutParticipateDecline(sessionParticipationBtn, sessionModel);
                        ridersAdapter.addItem(new RmpModelFlexibleItem(LoggedUser.getInstance(getClassContext()).getUser(), getClassContext()));
                        AppCompatTextView riders_in_session_nb = findViewById(R.id.tv_riders_in_session_nb);
                        riders_in_session_nb.setText(getString(R.string.riders_in_session_nb, ridersAdapter.getItemCount()));
                    }else{
                        Toast.makeText(this, getText(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, getText(R.string.error_firebase_request), Toast.LENGTH_SHORT).show());
            } else{
                Toast.makeText(this, getText(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decline layout: red with a close icon. A click asks SessionRepository to remove the logged
     * user, with the same null-task and error handling as the accept layout.
     */
    private void setLayoutParticipateDecline(ExtendedFloatingActionButton sessionParticipationBtn, SessionModel sessionModel) {
        sessionParticipationBtn.setText(getString(R.string.session_delete_participation));
        sessionParticipationBtn.setIcon(getResources().getDrawable(R.drawable.ic_close_black));
        AppUtils.setButtonDrawableColor(sessionParticipationBtn, getResources().getColor(R.color.white1));
        sessionParticipationBtn.setBackgroundColor(getResources().getColor(R.color.red1));
        sessionParticipationBtn.setOnClickListener(v -> {
            Task<Void> voidTask = SessionRepository.notParticipatingToSession(sessionModel, LoggedUser.getInstance(CreateSessionActivity.this).getUser());
            if(voidTask != null){
                voidTask.addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        setParticipateLayoutAccept(sessionParticipationBtn, sessionModel);
                        // Removes the row the adapter's getPositionOf finds for the logged user's
                        // id, then the count is recomputed.
                        ridersAdapter.removeItem(ridersAdapter.getPositionOf(LoggedUser.getInstance(getClassContext()).getUser().getId()));
                        AppCompatTextView riders_in_session_nb = findViewById(R.id.tv_riders_in_session_nb);
                        riders_in_session_nb.setText(getString(R.string.riders_in_session_nb, ridersAdapter.getItemCount()));
                    }else{
                        Toast.makeText(this, getText(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, getText(R.string.error_firebase_request), Toast.LENGTH_SHORT).show());
            } else{
                Toast.makeText(this, getText(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sign-in layout: orange. A click only opens RmpAuthActivity; the button changes state later
     * only through updateParticipationBtn, such as from the LoggedUser listener.
     */
    private void setParticipateLayoutNeedAuth(ExtendedFloatingActionButton sessionParticipationBtn, SessionModel sessionModel) {
        sessionParticipationBtn.setText(getString(R.string.need_user_connect));
        sessionParticipationBtn.setIcon(getResources().getDrawable(R.drawable.ic_wheel_colored));
        sessionParticipationBtn.setBackgroundColor(getResources().getColor(R.color.orange));
        AppUtils.setButtonDrawableColor(sessionParticipationBtn, getResources().getColor(R.color.black));
        sessionParticipationBtn.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), RmpAuthActivity.class));
        });
    }

    /**
     * Checks the extras in priority order: serialized session, then session uid, then marker. It
     * sets sessionOpenMode in every branch except the empty ones, which complete with null. The
     * one-element array lets the anonymous success listener assign the session.
     */
    private CompletableFuture<SessionModel> setupWithIntent() {
        CompletableFuture<SessionModel> sessionIsSetupFuture = new CompletableFuture<>();
        SessionModel[] sessionModel = {null};
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("extra_session_session") != null) {
                //if a session has been passed
                sessionModel[0] = (SessionModel) getIntent().getExtras().getSerializable("extra_session_session");

                //the location is passed separately as "latitude/longitude"
                String gpsAsString = getIntent().getExtras().getString("geopoint_string");
                // The coordinates travel as one "latitude/longitude" string. For example,
                // "48.85/2.35" splits into 48.85 and 2.35. The extra must be present and contain a
                // slash.
                String[] gpsCoord = gpsAsString.split("/");
                GeoPoint g = new GeoPoint(Double.valueOf(gpsCoord[0]), Double.valueOf(gpsCoord[1]));
                sessionModel[0].setL(g);

                // Only the logged-in creator gets edit mode. A logged-out user or anyone else sees
                // details.
                if (!LoggedUser.getInstance(this).userIsLoggedIn() || !sessionModel[0].getCreator().getId().equals(LoggedUser.getInstance(this).getUser().getId()))
                    sessionOpenMode = SessionConstant.SessionOpenMode.OPEN_DETAILS;
                else
                    sessionOpenMode = SessionConstant.SessionOpenMode.OPEN_EDIT;

                sessionIsSetupFuture.complete(sessionModel[0]);
            } else if (getIntent().getExtras().getString("extra_session_uid") != null) {
                //if a session id has been passed
                SessionRepository.getSession(getIntent().getExtras().getString("extra_session_uid"))
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot snapshot) {
                                sessionModel[0] = new SessionModel(snapshot);

                                if (!LoggedUser.getInstance(getApplicationContext()).userIsLoggedIn() || !sessionModel[0].getCreator().getId().equals(LoggedUser.getInstance(getApplicationContext()).getUser().getId()))
                                    sessionOpenMode = SessionConstant.SessionOpenMode.OPEN_DETAILS;
                                else
                                    sessionOpenMode = SessionConstant.SessionOpenMode.OPEN_EDIT;

                                sessionIsSetupFuture.complete(sessionModel[0]);
                            }
                        })
                        .addOnFailureListener(e -> {
                            Toast.makeText(CreateSessionActivity.this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            finish();
                        });
            } else if (getIntent().getExtras().getSerializable("extra_session_marker") != null) {
                // A marker starts a new session in create mode, owned by the logged user, at the
                // marker's spot.
                sessionOpenMode = SessionConstant.SessionOpenMode.OPEN_CREATE;
                sessionModel[0] = new SessionModel();
                sessionModel[0].setCreator(LoggedUser.getInstance(getApplicationContext()).getUser());

                PostListingModel postListingModel = getIntent().getExtras().getParcelable("extra_session_marker");
                GeoPoint geoPoint = postListingModel.getGpsPoint();
                // When the marker has a GeoPoint, it becomes the session location and is copied
                // back into the spot's latitude and longitude strings.
                if(geoPoint != null ) {
                    sessionModel[0].setL(geoPoint);
                    postListingModel.setLatitude(String.valueOf(geoPoint.getLatitude()));
                    postListingModel.setLongitude(String.valueOf(geoPoint.getLongitude()));
                }

                // With the spot already set, onCreate starts this session on the form instead of
                // the map.
                sessionModel[0].setSkatepark(postListingModel);
                sessionIsSetupFuture.complete(sessionModel[0]);
            } else {
                sessionIsSetupFuture.complete(null);
            }
        } else {
            sessionIsSetupFuture.complete(null);
        }
        return sessionIsSetupFuture.toCompletableFuture();
    }


    /**
     * All three bottom buttons start hidden; the show methods and the post observer reveal them
     * per page. The previous button reuses onBackPressed, so button and system back follow the
     * same step logic.
     */
    private void setupView() {
        progressOverlay = findViewById(R.id.progress_overlay);

        toolbar = findViewById(R.id.toolbar);
        setupToolbar();

        bottomBar = findViewById(R.id.bottom_bar);
        mNextStepButton = findViewById(R.id.go_next_btn);
        mNextStepButton.setOnClickListener(v -> CreateSessionActivity.this.onNextPressed());
        previousStepButton = findViewById(R.id.go_back_btn);
        previousStepButton.setOnClickListener(v -> CreateSessionActivity.this.onBackPressed());
        validateButton = findViewById(R.id.validate_btn);
        validateButton.setOnClickListener(v -> CreateSessionActivity.this.secondFormComplete());
        mNextStepButton.setVisibility(View.GONE);
        previousStepButton.setVisibility(View.GONE);
        validateButton.setVisibility(View.GONE);
    }

    /**
     * Initial title and tinted back arrow. setStep later replaces the title per page, and details
     * mode swaps in its own toolbar.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.session));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable back_button_icon = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        TypedValue colorTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnPrimary, colorTypedValue, true);
        back_button_icon.setColorFilter(getResources().getColor(colorTypedValue.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(back_button_icon);
    }

    /**
     * Builds the pager only in create and edit modes. Fragments are added as map, form, then rider
     * list, so a page number minus one is the pager index. A limit of 3 keeps all three pages
     * alive, so form input survives moving between steps.
     */
    private void setupFragmentsAndPager() {
        switch (sessionOpenMode) {
            case OPEN_CREATE:
            case OPEN_EDIT:
                findViewById(R.id.session_form_step_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.session_details_layout).setVisibility(View.GONE);
                viewPager = findViewById(R.id.create_session_viewpager);
                adapter = new ViewPagerAdapter(getSupportFragmentManager());
                mapFragment = CreateSessionMapFragment.newInstance();
                adapter.addFragment(mapFragment, getString(R.string.map));
                sessionFragment = CreateSessionFormFragment.newInstance(sessionOpenMode.name());
                adapter.addFragment(sessionFragment, getString(R.string.additional_information));
                // The rider-list page reuses the additional-information title.
                adapter.addFragment(UserListSelectionFragment.newInstance(), getString(R.string.additional_information));
                viewPager.setOffscreenPageLimit(3);
                viewPager.setPagingEnabled(false);
                viewPager.setAdapter(adapter);
                // The options menu is rebuilt now that the mode is known, so onCreateOptionsMenu
                // can add the share entry in edit mode.
                invalidateOptionsMenu();
                break;
            default:
                //OPEN_DETAILS -> do nothing
                break;
        }
    }

    /**
     * Next-button state on this page is left to the post observer, which reacts to spot selection.
     */
    public void showMapFragment() {
        viewPager.setCurrentItem(0, true);
        mapFragment.centerOnSkatepark();
        validateButton.setVisibility(View.GONE);

    }

    /**
     * Edit mode shows no previous button, since only create mode steps back to the map. Create
     * mode offers both previous and validate. The next button stays hidden on the form in every
     * mode.
     */
    public void showFormFragment(boolean animated) {
        viewPager.setCurrentItem(1, animated);
        if(sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS)){
            mNextStepButton.setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
            previousStepButton.setVisibility(View.GONE);
            previousStepButton.setEnabled(false);
        }else if(sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_EDIT)){
            mNextStepButton.setVisibility(View.GONE);
            previousStepButton.setVisibility(View.GONE);
            validateButton.setVisibility(View.VISIBLE);
            previousStepButton.setEnabled(false);
        }else {
            mNextStepButton.setVisibility(View.GONE);
            previousStepButton.setVisibility(View.VISIBLE);
            validateButton.setVisibility(View.VISIBLE);
            previousStepButton.setEnabled(true);
        }
        if(sessionOpenMode != null && ! sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS))
            mNextStepButton.setEnabled(true);
        else
            mNextStepButton.setEnabled(false);
    }

    /**
     * The invite snackbar in secondFormComplete calls this directly rather than through the page
     * LiveData, so currentStep and the title are not changed by that path.
     */
    private void showFriendListFragment(boolean animated) {
        viewPager.setCurrentItem(2, animated);
        mNextStepButton.setVisibility(View.GONE);
        previousStepButton.setVisibility(View.VISIBLE);
        validateButton.setVisibility(View.VISIBLE);
        previousStepButton.setEnabled(true);
        mNextStepButton.setEnabled(false);
    }

    /**
     * The title comes from the string named "create_session_step_title_" plus the page, for
     * example "create_session_step_title_2" for the form.
     */
    private void setStep(int page) {
        if(sessionOpenMode != null && ! sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS))
            setTitle(getString(SeeykoUtils.getIdentifier("create_session_step_title_" + page, "string", this)));
    }

    /**
     * Checks run in order: spot, date, then enough invited riders for a private session. The first
     * failure shows a snackbar whose action leads to the fix. Only a session that passes all three
     * reaches the confirmation dialog.
     */
    private void secondFormComplete() {
        Log.e("=>second form", "complete");
        // The view model already holds a session here, because the buttons become visible only
        // after onCreate's completion has called updateSession.
        SessionModel sessionModel = sessionViewModel.getSessionLiveData().getValue();

        //-> if the spot was not selected
        if (sessionModel.getSkatepark() == null) {
            // Goes back through the page LiveData, so currentStep and the title follow the move to
            // the map.
            AppUtils.getSnackbar(bottomBar, R.string.error_need_selected_spot, R.string.session_spot_selection, Snackbar.LENGTH_SHORT, view -> sessionNavigationViewModel.setPageToGo(1)).show();
        }

        //-> if the date is empty
        else if (sessionModel.getSessionDate() == null) {
            AppUtils.getSnackbar(bottomBar, R.string.error_need_date, R.string.action_fill, Snackbar.LENGTH_SHORT, view -> sessionFragment.focusDate()).show();
        }

        //-> if session private and no rider invited (the count includes the creator)
        else if (sessionModel.isOnlyFriends() && sessionModel.getNumberOfUserInvited() < 2) {
            AppUtils.getSnackbar(bottomBar, R.string.session_not_enough_riders, R.string.action_invite, Snackbar.LENGTH_SHORT, view -> showFriendListFragment(true)).show();
        }
        //-> everything is fine
        else {
            askValidation();
        }
    }

    /**
     * Create mode inserts through a CompletableFuture of result objects. Edit and other modes
     * update through a Task. The validate button animates until one of them answers.
     */
    private void sendSession() {
        SessionModel sessionModel = sessionViewModel.getSessionLiveData().getValue();

        validateButton.startAnimation();
        if (sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_CREATE)) {
            SessionRepository.createSession(sessionModel)
                    .whenComplete((results, throwable) -> {
                        // Each value in the returned map is dispatched on its type: a saved
                        // session, an exception, or anything else.
                        for (Map.Entry<String, Object> entry : results.entrySet()) {
                            Object result = entry.getValue();
                            if (result instanceof SessionModel) {
                                Bundle params = new Bundle();
                                SessionModel sessionModelAfter = (SessionModel) result;
                                // Analytics parameters record privacy, invited count and sport,
                                // plus the spot id only when both the spot and its id exist.
                                params.putBoolean("is_private",sessionModelAfter.isOnlyFriends());
                                params.putInt("nb_users_invited",sessionModelAfter.getNumberOfUserInvited());
                                params.putString("session_sport",sessionModelAfter.getSportInSession());
                                if (sessionModelAfter.getSkatepark() != null && sessionModelAfter.getSkatepark().getId() != null)
                                    params.putString("session_skatepark_id",sessionModelAfter.getSkatepark().getId());
                                FirebaseAnalytics.getInstance(this).logEvent("create_sesh", params);

                                validateButton.stopAnimation();
                                Toast.makeText(CreateSessionActivity.this, getString(R.string.session_created), Toast.LENGTH_SHORT).show();
                                // The caller opens the created session as the session lists do.
                                Intent openSession = new Intent(this, CreateSessionActivity.class);
                                // These extras match the first branch of setupWithIntent: the
                                // serialized session and its "latitude/longitude" string.
                                openSession.putExtra("extra_session_session", sessionModelAfter);
                                openSession.putExtra("geopoint_string", sessionModelAfter.getL().getLatitude() + "/" + sessionModelAfter.getL().getLongitude());
                                setResult(RESULT_OK, openSession);
                                finish();
                            } else if (result instanceof Exception) {
                                Exception e = (Exception) result;
                                FirebaseCrashlytics.getInstance().log("CreateSessionActivity: " + e.getMessage());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Toast.makeText(CreateSessionActivity.this, getString(R.string.error_unknown_error), Toast.LENGTH_SHORT).show();
                                validateButton.revertAnimation();
                            } else {
                                // A result that is neither a session nor an exception is still
                                // reported as created, and the screen closes.
                                Toast.makeText(CreateSessionActivity.this, getString(R.string.session_created), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
        } else {
            // On completion the overlay fades. Success toasts and finishes; an unsuccessful task
            // is logged to Crashlytics and the validate button reverts.
            SessionRepository.updateSession(sessionModel)
                    .addOnCompleteListener(task -> {
                        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 500);
                        if (task.isSuccessful()) {
                            Toast.makeText(CreateSessionActivity.this, getString(R.string.session_updated), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            FirebaseCrashlytics.getInstance().log("CreateSessionActivity: " + task.getException().getMessage());
                            FirebaseCrashlytics.getInstance().recordException(task.getException());
                            Toast.makeText(CreateSessionActivity.this, getString(R.string.error_unknown_error), Toast.LENGTH_SHORT).show();
                            validateButton.revertAnimation();
                        }
                    })
                    .addOnFailureListener(e -> {
                        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 500);
                        FirebaseCrashlytics.getInstance().log("CreateSessionActivity: " + e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toast.makeText(CreateSessionActivity.this, getString(R.string.error_unknown_error), Toast.LENGTH_SHORT).show();
                    });
        }
    }


    /**
     * When idle: the rider list steps back to the form, and the form steps back to the map in
     * create mode only. Every other case leaves, directly in details mode and after confirmation
     * otherwise. When busy, no step navigation happens.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "current step: " + currentStep + " : " + loading + " : " + (progressOverlay.getVisibility() == View.GONE));
        if (progressOverlay.getVisibility() == View.GONE && !loading) {
            if (currentStep == 3) {
                sessionNavigationViewModel.setPageToGo(2);
            } else if (currentStep == 2 && this.sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_CREATE)) {
                sessionNavigationViewModel.setPageToGo(1);
            } else {
                if (sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS))
                    super.onBackPressed();
                else {
                    // Confirmation before discarding the form. "Yes" finishes the activity and
                    // "no" only dismisses.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
                    builder.setMessage(getResources().getString(R.string.question_go_back))

                            .setCancelable(true).setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), (dialog, i) -> {
                                dialog.dismiss();
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } else {
            if (sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS))
                super.onBackPressed();
            else {
                // While busy, the dialog has only a "yes" button, placed in the negative slot.
                // Because it is cancelable, the back key dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
                builder.setMessage(getResources().getString(R.string.question_go_back))

                        .setCancelable(true).setNegativeButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Ignored while busy. The map advances to the form, and the form to the rider list unless in
     * details mode.
     */
    public void onNextPressed() {
        Log.e(TAG, "on next pressed : " + currentStep);
        if (progressOverlay.getVisibility() == View.GONE && !loading) {
            if (currentStep == 1) {
                sessionNavigationViewModel.setPageToGo(2);
            } else if (currentStep == 2) {
                if(!sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS)) {
                    sessionNavigationViewModel.setPageToGo(3);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a stored session has a link to share.
        if (sessionOpenMode != null && sessionOpenMode != SessionConstant.SessionOpenMode.OPEN_CREATE)
            getMenuInflater().inflate(R.menu.session_menu, menu);
        // On first creation this runs before the mode is known, so no share entry is added until
        // the menu is rebuilt.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Unlike back, the up button never steps between pages. It leaves directly in details
            // mode and after a one-button confirmation otherwise.
            case android.R.id.home:
                //'up button'
                if (sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS))
                    finish();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
                    builder.setMessage(getResources().getString(R.string.question_go_back))

                            .setCancelable(true).setNegativeButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.share:
                // The dialog covers the wait while SessionRepository builds a share intent from
                // the session's reference path. Completion dismisses it, starts the intent and
                // logs a SHARE event with that path as source.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.generating_link));
                progressDialog.show();
                SessionRepository.getShareableIntent(
                        this,
                        sessionViewModel.getSessionLiveData().getValue().getReferencePath(),
                        sessionViewModel.getSessionLiveData().getValue(),
                        LoggedUser.getInstance(this).getUser()
                ).whenComplete((intent, throwable) -> {
                    progressDialog.dismiss();
                    startActivity(intent);
                    Bundle param = new Bundle();
                    param.putString("source", sessionViewModel.getSessionLiveData().getValue().getReferencePath());
                    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SHARE, param);
                });
                break;
            default:
        }

        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }


    //send form
    private void askValidation() {
        // The message depends on whether the session is being created or edited. "Yes" starts
        // sendSession; "go back" just closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
        builder.setMessage(getString(this.sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_CREATE) ? R.string.question_create_session : R.string.question_edit_session))
                .setPositiveButton(getString(R.string.yes), (dialog, i) -> sendSession())
                .setNegativeButton(getString(R.string.go_back), (dialog, i) -> dialog.dismiss());
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Computes the collapsed fraction of the app bar. For example, an offset of -150 with a
        // range of 300 gives 0.5. A zero range makes the float division yield NaN rather than
        // throw.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
    }

    //intro screen
    @Override
    public void showIntroScreen() {
        // The welcome card's text depends on the mode. Create mode then points at the bottom
        // navigation bar, details mode at the countdown, and edit mode shows only the welcome.
        FancyShowCaseView.Builder showCaseBuilder = new FancyShowCaseView.Builder(this)
                .title(getString(this.sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS) ? R.string.showCase_details_session_welcome : R.string.showCase_create_session_welcome))
                .enableAutoTextPosition()
                .backgroundColor(R.color.dark_translucent_scrim_top_center);
        FancyShowCaseView welcomeCase = showCaseBuilder.build();
        FancyShowCaseView navigationCase = new FancyShowCaseView.Builder(this)
                .title(getString(R.string.showCase_create_session_explain_navigation))
                .focusOn(bottomBar)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .enableAutoTextPosition()
                .backgroundColor(R.color.dark_translucent_scrim_top_center)
                .build();

        FancyShowCaseQueue queue = new FancyShowCaseQueue().add(welcomeCase);

        if (this.sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_CREATE)) {
            queue.add(navigationCase);
        } else if (this.sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_DETAILS)) {
            queue.add(new FancyShowCaseView.Builder(this)
                    .title(getString(R.string.showCase_details_session_countdown))
                    .focusOn(findViewById(R.id.session_countdown))
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .enableAutoTextPosition()
                    .backgroundColor(R.color.dark_translucent_scrim_top_center)
                    .build());
        }

        // Finishing the queue calls doNotShowIntroScreenAgain, so the intro is marked as seen.
        queue.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete() {
                doNotShowIntroScreenAgain();
            }
        });
        queue.show();
    }

    @Override
    public Context getClassContext() {
        return getApplicationContext();
    }

    @Override
    public String getIntroTag() {
        // One tag per mode, for example "CreateSession_OPEN_DETAILS", so each mode's intro is
        // tracked on its own.
        return TAG + "_" + sessionOpenMode;
    }

    @Override
    public boolean isIntroDisplayable() {
        // Never shown in edit mode. Otherwise it is shown while the "seeyko_ipf_key" preferences
        // hold no false value for "seeyko_dion" plus the intro tag; an absent key counts as true.
        return (!sessionOpenMode.equals(SessionConstant.SessionOpenMode.OPEN_EDIT) && getClassContext().getSharedPreferences("seeyko_ipf_key", Context.MODE_PRIVATE).getBoolean("seeyko_dion" + getIntroTag(), true));
    }


}
