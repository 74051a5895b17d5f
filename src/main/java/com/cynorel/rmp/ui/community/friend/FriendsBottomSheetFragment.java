/*
 * A bottom sheet titled with the friend's name whose single button deletes the friendship between
 * the logged-in user and that friend and then closes; subclasses change only the button's label
 * through actionLabel.
 */
package com.cynorel.rmp.ui.community.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.user.UserModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet of the "friends" button on a profile: removes the friendship (both sides go).
 */
public class FriendsBottomSheetFragment extends BottomSheetDialogFragment {

    private static final String ARG_USER = "extra_user";

    public FriendsBottomSheetFragment() {
    }

    /**
     * The friend goes into the arguments rather than a field so it is restored when the system
     * recreates the fragment through the empty constructor.
     */
    public FriendsBottomSheetFragment(UserModel friend) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, friend);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_bottom_sheet, container, false);
        UserModel friend = requireArguments().getParcelable(ARG_USER);

        ((TextView) view.findViewById(R.id.bottom_sheet_title)).setText(friend.getName());
        Button removeButton = view.findViewById(R.id.bottom_sheet_action_btn);
        removeButton.setText(actionLabel());
        removeButton.setOnClickListener(v -> {
            // The deletion is started and the sheet dismissed at once; nothing here waits for or
            // checks the result of FriendsHelper.deleteFriend.
            FriendsHelper.deleteFriend(LoggedUser.getInstance(requireContext()).getUser().getId(), friend.getId());
            dismiss();
        });
        return view;
    }

    /**
     * String resource for the button; a subclass overrides it to reuse the same removal under
     * another label.
     */
    protected int actionLabel() {
        return R.string.friends_remove_friend;
    }
}
