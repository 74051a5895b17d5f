/*
 * Builds an EmailForm on the fragment's view; getForm casts to it, so any form set must be an
 * EmailForm or one of its subclasses.
 */
package com.cynorel.rmp.ui.form.fragment;

import android.view.View;

import com.cynorel.rmp.ui.form.EmailForm;

public abstract class EmailFormFragment extends FormFragment {

    @Override
    public void createForm(View view) {
        setForm(new EmailForm(view, this));
    }

    @Override
    public EmailForm getForm() {
        return (EmailForm) super.getForm();
    }
}
