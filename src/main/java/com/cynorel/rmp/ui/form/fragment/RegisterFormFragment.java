/*
 * Like the login fragment, but it inflates register_form and builds a RegisterForm, so that layout
 * must hold the same ids; password grading and space stripping come from RegisterForm.
 */
package com.cynorel.rmp.ui.form.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.form.RegisterForm;

public abstract class RegisterFormFragment extends LoginFormFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_form, container, false);
    }

    @Override
    public void createForm(View view) {
        setForm(new RegisterForm(view, this));
    }
}
