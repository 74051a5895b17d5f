/*
 * Registration page of the auth pager: it sends the mail and password through the activity-scoped
 * AuthViewModel, passes a created user to LoggedUser, and maps failure codes to field errors or a
 * toast.
 */
package com.cynorel.rmp.ui.community.auth;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.ui.form.RegisterForm;
import com.cynorel.rmp.ui.form.fragment.RegisterFormFragment;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;

public class RmpRegisterFragment extends RegisterFormFragment {

    private static final String TAG = "RmpRegister";
    private static final int USER_ALREADY_EXIST = -1;
    /**
     * Has no case of its own in showError, so it falls to the generic toast.
     */
    private static final int ERROR = -2;
    private static final int WRONG_PASSWORD_STRENGHT = -3;

    /**
     * Read once in onViewCreated, so the activity must set it before the view is built.
     */
    private View.OnClickListener goToLogin;
    private AuthViewModel authViewModel;


    public static RmpRegisterFragment newInstance() {
        Bundle args = new Bundle();
        RmpRegisterFragment fragment = new RmpRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.go_back_btn).setOnClickListener(goToLogin);
        // The same activity-scoped instance the login page uses, so registering replaces the view
        // model's authStatus.
        authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        AppCompatTextView termsAndConditions = view.findViewById(R.id.terms_and_conditions);
        // Without LinkMovementMethod, links inside the terms text would display but not respond to
        // taps.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void sendForm() {
        form.getCompleteBtn().startAnimation();
        // The observer is bound to the view lifecycle and stops the spinner on every result before
        // branching.
        authViewModel.registerUser(((RegisterForm) form).getMail(), ((RegisterForm) form).getPassword()).observe(getViewLifecycleOwner(), authStatus -> {
            Log.e(TAG, authStatus.toString());
            form.getCompleteBtn().revertAnimation();
            if (authStatus.isSuccessful()) {
                // A successful registration signs the user in directly through LoggedUser, just as
                // login does.
                LoggedUser.getInstance(getContext()).setUser(authStatus.getUser());
            } else {
                showError(authStatus.getCode());
            }
        });
    }

    public void setGoToLoginListener(View.OnClickListener onClickListener) {
        goToLogin = onClickListener;
    }

    private void showError(int code) {
        // Example: -3 marks the password field as too weak and -1 marks the email as already used;
        // -2 and any other code show the unknown-error toast.
        switch (code) {
            case WRONG_PASSWORD_STRENGHT:
                form.setError(R.string.password_not_strong_enough, ((RegisterForm) form).getPasswordInputLayout());
                break;
            case USER_ALREADY_EXIST:
                form.setError(R.string.error_mail_already_use, ((RegisterForm) form).getMailInputLayout());
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.error_unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
