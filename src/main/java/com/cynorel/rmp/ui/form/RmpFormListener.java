/*
 * Gets form events: formComplete validates the form and either calls sendForm or reverts the
 * complete button's loading animation so it can be pressed again.
 */
package com.cynorel.rmp.ui.form;

import android.view.View;

import com.cynorel.rmp.utils.Log;

public interface RmpFormListener {
    default void setupForm(RmpForm form, View view) {
        form.setupForm(view, this);
    }

    default void formComplete(RmpForm form) {
        Log.d("RmpFormListener", "Form Complete");
        if (form.testValidity()) {
            sendForm();
        } else {
            form.getCompleteBtn().revertAnimation();
        }
    }

    void sendForm();
}
