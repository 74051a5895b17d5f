/*
 * Holds a single email field: setupForm, which runs from the base constructor, finds the edit text
 * and its input layout in the given view and clears their errors when the text changes.
 * testValidity copies the typed text into mail, then checks that it is non-empty and well formed,
 * showing a matching error on the layout or clearing it.
 */
package com.cynorel.rmp.ui.form;

import android.view.View;
import android.widget.EditText;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.Log;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.StringUtils;

public class EmailForm extends RmpForm {
    /**
     * Assigned in setupForm, which runs inside the super constructor, so these fields take no
     * initializers: an initializer would run after that call and wipe the values.
     */
    private String mail;

    private EditText mailEditText;
    private TextInputLayout mailInputLayout;

    public EmailForm(View view, RmpFormListener formFragment) {
        super(view, formFragment);
    }

    @Override
    public void setupForm(View view, RmpFormListener formFragment) {
        super.setupForm(view, formFragment);
        mail = "";


        mailEditText = view.findViewById(R.id.mail_edit_text);
        mailInputLayout = view.findViewById(R.id.mail_input_layout);
        SeeykoViewUtils.resetTextInputErrorsOnChanged(mailInputLayout);
    }

    @Override
    public boolean testValidity() {
        return testMailValidity();
    }

    protected boolean testMailValidity() {
        // Read again on each check, so getMail returns the text last validated or set.
        mail = mailEditText.getText().toString();
        Log.d("validity", "testing mail : " + mail);
        if (mail.isEmpty()) {
            setError(R.string.error_mail_needed, mailInputLayout);
            return false;
        }
        if (!StringUtils.isMailAdressValid(mail)) {
            setError(R.string.error_mail_invalid, mailInputLayout);
            return false;
        }
        setError(NO_ERROR_STRING_ID, mailInputLayout);
        return true;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
        mailEditText.setText(mail);
    }

    public EditText getMailEditText() {
        return mailEditText;
    }

    public TextInputLayout getMailInputLayout() {
        return mailInputLayout;
    }
}
