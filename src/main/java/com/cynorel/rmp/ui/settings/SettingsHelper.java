/*
 * Sends user-written messages and bug reports to Firestore. Each static method wraps its arguments
 * in a model object and adds that model's map as a new document with a generated id in its
 * collection. It returns the pending Task so the caller can react to success or failure.
 */
package com.cynorel.rmp.ui.settings;

import com.cynorel.rmp.models.BugReport;
import com.cynorel.rmp.models.FirestoreBaseMessage;
import com.cynorel.rmp.utils.Log;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class SettingsHelper {

    public static Task<DocumentReference> sendMessage(String from, String subject, String message) {
        FirestoreBaseMessage messageToSend = new FirestoreBaseMessage(from, subject, message);
        return FirebaseFirestore.getInstance()
                .collection("contact_us_message")
                .add(messageToSend.toMap());
    }

    public static Task<DocumentReference> sendBugReport(String from, String subject, String message, String currentPage) {
        BugReport bugReport = new BugReport(from, subject, message, currentPage);
        Log.e("=>", bugReport.toMap() + " ");
        return FirebaseFirestore.getInstance()
                .collection("bug_report")
                .add(bugReport.toMap());
    }
}
