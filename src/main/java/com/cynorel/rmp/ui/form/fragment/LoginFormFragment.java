/*
 * Inflates the login_form layout, which must hold the email, password and complete-button ids that
 * LoginForm looks up, and builds a LoginForm on it; the inherited getForm returns it typed as an
 * EmailForm.
 */
package com.cynorel.rmp.ui.form.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.form.LoginForm;

public abstract class LoginFormFragment extends EmailFormFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_form, container, false);
    }

    @Override
    public void createForm(View view) {
        setForm(new LoginForm(view, this));
    }
}
