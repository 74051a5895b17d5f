/*
 * Orders listings by name with case-sensitive String.compareTo, so "Zoo" sorts before "apple"; a
 * null name throws NullPointerException.
 */
package com.cynorel.rmp.ui.mypark;

import com.cynorel.rmp.models.listing.PostListingModel;

import java.util.Comparator;

public class PostListingModelComparator implements Comparator<PostListingModel> {
    @Override
    public int compare(PostListingModel postListingModel, PostListingModel other) {
        return postListingModel.getName().compareTo(other.getName());
    }
}
