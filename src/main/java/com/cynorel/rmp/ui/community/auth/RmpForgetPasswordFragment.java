/*
 * Password-reset page of the auth pager: it takes an email, asks its view model to send a reset
 * mail after a short delay, and turns the result into a toast or a field error. The back button
 * runs the listener that the activity set before the view was built.
 */
package com.cynorel.rmp.ui.community.auth;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.ui.form.EmailForm;
import com.cynorel.rmp.ui.form.fragment.EmailFormFragment;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;

public class RmpForgetPasswordFragment extends EmailFormFragment {
    /**
     * Result code meaning no account uses this email; any other failure code gets a generic toast.
     */
    private static final int WRONG_EMAIL = -1;

    /**
     * Read once in onViewCreated, so it must be set before the view is built. If it is unset, the
     * back button does nothing.
     */
    private View.OnClickListener goToLogin;
    private AuthViewModel authViewModel;

    private String TAG = "RmpForgetPassword";


    public static RmpForgetPasswordFragment newInstance() {
        Bundle args = new Bundle();
        RmpForgetPasswordFragment fragment = new RmpForgetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.forget_password_form, container, false);

        // Scoped to this fragment, not the activity, so this page has its own AuthViewModel apart
        // from the one that login and register share. It is created here, before sendForm can run.
        authViewModel = new ViewModelProvider(this).get(AuthViewModel.class);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.go_back_btn).setOnClickListener(goToLogin);
    }

    public void setGoToLoginListener(View.OnClickListener onClickListener) {
        goToLogin = onClickListener;
    }


    /**
     * The request is sent 2000 ms after the spinner starts. Every submit observes a fresh LiveData
     * from the view model, and the spinner stops on any result. If the page's view is gone by
     * then, the request is still sent but its result is not shown.
     */
    @Override
    public void sendForm() {
        form.getCompleteBtn().startAnimation();
        // A no-argument Handler posts to the looper of the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            MutableLiveData<AuthStatus> sent = authViewModel.sendForgetPasswordMail(((EmailForm) form).getMail());
            // Checked after the request is made but before observing, because
            // getViewLifecycleOwner throws once the view is gone.
            if (getView() == null) return;
            sent.observe(getViewLifecycleOwner(), authStatus -> {
                Log.e(TAG, authStatus.toString());
                form.getCompleteBtn().revertAnimation();
                if (authStatus.isSuccessful()) {
                    Toast.makeText(getActivity(), getString(R.string.send_mail_for_reset_password_success), Toast.LENGTH_LONG).show();
                } else {
                    showError(authStatus.getCode());
                }
            });
        }, 2000);

    }


    private void showError(int code) {
        // Example: code -1 marks the email field with the no-user error; code -2 or any other code
        // shows the unknown-error toast.
        switch (code) {
            case WRONG_EMAIL:
                form.setError(R.string.error_no_user_for_email, ((EmailForm) form).getMailInputLayout());
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.error_unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
