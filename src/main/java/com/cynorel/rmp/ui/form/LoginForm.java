/*
 * Adds a password field to the email form: setupForm finds the password views after the email
 * ones. testValidity checks the password first and then the email, and the && skips the email
 * check and its error while the password is empty.
 */
package com.cynorel.rmp.ui.form;

import android.view.View;
import android.widget.EditText;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.Log;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoViewUtils;

public class LoginForm extends EmailForm {
    /**
     * Like the parent's fields, this one has no initializer because setupForm fills it during the
     * base constructor.
     */
    private String password;

    private EditText passwordEditText;
    private TextInputLayout passwordInputLayout;

    public LoginForm(View view, RmpFormListener formFragment) {
        super(view, formFragment);
    }

    @Override
    public void setupForm(View view, RmpFormListener formFragment) {
        super.setupForm(view, formFragment);
        password = "";
        passwordEditText = view.findViewById(R.id.password_edit_text);
        passwordInputLayout = view.findViewById(R.id.password_input_layout);
        SeeykoViewUtils.resetTextInputErrorsOnChanged(passwordInputLayout);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Changes only the stored value, not the edit text as setMail does; the next password
        // check overwrites it with the typed text.
        this.password = password;
    }

    @Override
    public boolean testValidity() {
        return testPasswordValidity() && super.testValidity();
    }

    private boolean testPasswordValidity() {
        password = passwordEditText.getText().toString();
        Log.d("validity", "testing password");
        if (password.isEmpty()) {
            setError(R.string.error_password_needed, passwordInputLayout);
            return false;
        }
        setError(NO_ERROR_STRING_ID, passwordInputLayout);
        return true;
    }

    public EditText getPasswordEditText() {
        return passwordEditText;
    }

    public TextInputLayout getPasswordInputLayout() {
        return passwordInputLayout;
    }
}
