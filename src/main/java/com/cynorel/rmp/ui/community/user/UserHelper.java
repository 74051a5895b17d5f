/*
 * Gives access to the Firestore users collection: document references by uid for reading, and a
 * write that merges a UserModel into the document named by its id.
 */
package com.cynorel.rmp.ui.community.user;

import com.cynorel.rmp.models.user.UserModel;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

public class UserHelper {

    private static final String COLLECTION_NAME = "users";

    //Get Users collection reference
    public static CollectionReference getUsersCollection(){
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }

    //Get user document reference from firestore
    public static DocumentReference getUser(String uid){
        return UserHelper.getUsersCollection().document(uid);
    }

    /**
     * Merging keeps stored fields that the model lacks; the returned write task is not observed
     * here.
     */
    public static void setUser(UserModel userModel) {
        UserHelper.getUsersCollection().document(userModel.getId()).set(userModel, SetOptions.merge());
    }
}
