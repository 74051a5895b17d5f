package com.cynorel.rmp.ui.community.friend;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.user.UserModel;

/**
 * Sheet of the "waiting for an answer" button on a profile: cancels the friend request sent,
 * which removes it on both sides as removing a friend does.
 */
public class FriendsWaitingBottomSheetFragment extends FriendsBottomSheetFragment {

    public FriendsWaitingBottomSheetFragment() {
    }

    public FriendsWaitingBottomSheetFragment(UserModel user) {
        super(user);
    }

    @Override
    protected int actionLabel() {
        return R.string.friends_cancel_request;
    }
}
