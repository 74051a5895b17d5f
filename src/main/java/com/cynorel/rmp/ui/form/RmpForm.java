/*
 * Base for forms bound to a view. The constructor calls the overridable setupForm, which hooks the
 * complete button to pass this form to its listener. Subclasses extend setupForm to find their own
 * fields and implement testValidity.
 */
package com.cynorel.rmp.ui.form;

import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.cynorel.rmp.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class RmpForm {
    /**
     * Passing this to setError clears the error instead of looking up a string resource.
     */
    protected static final int NO_ERROR_STRING_ID = -1;

    private CircularProgressButton completeFormBtn;

    public RmpForm(View view, RmpFormListener formFragment) {
        // Runs subclass overrides before the bodies and field initializers of the subclass
        // constructors.
        setupForm(view, formFragment);
    }

    public void setupForm(View view, final RmpFormListener formFragment) {
        completeFormBtn = view.findViewById(R.id.complete_form_btn);
        // Passes this form so the listener can validate it and revert the button's animation.
        completeFormBtn.setOnClickListener(view1 -> formFragment.formComplete(this));
    }

    public CircularProgressButton getCompleteBtn() {
        return completeFormBtn;
    }

    public abstract boolean testValidity();

    public void setError(int errorResId, TextInputLayout inputLayout) {
        if (errorResId == NO_ERROR_STRING_ID) {
            inputLayout.setError(null);
        } else {
            inputLayout.setError(inputLayout.getContext().getString(errorResId));
        }
        // The background is reset whether or not an error was set.
        if (inputLayout.getEditText() != null) {
            inputLayout.getEditText().setBackground(inputLayout.getContext().getResources().getDrawable(R.drawable.bottom_box_white));
        }
    }

    public void dispose() {
        completeFormBtn.dispose();
    }
}
