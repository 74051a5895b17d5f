/*
 * Email login page of the auth pager: it sends the mail and password through the activity-scoped
 * AuthViewModel. It then either hands the returned user to LoggedUser or marks the field at fault.
 */
package com.cynorel.rmp.ui.community.auth;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.ui.form.LoginForm;
import com.cynorel.rmp.ui.form.fragment.LoginFormFragment;

public class RmpLoginFragment extends LoginFormFragment {
    private static final int WRONG_CREDS = 0;
    private static final int WRONG_EMAIL = -1;

    /**
     * Both navigation listeners are read once in onViewCreated, so the activity must set them
     * before the view exists.
     */
    private View.OnClickListener goToRegister;
    private View.OnClickListener goToForgetPassword;
    private AuthViewModel authViewModel;


    public static RmpLoginFragment newInstance() {
        Bundle args = new Bundle();
        RmpLoginFragment fragment = new RmpLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.go_next_btn).setOnClickListener(goToRegister);
        view.findViewById(R.id.forget_password_btn).setOnClickListener(goToForgetPassword);

        // Scoped to the activity, so this page and the register page share one AuthViewModel.
        authViewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
    }

    @Override
    public void sendForm() {
        form.getCompleteBtn().startAnimation();
        // Observed with the view's lifecycle, so the observer is dropped when the page's view is
        // destroyed. The spinner stops on every result.
        authViewModel.loginUser(((LoginForm) form).getMail(), ((LoginForm) form).getPassword()).observe(getViewLifecycleOwner(), authStatus -> {
            form.getCompleteBtn().revertAnimation();
           if (authStatus.isSuccessful()) {
               // Success hands the user to LoggedUser, the object whose listener the activity
               // watches to close itself.
               LoggedUser.getInstance(getContext()).setUser(authStatus.getUser());
           } else {
               showError(authStatus.getCode());
           }
        });
    }

    public void setGoToRegisterListener(View.OnClickListener onClickListener) {
        goToRegister = onClickListener;
    }

    public void setGoToForgetPassword(View.OnClickListener goToForgetPassword) {
        this.goToForgetPassword = goToForgetPassword;
    }

    private void showError(int code) {
        // Example: code 0 puts the invalid-password error on the password field and -1 puts the
        // no-user error on the email field. Any other code shows nothing beyond the stopped
        // spinner.
        switch (code) {
            case WRONG_EMAIL:
                form.setError(R.string.error_no_user_for_email, ((LoginForm) form).getMailInputLayout());
                break;
            case WRONG_CREDS:
                form.setError(R.string.error_password_invalid, ((LoginForm) form).getPasswordInputLayout());
                break;
        }

    }
}
