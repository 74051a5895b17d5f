/*
 * Shows the session home screen. It holds a three-page tab pager (discover, invitations, the
 * user's sessions), a search field that filters the page in view, and a button that opens
 * CreateSessionActivity for logged-in users. Tab titles are rewritten from the counts in the
 * activity-scoped SessionFragmentViewModel, so whoever sets those counts through the activity's
 * instance drives the labels. filterText is the state shared by the search field and page changes.
 * The intro walkthrough ends by switching to the invitations tab and starting that page's own
 * intro.
 */
package com.cynorel.rmp.ui.session;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.ui.session.discover.SessionDiscoverListFragment;
import com.cynorel.rmp.ui.session.invitation.MySessionInvitationListFragment;
import com.cynorel.rmp.ui.session.participation.MySessionListFragment;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.FilteredListFragment;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.tomandrieu.utilities.FragmentExtended;
import com.tomandrieu.utilities.PagingViewPager;
import com.tomandrieu.utilities.ViewPagerAdapter;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class SessionHomeFragment extends FragmentExtended {

    public static final String TAG = "SessionHome";
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    private PagingViewPager viewPager;
    private SessionDiscoverListFragment discoverSessionFragment;
    private MySessionInvitationListFragment mySessionInvitationListFragment;
    private MySessionListFragment mySessionFragment;
    private TextInputEditText searchSessionEditText;
    /**
     * The latest search text, applied again to each page when it is selected. It stays null until
     * the user first edits the field.
     */
    private String filterText;
    private ExtendedFloatingActionButton createSessionBtn;
    private SessionFragmentViewModel sessionFragmentViewModel;

    public static SessionHomeFragment newInstance() {
        Bundle args = new Bundle();
        SessionHomeFragment fragment = new SessionHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.session_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
    }

    protected void setUpView() {
        // setUpView relies on getView(), so it works only from onViewCreated onward.
        this.searchSessionEditText = getView().findViewById(R.id.toolbar_edittext);

        this.searchSessionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text filters the page that is showing, and is applied again when a page
                // becomes selected. It is null until the first edit, so filter(null) can be called.
                // A text restored with the screen arrives before the page is showing.
                filterText = s.toString();
                // Every page added to the adapter must be a FilteredListFragment, or this cast
                // throws a ClassCastException.
                FilteredListFragment page = (FilteredListFragment) adapter.getItem(viewPager.getCurrentItem());
                if (page.isResumed()) {
                    page.filter(filterText);
                }
            }
        });

        viewPager = getView().findViewById(R.id.session_viewPager);
        tabLayout = getView().findViewById(R.id.session_tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // setupWithViewPager creates plain tabs, so the custom text view is attached here
                // on demand, and in the loop below, before its text1 is styled.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                AppCompatTextView tabTextView = tab.getCustomView().findViewById(android.R.id.text1);
                tabTextView.setTextColor(tabLayout.getTabTextColors());
                tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
                // A selected tab shows its full title in bold. An unselected tab uses regular
                // weight and is cut in the middle when the title is too long.
                tabTextView.setEllipsize(null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.custom_tab_layout_text);
                }
                AppCompatTextView tabTextView = tab.getCustomView().findViewById(android.R.id.text1);
                tabTextView.setTypeface(Typeface.DEFAULT);
                tabTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The order of the addFragment calls fixes the tab indices used by the observers below: 0
        // is discover, 1 is invitations, 2 is the user's sessions.
        this.adapter = new ViewPagerAdapter(getChildFragmentManager());

        // create pager Adapter
        this.discoverSessionFragment = SessionDiscoverListFragment.newInstance();
        adapter.addFragment(discoverSessionFragment, getString(R.string.discovers));

        this.mySessionInvitationListFragment = MySessionInvitationListFragment.newInstance();
        adapter.addFragment(mySessionInvitationListFragment, getString(R.string.session_invitation));

        this.mySessionFragment = MySessionListFragment.newInstance();

        adapter.addFragment(mySessionFragment, getString(R.string.my_session));

        viewPager.setPagingEnabled(true);
        // With three pages and a limit of 3, every page stays alive once created, so switching
        // tabs does not rebuild the lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Rebuilds the tabs from the adapter titles, so it must come after every addFragment call
        // and before the tabs are styled below.
        tabLayout.setupWithViewPager(viewPager);

        this.createSessionBtn = getView().findViewById(R.id.create_session_btn);

        this.createSessionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in gets the auth snackbar, anchored on the activity's
                // menu layout, instead of the creation screen.
                if (LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
                    startCreateSessionActivity();
                } else {
                    AppUtils.showAuthSnackbar(requireActivity().findViewById(R.id.activity_main_menu_layout));
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The create button is shown again on every page change.
                createSessionBtn.show();

                // call filter on current fragment
                FilteredListFragment currentFragment = (FilteredListFragment) adapter.getItem(position);

                // filterText can still be null here, so each page's filter must accept null.
                currentFragment.filter(filterText);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Sets the starting typefaces, tab 0 bold and the others regular, to match the page chosen
        // by setCurrentItem(0) below.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // get the TabLayout Tab
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // set custom view
            if (tab.getCustomView() == null) {
                tab.setCustomView(R.layout.custom_tab_layout_text);
            }

            AppCompatTextView tabTextView = tab.getCustomView().findViewById(android.R.id.text1);

            if (i != 0) {
                // set Tab Default typeface
                tabTextView.setTypeface(Typeface.DEFAULT);
            } else {
                // set Tab Selected typeface
                tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        viewPager.setCurrentItem(0);

        //observe viewmodel
        sessionFragmentViewModel = new ViewModelProvider(requireActivity()).get(SessionFragmentViewModel.class);
        // Observers are bound to the view lifecycle. Counts fill the format strings as given,
        // so a null count prints as "null".
        sessionFragmentViewModel.getNbSessionInvitedTo().observe(getViewLifecycleOwner(), count -> {
            // Index 1 is the invitations page, matching the adapter order above.
            tabLayout.getTabAt(1).setText(String.format(getString(R.string.session_invitation_nb), count));
        });

        sessionFragmentViewModel.getNbSessionParticipating().observe(getViewLifecycleOwner(), count -> {
            tabLayout.getTabAt(2).setText(String.format(getString(R.string.participations_nb), count));
        });

        sessionFragmentViewModel.getNbSessionToDiscover().observe(getViewLifecycleOwner(), count -> {
            tabLayout.getTabAt(0).setText(String.format(getString(R.string.discovers_nb), count));
        });

    }

    @Override
    public void showIntroScreen() {
        ((MainActivity) getActivity()).enableBottomBar(false);

        // The tab strip is the TabLayout's first child, and the first showcase step focuses on it.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));

        // Posted 200 ms later on the tab layout's queue. It shows the tab-strip step first, then
        // the create-button step.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                FancyShowCaseView tabsView = new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.navigate_between_your_session_list))
                        .focusOn(tabStrip)
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .enableAutoTextPosition()
                        .build();

                FancyShowCaseView createSessionView = new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.quickly_create_your_session))
                        .focusOn(createSessionBtn)
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .enableAutoTextPosition()
                        .build();

                FancyShowCaseQueue queue = new FancyShowCaseQueue()
                        .add(tabsView)
                        .add(createSessionView);

                // On completion it marks the intro as seen, selects the invitations tab (index 1),
                // starts that page's intro, then turns the bottom bar back on.
                queue.setCompleteListener(() -> {

                    doNotShowIntroScreenAgain();
                    tabLayout.selectTab(tabLayout.getTabAt(1));

                    mySessionInvitationListFragment.displayIntroScreen();

                    ((MainActivity) getActivity()).enableBottomBar(true);
                });

                queue.show();
            }
        }, 200);
    }

    /**
     * Open the session creation activity, waiting for its result
     */
    public void startCreateSessionActivity() {
        Intent startActivityIntent = new Intent(getActivity(), CreateSessionActivity.class);
        // The request code must match the check in onActivityResult.
        startActivityForResult(startActivityIntent, RequestCode.RC_CREATE_SESSION_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CreateSession activity ended normally
        if (requestCode == RequestCode.RC_CREATE_SESSION_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // On success the returned Intent is launched as is, so CreateSessionActivity must
            // return a launchable Intent along with RESULT_OK. A rating dialog is then offered,
            // called with the value 2.
            startActivity(data);

            AppUtils.showRatingDialog(2, (AppCompatActivity) getActivity());
        }
    }

    @Override
    public String getIntroTag() {
        return TAG;
    }
}
