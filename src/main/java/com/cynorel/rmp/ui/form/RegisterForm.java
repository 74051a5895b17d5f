/*
 * Turns the login form into a sign-up form that grades the password live. A text watcher strips
 * spaces, stores the text and recolours the field after each edit. testPasswordComplexity gets a
 * PasswordCheck from PasswordUtils, sets the text and hint colours for its level, shows the
 * requirement text as the layout error, and passes only when no requirement fails. testValidity
 * runs that check before the email check and skips LoginForm's empty-password check.
 */
package com.cynorel.rmp.ui.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cynorel.rmp.R;
import com.cynorel.rmp.utils.Log;
import com.tomandrieu.utilities.password.PasswordCheck;
import com.tomandrieu.utilities.password.PasswordUtils;

public class RegisterForm extends LoginForm {

    public RegisterForm(View view, RmpFormListener formFragment) {
        super(view, formFragment);
    }

    @Override
    public void setupForm(View view, RmpFormListener formFragment) {
        super.setupForm(view, formFragment);

        // The password views exist at this point because super.setupForm has already run.
        getPasswordEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are refused by removing them, wherever they were typed or pasted. For
                // example, "a b " becomes "ab".
                if (s.toString().contains(" ")) {
                    getPasswordEditText().setText(s.toString().replace(" ", ""));
                    // Puts the cursor after the last character of the new text.
                    getPasswordEditText().setSelection(getPasswordEditText().getText().length());
                    // setText re-enters this watcher with the trimmed text, which already updated the password
                    return;
                }
                // Storing each edit keeps getPassword in step with the field before any
                // validation; LoginForm's private password check is not called on this path.
                setPassword(s.toString());
                testPasswordComplexity();
            }
        });
        // Before anything is typed the hint starts red, the same colour the WEAK level uses.
        getPasswordInputLayout().setHintTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.red1));
    }

    @Override
    public boolean testValidity() {
        // The password is checked first, and the && skips the email check and its error while the
        // password fails.
        return testPasswordComplexity() && testMailValidity();
    }

    private boolean testPasswordComplexity() {
        Log.d("validity", "testing complexity of password");
        // Grades the stored password, not the field, so it relies on the watcher having copied the
        // text; a call to setPassword from outside changes what is graded without changing the
        // field.
        PasswordCheck passwordCheck = PasswordUtils.getPasswordMatchComplexityLevel(getPassword());
        Log.e("pass", passwordCheck.getPasswordRequirmentsNotPass().toString());

        // Each of the five levels listed sets the text and hint to one colour; a level not listed
        // keeps the previous colours.
        switch (passwordCheck.getPasswordComplexityLevel()) {
            case STRONG:
                getPasswordEditText().setTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.greenLight));
                getPasswordInputLayout().setHintTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.greenLight));
                break;
            case GOOD:
                getPasswordEditText().setTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.greenDark));
                getPasswordInputLayout().setHintTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.greenDark));
                break;
            case UNBREAKABLE:
                getPasswordEditText().setTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.blueGreen));
                getPasswordInputLayout().setHintTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.blueGreen));
                break;
            case INTERMEDIATE:
                getPasswordEditText().setTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.orangeLight));
                getPasswordInputLayout().setHintTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.orangeLight));
                break;
            case WEAK:
                getPasswordEditText().setTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.red1));
                getPasswordInputLayout().setHintTextColor(getPasswordInputLayout().getContext().getResources().getColorStateList(R.color.red1));
                break;
        }

        // The requirement text is set as the error even when every requirement passes.
        String errorString = passwordCheck.getPasswordRequirments(getPasswordEditText().getContext());

        getPasswordInputLayout().setError(errorString);
        // Sets the bottom box background again after the error is set, as RmpForm.setError does.
        getPasswordInputLayout().getEditText().setBackground(getPasswordInputLayout().getContext().getResources().getDrawable(R.drawable.bottom_box_white));

        // True only when the list of unmet requirements is empty, whatever level was reported.
        return passwordCheck.getPasswordRequirmentsNotPass().size() != 0 ? false : true;
    }
}
