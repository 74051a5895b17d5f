/*
 * Shows the signed-in user's header and a searchable, endlessly scrolling list of public user
 * profiles. Text typed in the search field is debounced and sent to refreshUsers, which clears the
 * list and fetches page 0. Scrolling to the end calls onLoadMore, which fetches the page in
 * currentUserPage and passes the seed from the previous response. Both paths drop private
 * accounts, hand their rows to the adapter through onLoadMoreComplete and advance currentUserPage,
 * so the page counter and the seed are state the two paths share.
 */
package com.cynorel.rmp.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.basics.BaseAdapter;
import com.cynorel.rmp.adapter.user.ProgressUserItem;
import com.cynorel.rmp.adapter.user.UserFlexibleItem;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.community.user.UserActivity;
import com.cynorel.rmp.ui.community.user.UserViewModel;
import com.cynorel.rmp.ui.settings.SettingsActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.google.android.material.textfield.TextInputEditText;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tomandrieu.utilities.FragmentExtended;
import com.tomandrieu.utilities.SeeykoViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class CommunityHomeFragment extends FragmentExtended implements FlexibleAdapter.OnItemClickListener , FlexibleAdapter.EndlessScrollListener {

    private final static String TAG = "Community";
    private AppCompatTextView currentUserNameTv;
    private AppCompatImageView currentUserImageView;
    private View goToProfileBtn;
    private View goToAuthBtn;
    private TextInputEditText searchUserEditText;

    private RecyclerView userListRecycler;
    private BaseAdapter mAdapter;

    private ArrayList<UserFlexibleItem> userList;
    /**
     * The next page to request. Each new search resets it to 0, and it goes up by one after each
     * response is added.
     */
    private int currentUserPage;

    /**
     * The seed from the latest response. Next-page requests send it back; refreshUsers calls
     * getUsers without a seed and takes one from its response.
     */
    private int userSearchSeed;

    public CommunityHomeFragment(){}

    public static CommunityHomeFragment newInstance(){
        Bundle bundle = new Bundle();
        CommunityHomeFragment fragment = new CommunityHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_communauty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because the view can be created again while this fragment instance lives on.
        currentUserPage = 0;

        this.currentUserImageView = view.findViewById(R.id.current_user_image);
        this.currentUserNameTv = view.findViewById(R.id.current_user_name);
        this.goToAuthBtn = view.findViewById(R.id.go_to_auth_btn);
        this.goToProfileBtn = view.findViewById(R.id.go_to_profile_btn);
        this.searchUserEditText = view.findViewById(R.id.toolbar_edittext);
        this.userListRecycler = view.findViewById(R.id.user_list_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        userListRecycler.setLayoutManager(manager);

        mAdapter = new BaseAdapter<>(userList);

        // A ProgressUserItem shows at the bottom while a page loads. Threshold 1 calls onLoadMore
        // once the last item is reached. The adapter compares each page's row count with the page
        // size of 25 to decide when to stop loading and call noMoreLoad.
        mAdapter.setEndlessScrollListener(this, new ProgressUserItem())
                .setEndlessScrollThreshold(1)
                .setEndlessPageSize(25)
                .setTopEndless(false);

        userListRecycler.setAdapter(mAdapter);

        mAdapter.addListener(this);
        mAdapter.mItemClickListener = this;

        setupView();

        View settingsBtn = view.findViewById(R.id.open_settings_btn);
        settingsBtn.setOnClickListener(view1 -> {
            startActivity(new Intent(getContext(),SettingsActivity.class));
        });
    }

    private void setupView() {

        // updateCurrentUserUI shows the sign-in button when it receives null and the profile
        // button otherwise: once for the current user, then at each change.
        LoggedUser.getInstance(getContext()).registerListener(this, user -> {
            Log.e(TAG,"update UI: "+user);
            updateCurrentUserUI(user);
        });
        updateCurrentUserUI(LoggedUser.getInstance(getContext()).getUser());

        goToAuthBtn.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), RmpAuthActivity.class));
        });

        goToProfileBtn.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), UserActivity.class);
            // This button is visible only after updateCurrentUserUI received a non-null user, so a
            // user is normally present here.
            intent.putExtra(Intent.EXTRA_USER, (Parcelable) LoggedUser.getInstance(getContext()).getUser());
            startActivity(intent);
        });

        // RxTextView.textChanges also emits the current text on subscribe, so this pipeline loads
        // the first list, with an empty query. Debounce drops changes that come within 300 ms of
        // each other, so only a pause in typing starts a search. Debounce emits off the main
        // thread, so observeOn brings it back before views are touched.
        RxTextView.textChanges(searchUserEditText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    refreshUsers(charSequence.toString());
                });

    }

    private void refreshUsers(String userName) {
        // The search starts over at page 0. The progress item is put back so endless loading can
        // resume after an earlier search hit its end.
        currentUserPage = 0;
        mAdapter.setEndlessProgressItem(new ProgressUserItem());
        Log.e("CommunityGetUsers","get user : "+userName);
        // getView() is null once the view is destroyed, and a debounced emission can still arrive
        // after that.
        if(getView() != null){
            getView().findViewById(R.id.search_progress_bar).setVisibility(View.VISIBLE);
            UserViewModel userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
            // observe is bound to the view lifecycle, so the observer is removed when the view is
            // destroyed.
            userViewModel.getUsers(currentUserPage,userName).observe(getViewLifecycleOwner(), response -> {
                if (response != null){
                    if(getView() != null){
                        getView().findViewById(R.id.search_progress_bar).setVisibility(View.GONE);
                    }
                    // Every existing row is removed before page 0 is added, so results from an
                    // earlier query don't stay in the list.
                    mAdapter.removeRange(0, mAdapter.getItemCount());
                    List<UserModel> results = response.results;
                    userSearchSeed = response.seed;
                    List<UserFlexibleItem> newItems = new ArrayList<>();
                    if(results != null) {
                        // Results are walked from last to first, so rows appear in reverse of the
                        // response order. Private accounts are skipped, so a page can add fewer
                        // than 25 rows.
                        for (int i = results.size() - 1; i >= 0; i--) {
                            UserModel user = results.get(i);
                            if(!user.isPrivate_account()) {
                                UserFlexibleItem item = new UserFlexibleItem(user, getContext());

                                newItems.add(item);
                            }
                        }
                    }else{
                        // Null results become one row showing the no_result_found string.
                        // onItemClick ignores it unless its model carries a non-empty id.
                        newItems.add(new UserFlexibleItem((UserModel) new UserModel().withName(getString(R.string.no_result_found)), getContext()));
                    }
                    onLoadMoreComplete(newItems);
                    // After page 0 is added the counter is 1, so the first onLoadMore asks for
                    // page 1.
                    currentUserPage++;
                }
            });
        }
    }

    private void updateCurrentUserUI(UserModel user) {
        if(user == null) {
            // Fades the matching button in over 200 ms and hides the other one at once.
            SeeykoViewUtils.fadeView(goToAuthBtn,View.VISIBLE,1f,200);
            goToProfileBtn.setVisibility(View.GONE);
        }else{
            SeeykoViewUtils.fadeView(goToProfileBtn,View.VISIBLE,1f,200);
            goToAuthBtn.setVisibility(View.GONE);
            // The placeholder shows while the avatar loads; a failed load shows the exclamation
            // icon instead of the default photo.
            GlideApp.with(this)
                    .load(user.getPictureUrl())
                    .dontAnimate()
                    .placeholder(R.drawable.default_user_photo)
                    .error(R.drawable.ic_exclamation_mark_outline_black)
                    .into(currentUserImageView);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        UserFlexibleItem modelUser = (UserFlexibleItem) mAdapter.getItem(position);
        // Rows with a null or empty id, such as the no-result row, open no profile. Returning
        // false tells FlexibleAdapter not to activate the item.
        if(modelUser.getModel().getId() != null && !modelUser.getModel().getId().isEmpty()){
            AppUtils.showUser(getContext(), modelUser.getModel(), new ArrayList<>());
        }
        return false;
    }


    private void loadMoreUsers(int page, String userName){
        UserViewModel userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Unlike refreshUsers, this sends the saved seed, updates it from each response and keeps
        // the rows already shown.
        userViewModel.getUsers(page,userName,userSearchSeed).observe(getViewLifecycleOwner(), response -> {
            if (response != null){
                if(getView() != null){
                    getView().findViewById(R.id.search_progress_bar).setVisibility(View.GONE);
                }
                Log.e(getClass().getName(),response.toString());
                userSearchSeed = response.seed;
                List<UserModel> results = response.results;
                List<UserFlexibleItem> newItems = new ArrayList<>();
                if(results != null){
                    for(int i = results.size() - 1; i >= 0; i--){
                        UserModel user = results.get(i);
                        if(!user.isPrivate_account()) {
                            UserFlexibleItem item = new UserFlexibleItem(user, getContext());
                            newItems.add(item);
                        }
                    }
                }else{
                    newItems.add(new UserFlexibleItem((UserModel) new UserModel().withName(getString(R.string.no_result_found)), getContext()));
                }
                onLoadMoreComplete(newItems);
                currentUserPage++;
            }
        });
    }



    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // The adapter's page arguments are ignored; the fragment's own currentUserPage and the
        // current search text pick the page.
        loadMoreUsers(currentUserPage,searchUserEditText.getText().toString());
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
        // The adapter calls this when endless loading stops; it only logs the counts.
        Log.d(TAG, "newItemsSize=" + newItemsSize);
        Log.d(TAG, "Total pages loaded=" + mAdapter.getEndlessCurrentPage());
        Log.d(TAG, "Total items loaded=" + mAdapter.getMainItemCount());
    }


    public void onLoadMoreComplete(final List<UserFlexibleItem> newItems) {
        final long delay = 5000L;
        // The rows and the 5000 ms delay go to the adapter, which appends the rows and decides
        // from their count whether more pages follow.
        mAdapter.onLoadMoreComplete(newItems, delay);

        Log.d(TAG, "EndlessCurrentPage=" + mAdapter.getEndlessCurrentPage());
        Log.d(TAG, "EndlessPageSize=" + mAdapter.getEndlessPageSize());
        Log.d(TAG, "EndlessTargetCount=" + mAdapter.getEndlessTargetCount());
    }
}
