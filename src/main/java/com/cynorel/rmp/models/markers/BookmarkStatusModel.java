package com.cynorel.rmp.models.markers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a bookmark toggle: the request code and whether the listing is now bookmarked.
 */
public class BookmarkStatusModel {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("bookmarked")
    @Expose
    private boolean bookmarked;

    public BookmarkStatusModel withCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * A 2xx code means the toggle was applied.
     */
    public boolean isSuccessfull() {
        return code >= 200 && code < 300;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    @Override
    public String toString() {
        return "BookmarkStatusModel code: " + code + ", bookmarked: " + bookmarked;
    }
}
