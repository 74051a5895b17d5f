/*
 * Fragment base that acts as the listener for its own form. Once the view exists it calls
 * createForm, which subclasses use to build a form bound to that view and this fragment, and on
 * destroy it disposes the form's button.
 */
package com.cynorel.rmp.ui.form.fragment;

import android.os.Bundle;
import android.view.View;

import com.cynorel.rmp.ui.form.RmpForm;
import com.cynorel.rmp.ui.form.RmpFormListener;
import com.tomandrieu.utilities.FragmentExtended;

public abstract class FormFragment extends FragmentExtended implements RmpFormListener {
    protected RmpForm form;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view is inflated, since the form looks up its fields in this view.
        createForm(view);
    }

    public RmpForm getForm() {
        return form;
    }
    public void setForm(RmpForm form) {
        this.form = form;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        form.dispose();
    }

    abstract public void createForm(View view);

    @Override
    abstract public void sendForm();
}
