package com.cynorel.rmp.ui.report;

import com.cynorel.rmp.models.user.UserModel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public class ReportsHelper {

    private static final String COLLECTION_NAME = "reports";

    public static CollectionReference getCollection() {
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }

    public static Task<QuerySnapshot> getReports() {
        return getCollection().get();
    }

    public static Task<DocumentSnapshot> getReport(String idReport) {
        // idReport is a document ID within the reports collection; a missing document still
        // completes with a snapshot whose exists() is false.
        return getCollection().document(idReport).get();
    }

    public static Task<DocumentReference> createReport(Object object, UserModel user) {
        Report report = new Report(object, user);
        return getCollection().add(report);
    }

    public static Task<DocumentReference> createReport(Object object, UserModel user, String causeOfReport) {
        Report report = new Report(object, user, causeOfReport);
        return getCollection().add(report);
    }
}
