/*
 * Contact form screen: the email field is prefilled from the signed-in user, and the message field
 * has a live character counter and a length cap taken from an integer resource. sendMessage clears
 * old errors and validates all three fields. It then shows a progress overlay, disables the
 * pressed button, and submits the text through SettingsHelper.sendMessage. A successful task shows
 * a toast and closes the screen with a fade; a failed one shows an error toast, hides the overlay
 * and re-enables the button. Slide animations are applied when the screen opens and again when it
 * finishes.
 */
package com.cynorel.rmp.ui.settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.StringUtils;

public class ContactUsActivity extends RmpActivity {

    private TextInputLayout subjectInput;
    private TextInputLayout messageInputLayout;
    private TextInputLayout mailInput;
    private AppCompatTextView message_counter_tv;
    private String email;
    /**
     * Current message length, written only by the message field's TextWatcher and read when the
     * counter is redrawn.
     */
    private int letterCount;

    private FrameLayout progressOverlay;

    /**
     * Read from R.integer.message_max_size; the input's length filter and the counter text both
     * use it, so the two limits always match.
     */
    private int maxLength;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the right on open; onPause applies the reverse slide when the activity is
        // finishing.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.contact_us_layout);

        setupView();
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact_us_form));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_custom_back_arrow);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorOnPrimary attribute to a resource id, then to a colour, and
        // tints the back arrow with it so the arrow follows the theme.
        getTheme().resolveAttribute(R.attr.colorOnPrimary, typedValue, true);
        drawable.setColorFilter(getResources().getColor(typedValue.resourceId), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, but the item is still passed to the superclass, so its handling
        // also runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void setupView() {

        letterCount = 0;
        progressOverlay = findViewById(R.id.progress_overlay);

        // Falls back to an empty string when nobody is signed in, so the email field starts blank
        // and has to pass validation like any typed address.
        email = LoggedUser.getInstance(this).userIsLoggedIn() ?
                LoggedUser.getInstance(this).getUser().getEmail() : "";

        message_counter_tv = findViewById(R.id.message_count);

        messageInputLayout = findViewById(R.id.contact_us_message);
        mailInput = findViewById(R.id.contact_us_email);
        mailInput.getEditText().setText(email);
        subjectInput = findViewById(R.id.contact_us_subject);
        maxLength = getResources().getInteger(R.integer.message_max_size);
        // Redraws the counter after every edit; for example, 12 characters with a cap of 500 shows
        // "12/500".
        messageInputLayout.getEditText().addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                letterCount = s.length();
                message_counter_tv.setText(letterCount + "/" + maxLength);
            }
        });
        // The length filter rejects or truncates input beyond maxLength, pasted text included, so
        // the counter never shows more than the cap.
        messageInputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // The watcher fires only on changes, so the counter is drawn once here to show "0/" plus
        // the cap before any typing.
        message_counter_tv.setText(letterCount + "/" + maxLength);

        SeeykoViewUtils.resetTextInputErrorsOnChanged(mailInput, messageInputLayout, subjectInput);
    }

    public void sendMessage(View v) {

        // Old errors are cleared first, so after validation only the fields that fail this attempt
        // show an error.
        mailInput.setError(null);
        messageInputLayout.setError(null);
        subjectInput.setError(null);

        if (checkFields()) {

            SeeykoViewUtils.fadeView(progressOverlay, View.VISIBLE, 1.f, 250);
            // Disabling the pressed button prevents a second submission while the task is pending;
            // every path that reports a failure enables it again.
            v.setEnabled(false);
            SettingsHelper.sendMessage(mailInput.getEditText().getText().toString(), subjectInput.getEditText().getText().toString(),
                    messageInputLayout.getEditText().getText().toString())
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (task.isSuccessful()) {
                                Log.e("=>", "success");
                                Toast.makeText(ContactUsActivity.this, getResources().getString(R.string.message_send_success), Toast.LENGTH_SHORT).show();
                                ContactUsActivity.this.finish();
                                overridePendingTransition(0, android.R.anim.fade_out);
                            } else {
                                Log.e("=>", "not success : " + task.getException());
                                Toast.makeText(ContactUsActivity.this, getResources().getString(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
                                SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0.f, 250);
                                v.setEnabled(true);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed task triggers both this listener and the complete listener
                            // above, so on failure the superclass handler and the error toast both
                            // run.
                            ContactUsActivity.super.onFailure(e);
                            v.setEnabled(true);
                        }
                    });

        }
    }

    /**
     * Every check runs even after an earlier one fails, so all invalid fields get an error at
     * once. Subject and message need at least two characters: "a" fails and "ok" passes.
     */
    private boolean checkFields() {
        boolean fieldState = true;

        if (!StringUtils.isMailAdressValid(mailInput.getEditText().getText().toString())) {
            mailInput.setError(getResources().getString(R.string.error_mail_invalid));
            fieldState = false;
        }
        if (subjectInput.getEditText().getText().length() <= 1) {
            subjectInput.setError(getResources().getString(R.string.error_edit_text));
            fieldState = false;
        }
        if (messageInputLayout.getEditText().getText().length() <= 1) {
            messageInputLayout.setError(getResources().getString(R.string.error_edit_text));
            fieldState = false;
        }

        return fieldState;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the reverse slide only when the activity is finishing, not when it is merely
        // paused behind another screen.
        if (isFinishing())
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
