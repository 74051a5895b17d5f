/*
 * Holds bookmark state for the "tosee", "seen" and "favorite" keys: one LiveData of park ids and
 * one of park listings per key, all obtained from BookmarkRepository. The toggle methods change
 * the current id list in place and set it again, so observers re-run. When an id is added to
 * "seen" or "to see", it is removed from the other list. refreshList fills the listing lists and
 * get returns them. removeFromList drops a listing locally and sends the bookmark request for it.
 */
package com.cynorel.rmp.ui.mypark.bookmarks;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.markers.BookmarkStatusModel;
import com.cynorel.rmp.repositories.BookmarkRepository;

import java.util.List;

public class BookmarkViewModel extends AndroidViewModel {
    public final static String BOOKMARK_TOSEE = "tosee";
    public final static String BOOKMARK_SEEN = "seen";
    public final static String BOOKMARK_FAVORITE = "favorite";
    private BookmarkRepository bookmarkRepo;
    /**
     * These starting objects act only as placeholders until loadBookmarkIds replaces the id
     * LiveData fields.
     */
    private MutableLiveData<List<String>> bookmarkSeenIds = new MutableLiveData<>();
    private MutableLiveData<List<String>> bookmarkToSeeIds = new MutableLiveData<>();
    private MutableLiveData<List<String>> bookmarkFavoriteIds = new MutableLiveData<>();
    private MutableLiveData<List<PostListingModel>> bookmarkSeens = new MutableLiveData<>();
    private MutableLiveData<List<PostListingModel>> bookmarkToSees = new MutableLiveData<>();
    private MutableLiveData<List<PostListingModel>> bookmarkFavorites = new MutableLiveData<>();

    public BookmarkViewModel(@NonNull Application application) {
        super(application);
        bookmarkRepo = new BookmarkRepository(application);

    }

    public void loadBookmarkIds() {
        // Assigns new LiveData objects, so any observer attached to the previous ones receives no
        // further updates.
        bookmarkFavoriteIds = bookmarkRepo.getBookmarkIds(BOOKMARK_FAVORITE);
        bookmarkSeenIds = bookmarkRepo.getBookmarkIds(BOOKMARK_SEEN);
        bookmarkToSeeIds = bookmarkRepo.getBookmarkIds(BOOKMARK_TOSEE);
    }

    public MutableLiveData<List<String>>  getBookmarkFavoriteIds() {
        return bookmarkFavoriteIds;
    }

    public MutableLiveData<List<String>>  getBookmarkSeenIds() {
        return bookmarkSeenIds;
    }

    public MutableLiveData<List<String>>  getBookmarkToSeeIds() {
        return bookmarkToSeeIds;
    }

    /**
     * An unknown key matches no case and does nothing.
     */
    public void refreshList(String bookmarkKey) {
        switch(bookmarkKey) {
            case BOOKMARK_FAVORITE: bookmarkRepo.getListingBookmarks(bookmarkKey, bookmarkFavorites ); break;
            case BOOKMARK_SEEN: bookmarkRepo.getListingBookmarks(bookmarkKey, bookmarkSeens ); break;
            case BOOKMARK_TOSEE: bookmarkRepo.getListingBookmarks(bookmarkKey, bookmarkToSees ); break;
        }
    }

    public MutableLiveData<List<PostListingModel>> get(String listName) {
        switch(listName) {
            case BOOKMARK_FAVORITE: return bookmarkFavorites;
            case BOOKMARK_SEEN: return bookmarkSeens;
            case BOOKMARK_TOSEE: return bookmarkToSees;
            // An unknown name gets a new LiveData that nothing else updates.
            default: return new MutableLiveData<>();
        }
    }

    public MutableLiveData<BookmarkStatusModel> bookmarkListing(String id, String bookmarkType) {
        // The request carries the logged-in user's auth token. The caller observes the returned
        // LiveData for the status.
        return bookmarkRepo.bookmarkListing(LoggedUser.getInstance(getApplication()).getUser().getRmpAuthToken(), id, bookmarkType);
    }

    public void bookFav(String id) {
        // Toggles membership on the same list object and sets it again to notify observers. For
        // example, ["a"] with id "b" becomes ["a","b"], and with id "a" becomes [].
        List<String> ids = bookmarkFavoriteIds.getValue();
        if(ids.contains(id)) {
            ids.remove(id);
        }
        else {
            ids.add(id);
        }
        bookmarkFavoriteIds.setValue(ids);
    }

    public void bookToSee(String id) {
        List<String> toSeeIds = bookmarkToSeeIds.getValue();
        if(toSeeIds.contains(id)) {
            toSeeIds.remove(id);
        }
        else {
            // Adding to "to see" removes the id from "seen", which is notified only if it changed.
            // Removing from "to see" leaves "seen" untouched.
            toSeeIds.add(id);
            List<String> seenIds = bookmarkSeenIds.getValue();
            if(seenIds.contains(id)) {
                seenIds.remove(id);
                bookmarkSeenIds.setValue(seenIds);
            }
        }
        bookmarkToSeeIds.setValue(toSeeIds);
    }

    public void bookSeen(String id) {
        List<String> seenIds = bookmarkSeenIds.getValue();
        if(seenIds.contains(id)) {
            seenIds.remove(id);
        }
        else {
            // Symmetric to bookToSee: adding to "seen" removes the id from "to see".
            seenIds.add(id);
            List<String> toSeeIds = bookmarkToSeeIds.getValue();
            if(toSeeIds.contains(id)) {
                toSeeIds.remove(id);
                bookmarkToSeeIds.setValue(toSeeIds);
            }
        }
        bookmarkSeenIds.setValue(seenIds);
    }

    public void removeFromList(String postId, String listKey) {
        switch(listKey) {
            case BOOKMARK_FAVORITE:
                removePost(bookmarkFavorites, postId, listKey);
                break;
            case BOOKMARK_SEEN:
                removePost(bookmarkSeens, postId,  listKey);
                break;
            case BOOKMARK_TOSEE:
                removePost(bookmarkToSees, postId,  listKey);
                break;
        }
    }

    private void removePost(MutableLiveData<List<PostListingModel>> list, String postId,  String bookmarkList) {
        List<PostListingModel> posts = list.getValue();
        boolean success = false;
        // The loop stops after the first match, so at most one post with that id is removed.
        for(int i = 0; i < posts.size() && !success; i++) {
            if(posts.get(i).getId().equals(postId)) {
                posts.remove(posts.get(i));
                success  = true;
            }
        }
        // The request is sent even when no post matched. The local list is updated without waiting
        // for its result.
        bookmarkRepo.bookmarkListing(LoggedUser.getInstance(getApplication()).getUser().getRmpAuthToken(), postId, bookmarkList);
        list.setValue(posts);
    }


}
