/*
 * Shows a dialog-styled screen where the signed-in user types why they report an object and sends
 * the report to Firestore. onCreate reads the reported object from the intent, the menu's send
 * item triggers validation, and a valid cause goes with the LoggedUser user to
 * ReportsHelper.createReport. While the write runs, the send item shows a spinner; success closes
 * the screen, failure shows a message and restores the item.
 */
package com.cynorel.rmp.ui.report;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;

public class ReportActivity extends AppCompatActivity {

    private TextInputEditText mReportCause;
    private TextInputLayout mReportCauseLayout;

    private Object object;

    private MenuItem sendReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_activity);
        Toolbar toolbar = findViewById(R.id.report_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.reporting);

        // Makes the window span the screen width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mReportCause = findViewById(R.id.report_cause_edittext);
        mReportCauseLayout = findViewById(R.id.report_cause_layout);

        // The reported object arrives as a Serializable under the "extra_doc_id" key and is later
        // stored as-is in the report document.
        object = getIntent().getExtras().getSerializable("extra_doc_id");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.report_menu, menu);

        // Kept so sendReport can swap this item's view for a progress bar and back.
        sendReport = menu.findItem(R.id.send_report);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.send_report) {
            sendReport();
        }

        return super.onOptionsItemSelected(item);
    }

    //FIX GRAVITY
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // Sets the window layout to top. Used to avoid the vertical centering of dialogs
            View decorView = getWindow().getDecorView();
            // The decor view's layout params are the window's own params, so changing gravity here
            // moves the whole window.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
            params.gravity = Gravity.TOP;

            getWindowManager().updateViewLayout(decorView, params);
        } catch (Exception e) {
            // A failure here only leaves the window at its default position; it is recorded in
            // Crashlytics instead of stopping the screen.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Every exit through finish, including the one after a successful send, uses no enter
        // animation and slides this screen out to the right.
        overridePendingTransition(0,
                R.anim.slide_out_right);
    }

    private boolean checkReport() {
        boolean verif = true;

        // Only empty text is rejected; a cause of just spaces passes. The error is set on the
        // layout so it shows under the field.
        if (mReportCause.getText().toString().isEmpty()) {
            mReportCauseLayout.setError(getString(R.string.error_report_cause_empty));
            verif = false;
        }

        return verif;
    }

    private void sendReport() {
        // The spinner appears before validation, so every path below resets the action view to
        // null to bring the send button back.
        sendReport.setActionView(new ProgressBar(this));

        if (checkReport()) {

            ReportsHelper.createReport(object, LoggedUser.getInstance(this).getUser(),
                    mReportCause.getText().toString()).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                @Override
                public void onSuccess(DocumentReference documentReference) {
                    Toast.makeText(ReportActivity.this, R.string.bug_report_send_success, Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(0,
                            R.anim.slide_out_right);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Only Firestore errors get a message: PERMISSION_DENIED asks the user to sign
                    // in, any other code shows a generic request error, and other exception types
                    // show nothing but still restore the send item.
                    if (e instanceof FirebaseFirestoreException) {
                        FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                        Log.e("CODE ", firebaseFirestoreException.getCode() + " : " + firebaseFirestoreException.getCode().value());

                        switch (firebaseFirestoreException.getCode()) {
                            case PERMISSION_DENIED:
                                Toast.makeText(ReportActivity.this, R.string.need_user_connect, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(ReportActivity.this, R.string.error_firebase_request, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    sendReport.setActionView(null);
                }
            });
        } else {
            sendReport.setActionView(null);
        }
    }
}
