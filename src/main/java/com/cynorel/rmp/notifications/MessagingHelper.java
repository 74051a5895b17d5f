/*
 * Adds one to the nbOfAdds field of the news/adds document in Firestore and returns the update
 * task. FieldValue.increment is applied on the server, so concurrent calls do not overwrite each
 * other's counts.
 */
package com.cynorel.rmp.notifications;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

public class MessagingHelper {

    public static Task<Void> addUpdates(String typeOfDocument) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference lastUpdate = db.collection("news").document("adds");
        return lastUpdate.update("nbOfAdds", FieldValue.increment(1L));
    }

}
