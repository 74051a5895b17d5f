/*
 * Drives a session form screen, with its state held in activity-scoped view models that other
 * pages of the same activity also use. onViewCreated reads the open mode from the arguments, then
 * setUpView binds the views, builds both rider adapters, wires listeners and enables controls for
 * that mode. setupViewModels then observes the session, the requested page and the shared user
 * list. Each user edit (description, sport, visibility, date, invited riders) is pushed as a
 * one-key map into SessionViewModel.updateSession. Each session emission refreshes the spot and
 * participation blocks, but the other form fields are filled from it only on the first emission.
 * Other pages are reached by setting a page number on SessionNavigationViewModel.
 */
package com.cynorel.rmp.ui.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.RmpModelFlexibleAdapter;
import com.cynorel.rmp.adapter.basics.RmpModelFlexibleItem;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.constant.SessionConstant;
import com.cynorel.rmp.models.RmpModel;
import com.cynorel.rmp.models.RmpModelListViewModel;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.SessionRepository;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ImmutableMap;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tomandrieu.utilities.FragmentExtended;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.segmentedbutton.SegmentedButtonGroup;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.AnimationListener;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The fragment is its own listener for three things: item clicks on the invited-riders list,
 * clicks on the friend button and the date field, and position changes on the public/private
 * switch.
 */
public class CreateSessionFormFragment extends FragmentExtended implements FlexibleAdapter.OnItemClickListener, View.OnClickListener, SegmentedButtonGroup.OnPositionChangedListener {
    private static final String TAG = "SessionForm";


    /**
     * The invited adapter is rebuilt from the shared user list on every emission. The present
     * adapter is filled once, on the first session emission, and leaves out the logged-in user.
     */
    private RmpModelFlexibleAdapter<RmpModelFlexibleItem> ridersInvitedAdapter,ridersPresentAdapter;

    private SessionViewModel sessionViewModel;
    private SessionNavigationViewModel sessionNavigationViewModel;
    private RecyclerView userInSessionRecyclerView, userPresentInSessionRecyclerView;
    private RadioGroup sportGroup;
    private RelativeLayout userInSessionLayout;
    private TextInputLayout dateOfSessionLayout;
    /**
     * Created once per fragment instance in onCreate. It is handed both to the date picker and to
     * setDate, so it keeps the last chosen date and time across calls.
     */
    private Calendar cal;
    private AppCompatTextView textUsersInvited, textUsersPresent;
    private TextInputLayout descriptionLayout;
    private ImageButton showFriendSelectionListBtn;
    private AppCompatTextView addressTextView, skateparkTitleTextView;
    private View skateparkView;
    private SegmentedButtonGroup publicOrPrivateSwitch;
    private AppCompatTextView sessionNewSpotNotice;
    /**
     * Parsed from the arguments in onViewCreated. If lookup returns null, toggleModification
     * treats it as neither edit nor create, so every control is disabled.
     */
    private SessionConstant.SessionOpenMode openMode;
    private View participateLayout;
    private AppCompatImageView participateIcon;
    private AppCompatTextView participateText;
    private ScrollView scrollview;
    /**
     * Stays false until the first updateUIWithSession call ends. It keeps the one-time seeding
     * from running again on later session emissions, where it would re-add invited users and
     * overwrite fields the user is editing.
     */
    private boolean isSetup;

    /**
     * The mode string is stored under "extra_session_open_mode" and read back in onViewCreated.
     * There it goes through SessionOpenMode.lookup, so the fragment needs arguments set this way.
     */
    public static CreateSessionFormFragment newInstance(String openMode) {
        Bundle args = new Bundle();
        CreateSessionFormFragment fragment = new CreateSessionFormFragment();
        args.putString("extra_session_open_mode", openMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, while the view may be rebuilt several times,
        // so the calendar outlives view re-creation.
        cal=Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.session_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // openMode must be set before setUpView, because toggleModification, called at the end of
        // setUpView, reads it.
        openMode = SessionConstant.SessionOpenMode.lookup(getArguments().getString("extra_session_open_mode"));
        // Views and adapters must exist before the observers are registered. A LiveData that
        // already holds a value delivers it as soon as it is observed, and these observers touch
        // the adapters and views at once.
        setUpView();
        setupViewModels();
    }

    private void setupViewModels() {
        // Scoped to the activity rather than the fragment, so the same instances are shared with
        // the map and friend-list pages of that activity.
        sessionViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
        sessionViewModel.getSessionLiveData().observe(getViewLifecycleOwner(), this::updateUIWithSession);

        sessionNavigationViewModel = new ViewModelProvider(requireActivity()).get(SessionNavigationViewModel.class);
        // This is observed with the view lifecycle as owner, so the observer ends with this view.
        sessionNavigationViewModel.getPageToGo().observe(getViewLifecycleOwner(), page -> {
           // page 2 is the session form
           if(page == 2){
             displayIntroScreen();
           }
        });

        RmpModelListViewModel userListViewModel = new ViewModelProvider(requireActivity()).get(RmpModelListViewModel.class);
        // Each emission clears every invited row and rebuilds the list. The map is keyed by id, so
        // a repeated id adds a second row but counts once. For example, a list [A, B, A] gives 3
        // rows, 2 map entries and a title showing 2.
        userListViewModel.getModelsList().observe(getViewLifecycleOwner(), rmpModels -> {
            ridersInvitedAdapter.removeRange(0,ridersInvitedAdapter.getItemCount());
            Map<String, RmpModel> users = new HashMap<>();
            for(RmpModel m : rmpModels){
                ridersInvitedAdapter.addItem(new RmpModelFlexibleItem(m,getContext()));
                users.put(m.getId(),m);
            }
            // A non-empty list swaps the add icon for an edit icon and hides the "no riders" text;
            // an empty list does the reverse.
            if(ridersInvitedAdapter.getItemCount()>0) {
                showFriendSelectionListBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_crayon_black));
                userInSessionLayout.findViewById(R.id.session_no_riders_text).setVisibility(View.GONE);
                userInSessionRecyclerView.setVisibility(View.VISIBLE);
            }else{
                showFriendSelectionListBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black));
                userInSessionLayout.findViewById(R.id.session_no_riders_text).setVisibility(View.VISIBLE);
                userInSessionRecyclerView.setVisibility(View.GONE);
            }

            int nbUsers = users.size();
            // The whole map replaces the session's "usersInvited" value, so removals in the friend
            // list carry over to the session as well.
            sessionViewModel.updateSession(ImmutableMap.of("usersInvited", users));
            textUsersInvited.setText(getString(R.string.riders_invite_to_session_nb, nbUsers));
        });
    }

    /**
     * Runs on every session emission. The spot block, participation button and new-spot notice are
     * refreshed each time, while the block guarded by isSetup fills the form only once.
     */
    private void updateUIWithSession(SessionModel sessionModel) {
        checkParticipationLayout(sessionModel);

        if(sessionModel.getSkatepark() == null){
            skateparkTitleTextView.setVisibility(View.GONE);
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(getString(R.string.session_spot_selection));
            skateparkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG,"click on empty park go to map");
                    // page 1 is the map
                    sessionNavigationViewModel.setPageToGo(1);
                }
            });
        }else{
            skateparkTitleTextView.setVisibility(View.VISIBLE);
            // The address line is shown only when the formatted address is neither null nor empty.
            // Otherwise only the park name is visible.
            if(sessionModel.getSkatepark().getFormattedAddress() != null && !sessionModel.getSkatepark().getFormattedAddress().equals("")) {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText(sessionModel.getSkatepark().getFormattedAddress());
            }else{
                addressTextView.setVisibility(View.GONE);
            }
            skateparkTitleTextView.setText(sessionModel.getSkatepark().getName());

            // The listener is replaced on each emission and captures that emission's session, so a
            // click always opens the latest spot.
            skateparkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), PostDetailsActivity.class);

                    //si le model du skatepark est car dans la base open le skatepark via son id (sinon via l'object)
                    if (sessionModel.getSkatepark().getId().equals("-404")) {
                        // Only the id "-404" sends the whole skatepark object as a Parcelable
                        // extra; any other id sends just the id under EXTRA_UID. The cast needs
                        // the skatepark object to implement Parcelable, or it throws
                        // ClassCastException.
                        intent.putExtra("extra_post", (Parcelable) sessionModel.getSkatepark());
                    } else {
                        intent.putExtra(Intent.EXTRA_UID, sessionModel.getSkatepark().getId());
                    }
                    startActivity(intent);
                }
            });
        }

        descriptionLayout.setVisibility(View.VISIBLE);

        if(!isSetup) {

            // Seeds the shared user list with the session's invited riders. The user-list observer
            // in setupViewModels then fills the invited adapter and writes "usersInvited" back to
            // the session.
            for (Map.Entry<String, UserModel> entry : sessionModel.getUsersInvited().entrySet()) {
                new ViewModelProvider(requireActivity()).get(RmpModelListViewModel.class).addModel(entry.getValue());
            }

            if (sessionModel.getDescription() != null)
                descriptionLayout.getEditText().setText(sessionModel.getDescription());
            if (sessionModel.getSessionDate() != null) {
                setDate(sessionModel.getSessionDate(), cal, dateOfSessionLayout, getContext());
            }
            // Maps onlyFriends true to position 0 and false to position 1, the reverse of the
            // mapping in onPositionChanged.
            publicOrPrivateSwitch.setPosition(sessionModel.isOnlyFriends() ? 0 : 1, false);

            if (sessionModel.getSportInSession() != null) {
                // Any unknown sport string falls through to skateboard. Because RadioGroup.check
                // fires the listener set in setUpView, checking a button also writes that sport
                // back to the session.
                switch (sessionModel.getSportInSession()) {
                    case "roller":
                        sportGroup.check(R.id.session_button_roller_select);
                        break;
                    case "scooter":
                        sportGroup.check(R.id.session_button_scooter_select);
                        break;
                    case "bmx":
                        sportGroup.check(R.id.session_button_bmx_select);
                        break;
                    case "skateboard":
                    default:
                        sportGroup.check(R.id.session_button_skateboard_select);
                        break;
                }
            } else {
                // A missing sport is written into the session as "skateboard", so the model and
                // the selected radio button agree from the start.
                sessionViewModel.updateSession(ImmutableMap.of("sportInSession", "skateboard"));
                sportGroup.check(R.id.session_button_skateboard_select);
            }

            // The logged-in user is skipped by id. For example, session users {me, A, B} give 2
            // rows and a title showing 2.
            for (Map.Entry<String, UserModel> entry : sessionModel.getUsersInSession().entrySet()) {
                if (!entry.getValue().getId().equals(LoggedUser.getInstance(getContext()).getUser().getId())) {
                    ridersPresentAdapter.addItem(new RmpModelFlexibleItem(entry.getValue(), getContext()));
                }
            }
            // Both branches check getView(), so the empty-text toggle is skipped when there is no
            // view.
            if (getView() != null && ridersPresentAdapter.isEmpty()) {
                getView().findViewById(R.id.session_no_riders_present_text).setVisibility(View.VISIBLE);
            } else if (getView() != null) {
                getView().findViewById(R.id.session_no_riders_present_text).setVisibility(View.GONE);
            }
            textUsersPresent.setText(getString(R.string.riders_in_session_nb, ridersPresentAdapter.getItemCount()));
        }

        // The notice shows only for a chosen spot whose isCreated() is false, and a click passes
        // that spot to AppUtils.addOrEditListing. Without a spot, or for a created one, the notice
        // is hidden and its listener is removed.
        if (sessionModel.getSkatepark() != null && !sessionModel.getSkatepark().isCreated()) {
            sessionNewSpotNotice.setVisibility(View.VISIBLE);
            sessionNewSpotNotice.setOnClickListener(v -> AppUtils.addOrEditListing(getContext(),sessionModel.getSkatepark()));
        } else {
            sessionNewSpotNotice.setVisibility(View.GONE);
            sessionNewSpotNotice.setOnClickListener(null);
        }
        isSetup = true;
    }

    /**
     * Must run after the view exists (it is called from onViewCreated), since every lookup goes
     * through getView().
     */
    protected void setUpView() {
        scrollview = getView().findViewById(R.id.session_form_scrollview);
        participateLayout = getView().findViewById(R.id.session_participation_layout);
        participateIcon = getView().findViewById(R.id.session_participation_icon);
        participateText = getView().findViewById(R.id.session_participation_text);
        skateparkView = getView().findViewById(R.id.session_skatepark);
        addressTextView= getView().findViewById(R.id.session_skatepark_address);
        skateparkTitleTextView= getView().findViewById(R.id.session_skatepark_name);
        sessionNewSpotNotice = getView().findViewById(R.id.session_new_spot_notice);
        dateOfSessionLayout = getView().findViewById(R.id.session_date_layout);
        descriptionLayout = getView().findViewById(R.id.session_description);
        // Text changes reach the session only after typing pauses for 500 ms. Typing "abc" quickly
        // therefore sends a single update with "abc". The lambda reads sessionViewModel when it
        // runs, not when it is subscribed, so it uses the instance assigned later in
        // setupViewModels.
        RxTextView.textChanges(descriptionLayout.getEditText())
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sequence -> sessionViewModel.updateSession(ImmutableMap.of("description", sequence.toString())));

        sportGroup=getView().findViewById(R.id.session_sport_group);
        sportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                String sport = "";
                // Any unrecognised id maps to "skateboard", the same fallback used when seeding
                // from the session.
                switch (checkedId) {
                    case R.id.session_button_roller_select:
                        sport = "roller";
                        break;
                    case R.id.session_button_bmx_select:
                        sport = "bmx";
                        break;
                    case R.id.session_button_scooter_select:
                        sport = "scooter";
                        break;
                    case R.id.session_button_skateboard_select:
                    default:
                        sport = "skateboard";
                        break;
                }
                sessionViewModel.updateSession(ImmutableMap.of("sportInSession", sport));
            }
        });
        userInSessionLayout=getView().findViewById(R.id.session_riders_layout);
        showFriendSelectionListBtn = getView().findViewById(R.id.session_add_friend_btn);
        textUsersInvited = getView().findViewById(R.id.riders_invited_title);
        textUsersPresent = getView().findViewById(R.id.riders_present_title);
        // Both titles start at zero until the observers supply real counts.
        textUsersInvited.setText(getString(R.string.riders_invite_to_session_nb, 0));
        textUsersPresent.setText(getString(R.string.riders_in_session_nb, 0));
        userInSessionRecyclerView = getView().findViewById(R.id.session_riders_invited_recycler);
        userInSessionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        userPresentInSessionRecyclerView = getView().findViewById(R.id.session_riders_present_recycler);
        userPresentInSessionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both adapters start with empty lists and are filled only by the observers and by the
        // first session emission.
        ridersPresentAdapter = new RmpModelFlexibleAdapter<>(new ArrayList<>());
        userPresentInSessionRecyclerView.setAdapter(ridersPresentAdapter);
        ridersInvitedAdapter=new RmpModelFlexibleAdapter<>(new ArrayList<>());
        userInSessionRecyclerView.setAdapter(ridersInvitedAdapter);

        publicOrPrivateSwitch=getView().findViewById(R.id.session_private_public_group);
        getView().findViewById(R.id.session_isPrivate_moreInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) getActivity(), getString(R.string.is_session_private_more_info));
            }
        });

        SeeykoViewUtils.resetTextInputErrorsOnChanged(descriptionLayout);

        // Runs last, because it enables and wires views that are looked up earlier in this method.
        toggleModification();
        // Only the invited list reacts to item clicks; rows in the present list have no click
        // handler here.
        ridersInvitedAdapter.addListener(this);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // NO_POSITION means no adapter position. Returning false leaves the click unhandled.
        if(position!=RecyclerView.NO_POSITION){
            // Opens the profile of the rider at that row, passing an empty list as the third
            // argument.
            AppUtils.showUser(getContext(),ridersInvitedAdapter.getItem(position).getModel().getId(),new ArrayList<>());
            return true;
        }
        return false;
    }

    /**
     * The button stays hidden unless there is a session, a user is logged in and the mode is
     * OPEN_EDIT. In that case it becomes a delete button. onActivityResult calls this again after
     * a successful sign-in.
     */
    private void checkParticipationLayout(SessionModel sessionModel) {
        participateLayout.setVisibility(View.GONE);
        if (sessionModel != null && LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
            if (openMode == SessionConstant.SessionOpenMode.OPEN_EDIT) {
                setParticipateLayoutDelete();
            }
        }
    }

    private void setParticipateLayoutDelete() {
        participateLayout.setVisibility(View.VISIBLE);
        participateText.setText(getString(R.string.session_action_delete));
        participateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_trash_delete));
        // SRC_ATOP tints the existing background red while keeping its shape.
        participateLayout.getBackground().setColorFilter(getContext().getResources().getColor(R.color.redDark), PorterDuff.Mode.SRC_ATOP);
        participateLayout.setOnClickListener(v -> {
            // Reads the session current at click time, not the one that was passed when the button
            // was set up. A null value means the click does nothing.
            SessionModel sessionModel = sessionViewModel.getSessionLiveData().getValue();
            if(sessionModel != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.RideMyPark_AlertDialogStyle));
                dialogBuilder.setMessage(getActivity().getResources().getString(R.string.question_go_back))
                        .setCancelable(true)
                        .setPositiveButton(getActivity().getResources().getString(R.string.yes), (dialog, id) ->{
                                // Only the positive button deletes the session and closes the
                                // activity. Because the dialog is cancelable, back or an outside
                                // tap just dismisses it.
                                SessionRepository.deleteSession(sessionModel);
                                getActivity().finish();
                        });
                dialogBuilder.create().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.session_add_friend_btn:
                Log.e(TAG,"click on friend button go to friend list");
                // page 3 is the friend selection list
                sessionNavigationViewModel.setPageToGo(3);
                break;
            case R.id.session_date_edittext:
            case R.id.session_date_layout:
                // The result is written to the session as "sessionDate" whenever the returned
                // future completes.
                AppUtils.selectDateAndTime(cal,dateOfSessionLayout,getContext())
                        .whenComplete((date, error) -> {
                             sessionViewModel.updateSession(ImmutableMap.of("sessionDate",date));
                        });
                break;
        }
    }

    /**
     * Create mode enables every control, including the date. Edit mode enables the description,
     * sport, visibility switch and friend button, but disables the date field and removes its
     * click listeners. Any other mode, including null, disables everything and removes all
     * listeners. The riders-present section is hidden only in create mode.
     */
    public void toggleModification(){
        boolean isUserAbleToEditSession=openMode!= null && openMode.equals(SessionConstant.SessionOpenMode.OPEN_EDIT);
        boolean isUserAbleToCreateSession=openMode!= null && openMode.equals(SessionConstant.SessionOpenMode.OPEN_CREATE);
        Log.e(TAG,"toggle modif : "+openMode);

        descriptionLayout.getEditText().setEnabled(isUserAbleToEditSession || isUserAbleToCreateSession);
        dateOfSessionLayout.getEditText().setEnabled(isUserAbleToCreateSession);
        showFriendSelectionListBtn.setVisibility((isUserAbleToEditSession || isUserAbleToCreateSession)?View.VISIBLE:View.GONE);
        sportGroup.setEnabled(isUserAbleToEditSession || isUserAbleToCreateSession);
        // Disabling the RadioGroup alone does not disable its buttons, so each child is set to the
        // same state.
        for(int i=0;i<sportGroup.getChildCount();i++) {
            sportGroup.getChildAt(i).setEnabled(isUserAbleToEditSession || isUserAbleToCreateSession);
        }
        publicOrPrivateSwitch.setEnabled(isUserAbleToEditSession || isUserAbleToCreateSession);

        if(isUserAbleToCreateSession){
            showFriendSelectionListBtn.setOnClickListener(this::onClick);
            publicOrPrivateSwitch.setOnPositionChangedListener(this::onPositionChanged);
            dateOfSessionLayout.setOnClickListener(this::onClick);
            dateOfSessionLayout.findViewById(R.id.session_date_edittext).setOnClickListener(this::onClick);
        }else {
            if (isUserAbleToEditSession) {
                showFriendSelectionListBtn.setOnClickListener(this::onClick);
                publicOrPrivateSwitch.setOnPositionChangedListener(this::onPositionChanged);
                dateOfSessionLayout.setOnClickListener(null);
                dateOfSessionLayout.findViewById(R.id.session_date_edittext).setOnClickListener(null);
            }else {
                dateOfSessionLayout.setOnClickListener(null);
                dateOfSessionLayout.findViewById(R.id.session_date_edittext).setOnClickListener(null);
                showFriendSelectionListBtn.setOnClickListener(null);
                publicOrPrivateSwitch.setOnPositionChangedListener(null);
            }
        }

        if(getView()!=null && isUserAbleToCreateSession){
            getView().findViewById(R.id.session_riders_present_layout).setVisibility(View.GONE);
        }else if(getView()!=null){
            getView().findViewById(R.id.session_riders_present_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fixed format always gives an 18-character string. Day is read at positions 0–2, month
     * 3–5, year 6–10, hour 13–15 and minute 16–18, skipping the "/" separators and the " - "
     * between date and time.
     */
    private void setDate(Date dateOfSession, Calendar cal, TextInputLayout dateSessionLayout, Context ctx){
        String dateString = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault()).format(dateOfSession);
        Log.e("set Date",dateString);
        AppUtils.setDate(dateString.substring(0,2),
                dateString.substring(3,5),
                dateString.substring(6,10),
                dateString.substring(13,15),
                dateString.substring(16,18),cal,dateSessionLayout,ctx);
    }

    /**
     * Position 0 stands for friends only, matching how updateUIWithSession sets the switch from
     * isOnlyFriends.
     */
    @Override
    public void onPositionChanged(int position) {
        // Position 0 sets "onlyFriends" to true. Any other position sets it to false.
        sessionViewModel.updateSession(ImmutableMap.of("onlyFriends", position==0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On RC_AUTH_ACTIVITY with RESULT_OK, the participation button is re-evaluated against the
        // current session.
        if (requestCode == RequestCode.RC_AUTH_ACTIVITY && resultCode == Activity.RESULT_OK) {
            checkParticipationLayout(sessionViewModel.getSessionLiveData().getValue());
        }
    }


    @Override
    public void showIntroScreen() {
        super.showIntroScreen();

        // The 400 ms delay runs on the UI thread and gives the views time to be laid out, so each
        // showcase can focus on a measured view.
        skateparkView.postDelayed(new Runnable() {
            @Override
            public void run() {
                FancyShowCaseView explainPark =  new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.showCase_create_session_explain_map))
                        .focusOn(skateparkView)
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .enableAutoTextPosition()
                        .build();

                FancyShowCaseView explainDate = new FancyShowCaseView.Builder(requireActivity())
                        .title(getString(R.string.showCase_create_session_explain_date))
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .enableAutoTextPosition()
                        .focusOn(dateOfSessionLayout)
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .animationListener(new AnimationListener(){

                            @Override
                            public void onEnterAnimationEnd() {

                            }

                            @Override
                            public void onExitAnimationEnd() {
                                // Scrolls down once the date step closes, so the riders card, the
                                // third step's target, is on screen.
                                scrollview.fullScroll(View.FOCUS_DOWN);
                            }
                        })
                        .build();

                FancyShowCaseView explainFriends = new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.showCase_create_session_explain_invite))
                        .focusOn(getView().findViewById(R.id.session_riders_card))
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .enableAutoTextPosition()
                        .build();

                // The queue shows the steps in order: spot, then date, then invited riders.
                FancyShowCaseQueue queue = new FancyShowCaseQueue()
                        .add(explainPark)
                        .add(explainDate)
                        .add(explainFriends);
                // Runs after the last step. It calls doNotShowIntroScreenAgain and scrolls back to
                // the top of the form.
                queue.setCompleteListener(() -> {
                        doNotShowIntroScreenAgain();
                        scrollview.fullScroll(View.FOCUS_UP);
                });
                queue.show();
            }
        },400);
    }

    @Override
    public String getIntroTag() {
        // Each open mode gets its own tag. A null mode produces "SessionForm_null" through string
        // concatenation.
        return TAG+"_"+openMode;
    }

    public void focusDate(){
        // Does nothing when the fragment is not attached or setUpView has not yet bound
        // dateOfSessionLayout.
        if(isAdded() && !isDetached() && getContext() != null){
            if(dateOfSessionLayout != null) {
                // Fires whatever listener toggleModification set. Only in create mode does this
                // open the date picker; in other modes the listener is null and the call does
                // nothing.
                dateOfSessionLayout.callOnClick();
                // scrollToDescendant only exists from API level 29 (Q), so older devices scroll to
                // the top, where the date field sits, instead.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    scrollview.fullScroll(View.FOCUS_UP);
                }else{
                    scrollview.scrollToDescendant(dateOfSessionLayout);
                }
            }
        }
    }
}
