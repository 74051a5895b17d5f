/*
 * A modal dialog where a logged-in user marks one park as a favorite and as either "to see" or
 * "seen". setUpView loads three id lists through the activity-scoped BookmarkViewModel, and one
 * observer per list sets a flag in loaded and updates the controls. checkAllLoaded keeps the
 * buttons disabled and without listeners until all three flags are true. Each click then sends a
 * request through bookmarkListing, observes the returned status to correct the UI, and toggles the
 * local id list. That toggle sets the LiveData again, so the observers from setUpView run once
 * more.
 */
package com.cynorel.rmp.ui.mypark.bookmarks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.tomandrieu.utilities.segmentedbutton.SegmentedButtonGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class BookmarkParkDialog extends Dialog {
    private static final String TAG = "BookmarkParkDialog";
    public Dialog d;
    private BookmarkViewModel bookmarkViewModel;
    private RmpActivity activity;
    private ImageButton closeBtn;
    private ImageButton favoriteBtn;
    private Drawable favDrawable;
    private Drawable favSelectedDrawable;
    private SegmentedButtonGroup segmentedButtonGroup;
    private String skateparkId;
    private boolean favorite;
    private boolean toSee;
    private boolean seen;
    /**
     * Three load flags: index 0 for favorites, 1 for seen and 2 for to see. They are recreated on
     * every setUpView call.
     */
    private ArrayList<Boolean> loaded;


    public BookmarkParkDialog(RmpActivity activity) {
        super(activity);
        this.activity = activity;
        // Makes the window background transparent, so only what the inflated layout draws is
        // visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.bookmark_dialog_layout);
        this.segmentedButtonGroup = findViewById(R.id.bookmark_tosee_seen_radiogroup);
        this.favoriteBtn = findViewById(R.id.favorite_button);
        this.closeBtn = findViewById(R.id.go_back_btn);
        this.closeBtn.setOnClickListener(view -> {
            dismiss();
        });
        seen = false;
        toSee = false;
        favorite = false;
        this.favDrawable = activity.getResources().getDrawable(R.drawable.ic_add_favorite);
        this.favSelectedDrawable = activity.getResources().getDrawable(R.drawable.ic_add_favorite_selected);
        // The loader is shown and the controls have no listeners until checkAllLoaded finds all
        // three lists loaded.
        showLoader(true);
    }

    public void setUpView(PostListingModel post) {
        // When no user is logged in or the post is null, nothing is loaded, so the loader stays
        // up.
        if(LoggedUser.getInstance(getContext()).userIsLoggedIn() && post != null ) {
            Log.e(TAG, post.getId() + " : parkid");
            skateparkId = post.getId();
            loaded = new ArrayList<>(Arrays.asList(false, false, false));

            // The provider is keyed on the activity, so this dialog and other screens of the same
            // activity share one view model and its lists.
            bookmarkViewModel = new ViewModelProvider(activity).get(BookmarkViewModel.class);
            // Must run before the getters below, because it replaces the LiveData objects they
            // return.
            bookmarkViewModel.loadBookmarkIds();

            // The observer is tied to the activity's lifecycle, not the dialog's, so it keeps
            // firing on later list changes, including those from bookFav. The null check skips the
            // callback if onCreate has not yet bound the views.
            bookmarkViewModel.getBookmarkFavoriteIds().observe(activity, bookmarkModelList -> {
                if (segmentedButtonGroup != null) {
                    if (bookmarkModelList != null) {
                        favorite = bookmarkModelList.contains(skateparkId);
                        if(favorite) {
                            favoriteBtn.setImageDrawable(favSelectedDrawable);
                        }
                    }
                    else {
                        // A null list counts as a failed load: a toast is shown and the dialog
                        // closes. The flag is still set below.
                        Toast.makeText(activity, getContext().getString(R.string.error_loading) , Toast.LENGTH_SHORT ).show();
                        dismiss();
                    }
                    loaded.set(0, true);
                    checkAllLoaded();
                }
            });

            bookmarkViewModel.getBookmarkSeenIds().observe(activity, bookmarkModelList-> {
                if(segmentedButtonGroup != null) {
                    if(bookmarkModelList != null) {
                        seen = bookmarkModelList.contains(skateparkId);
                        Log.e(TAG, "seen: " + seen + " " + bookmarkModelList.toString());
                        // Clears a stale selection. For example, tapping "seen" on a park already
                        // seen makes bookSeen remove the id, so this observer runs with seen false
                        // while position 1 is still selected, and the group is unselected.
                        if(segmentedButtonGroup.getPosition() == 1 && !seen) {
                            segmentedButtonGroup.unselected();
                        }
                        if(seen ) {
                            segmentedButtonGroup.updateSelectedPosition(1, false);
                        }
                    }
                    else {
                        Toast.makeText(activity, getContext().getString(R.string.error_loading) , Toast.LENGTH_SHORT ).show();
                        dismiss();
                    }
                    loaded.set(1, true);
                    checkAllLoaded();
                }
            });

            bookmarkViewModel.getBookmarkToSeeIds().observe(activity, bookmarkModelList-> {
                if(segmentedButtonGroup != null) {
                    if (bookmarkModelList != null) {
                        toSee = bookmarkModelList.contains(skateparkId);
                        Log.e(TAG, "toSee: " + toSee + " " + bookmarkModelList.toString());
                        // Same rule for "to see": position 0 is cleared once the id is no longer
                        // in the to-see list.
                        if( segmentedButtonGroup.getPosition() == 0 && !toSee) {
                            segmentedButtonGroup.unselected();
                        }
                        if(toSee ) {
                            segmentedButtonGroup.setPosition(0, true, false);
                        }
                    }
                    else {
                        Toast.makeText(activity, getContext().getString(R.string.error_loading) , Toast.LENGTH_SHORT ).show();
                        dismiss();
                    }
                    loaded.set(2, true);
                    checkAllLoaded();
                }
            });
        }
    }

    private void checkAllLoaded() {
        // true only once every bookmark list has been loaded
        boolean allLoaded = true;
        // AND of all flags. For example, [true, false, true] gives false, which keeps the loader
        // visible.
        for(boolean b : loaded) {
            allLoaded = allLoaded && b;
        }
        showLoader(!allLoaded);
        if(allLoaded) {
            // Listeners are attached only when every list is present, so a tap cannot toggle
            // against a list that is still loading. This runs on every observer callback, so the
            // listeners are set again each time.
            favoriteBtn.setOnClickListener(view -> bookmarkFavorite());
            segmentedButtonGroup.setOnPositionChangedListener(position -> {
                // Position 0 maps to "to see" and 1 to "seen". Any other position is ignored.
                switch(position) {
                    case 0:
                        bookmarkToSee();
                        break;
                    case 1:
                        bookmarkSeen();
                        break;
                }
            });
            favoriteBtn.setEnabled(true);
            segmentedButtonGroup.setEnabled(true);
        }
        else {
            favoriteBtn.setOnClickListener(null);
            segmentedButtonGroup.setOnPositionChangedListener(null);
            favoriteBtn.setEnabled(false);
            segmentedButtonGroup.setEnabled(false);
        }
    }

    private void showLoader(boolean showLoader) {
        // findViewById returns null if the layout lacks the view, so each view is checked first.
        // The title goes INVISIBLE rather than GONE so it keeps its space while the loader shows.
        if(findViewById(R.id.loader) != null) {
            findViewById(R.id.loader).setVisibility(showLoader ? View.VISIBLE : View.GONE);
        }
        if(findViewById(R.id.bookmark_title) != null) {
            findViewById(R.id.bookmark_title).setVisibility(showLoader ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void setFavoriteBtn(boolean setFav) {
        Drawable currentDrawable = favoriteBtn.getDrawable();
        // Comparing constant states tells which of the two drawables is shown. If the button
        // already shows the target state, no animation runs.
        if(setFav && !currentDrawable.getConstantState().equals(favSelectedDrawable.getConstantState())) {
            // Grows the button to 1.2x over 200 ms, swaps the drawable at full size, then shrinks
            // it back to 1x over another 200 ms.
            favoriteBtn.animate()
                    .setDuration(200)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            favoriteBtn.setImageDrawable(favSelectedDrawable);
                            // A ViewPropertyAnimator keeps its listener for later animations.
                            // Installing a new one here stops the shrink from re-running this
                            // onAnimationEnd.
                            favoriteBtn.animate()
                                    .setDuration(200)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setListener(new AnimatorListenerAdapter()
                                    {
                                        @Override
                                        public void onAnimationCancel(Animator animation)
                                        {
                                            super.onAnimationCancel(animation);

                                        }  @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);

                                        }
                                    })
                                    .start();
                        }
                    })
                    .start();
        }
        else if(!setFav && !currentDrawable.getConstantState().equals(favDrawable.getConstantState())){
            favoriteBtn.animate()
                    .setDuration(200)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            favoriteBtn.setImageDrawable(favDrawable);
                            // The outer listener is cleared, as above, so the shrink does not rerun it.
                            favoriteBtn.animate()
                                    .setDuration(200)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setListener(null)
                                    .start();
                        }
                    })
                    .start();
        }
    }

    private void bookmarkFavorite() {
        // Animates optimistically to the opposite of the park's current membership in the local
        // favorites list, before the server answers.
        setFavoriteBtn(!bookmarkViewModel.getBookmarkFavoriteIds().getValue().contains(skateparkId));
        // Taps are ignored until the response arrives, when the listener is restored, so two
        // requests cannot overlap.
        this.favoriteBtn.setOnClickListener(null);
        bookmarkViewModel.bookmarkListing(skateparkId, BookmarkViewModel.BOOKMARK_FAVORITE).observe(activity, bookmarkStatusModel -> {

            this.favoriteBtn.setOnClickListener(view -> bookmarkFavorite());
            // On failure the button always returns to the unfavorited drawable, whatever it showed
            // before. On success it follows the server's isBookmarked value.
            if(!bookmarkStatusModel.isSuccessfull()) {
                Toast.makeText(activity, getContext().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
                setFavoriteBtn(false);
            }
            else {
                setFavoriteBtn(bookmarkStatusModel.isBookmarked());
            }
        });
        // Toggles the local id list. Its setValue makes the favorites observer from setUpView run
        // again.
        bookmarkViewModel.bookFav(skateparkId);
    }

    private void bookmarkSeen() {
        // The group stays disabled until this request's status arrives, then it is re-enabled in
        // either case.
        this.segmentedButtonGroup.setEnabled(false);
        bookmarkViewModel.bookmarkListing(skateparkId, BookmarkViewModel.BOOKMARK_SEEN).observe(activity, bookmarkStatusModel -> {
            if(!bookmarkStatusModel.isSuccessfull()) {
                Toast.makeText(activity, getContext().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
                // Both a failure and a successful "not bookmarked" answer clear the selection, but
                // only while "seen" is still the selected position.
                if(segmentedButtonGroup.getPosition() == 1) {
                    segmentedButtonGroup.unselected();
                }
            }
            else if(!bookmarkStatusModel.isBookmarked() && segmentedButtonGroup.getPosition() == 1 ) {
                    segmentedButtonGroup.unselected();
            }
            this.segmentedButtonGroup.setEnabled(true);
        });
        // bookSeen may also remove the id from the to-see list. In that case the to-see observer
        // runs and can clear position 0.
        bookmarkViewModel.bookSeen(skateparkId);
    }

    private void bookmarkToSee() {
        // Mirrors bookmarkSeen for position 0 and the to-see list. bookToSee may remove the id
        // from the seen list.
        this.segmentedButtonGroup.setEnabled(false);

        bookmarkViewModel.bookmarkListing(skateparkId, BookmarkViewModel.BOOKMARK_TOSEE).observe(activity, bookmarkStatusModel -> {
            if(!bookmarkStatusModel.isSuccessfull()) {
                Toast.makeText(activity, getContext().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
                if(segmentedButtonGroup.getPosition() == 0) {
                    segmentedButtonGroup.unselected();
                }

            }
            else if(!bookmarkStatusModel.isBookmarked()  && segmentedButtonGroup.getPosition() == 0)  {
                    segmentedButtonGroup.unselected();
            }
            this.segmentedButtonGroup.setEnabled(true);

        });
        bookmarkViewModel.bookToSee(skateparkId);
    }
}
