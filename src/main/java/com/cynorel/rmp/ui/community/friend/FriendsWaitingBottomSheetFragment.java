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
 * Sheet of the "waiting for an answer" button on a profile: cancels the friend request sent.
 */
public class FriendsWaitingBottomSheetFragment extends BottomSheetDialogFragment {

    private static final String ARG_USER = "extra_user";

    public FriendsWaitingBottomSheetFragment() {
    }

    public FriendsWaitingBottomSheetFragment(UserModel user) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_bottom_sheet, container, false);
        UserModel user = requireArguments().getParcelable(ARG_USER);

        ((TextView) view.findViewById(R.id.bottom_sheet_title)).setText(user.getName());
        Button cancelButton = view.findViewById(R.id.bottom_sheet_action_btn);
        cancelButton.setText(R.string.friends_cancel_request);
        cancelButton.setOnClickListener(v -> {
            FriendsHelper.deleteFriend(LoggedUser.getInstance(requireContext()).getUser().getId(), user.getId());
            dismiss();
        });
        return view;
    }
}
