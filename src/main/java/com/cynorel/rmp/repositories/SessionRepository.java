/*
 * Stores sessions as documents in one Firestore collection and queries them by the user-id-keyed
 * maps usersInSession and usersInvited, whose entries carry an "id" field. createSession writes a
 * new document, then registers the skatepark's location with GeoFirestore, then completes a future
 * with a one-entry map from document path to either the saved model or the failure. The
 * participation methods change one user's entries in those maps and return null instead of a Task
 * when the session has no id or the user is its creator. getShareableIntent builds a localized
 * share text and appends a short dynamic link, or a long link when shortening fails.
 */
package com.cynorel.rmp.repositories;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.session.SessionModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.utils.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

import org.imperiumlabs.geofirestore.GeoFirestore;
import org.imperiumlabs.geofirestore.core.GeoHash;

public class SessionRepository {


    /**
     * Every static method here reaches sessions through getCollection, so changing this name moves
     * all reads and writes together.
     */
    private static final String COLLECTION_NAME = "sessions_GLOBAL";
    private final Application application;

    public SessionRepository(Application application) {
        super();
        this.application = application;
    }

    public static CollectionReference getCollection() {
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }


    public static Task<Void> deleteSession(SessionModel session) {
        return getCollection().document(session.getUid()).delete();
    }


    /**
     * Matches documents whose usersInSession map has an entry keyed by the user id whose nested
     * "id" equals that same id, so the key and the stored id must agree for a session to be found.
     */
    public static Query getSessionForUser(UserModel user) {
        return getCollection()
                .whereEqualTo(FieldPath.of("usersInSession", user.getId(), "id"), user.getId());
    }

    /**
     * Expects a full document path such as "sessions_GLOBAL/<uid>", like the referencePath set in
     * createSession, not a bare uid.
     */
    public static DocumentReference getSession(String sessionRef) {
        return FirebaseFirestore.getInstance().document(sessionRef);
    }

    public static Query getSessionWhereUserInvited(String userId) {
        return getCollection()
                .whereEqualTo(FieldPath.of("usersInvited", userId, "id"), userId);
    }


    /**
     * Returns null, not a Task, when the session is null, has no uid, or belongs to this user as
     * creator, so callers must null-check; getCreator() must be non-null here. The three fields go
     * in a single update call, so the participation flag, the stored user and "updated" are
     * written together.
     */
    public static Task<Void> participatingToSession(SessionModel session, UserModel user) {

        if (session != null && session.getUid() != null && !session.getUid().isEmpty() && !session.getCreator().getId().equals(user.getId())) {
            return getCollection()
                    .document(session.getUid())
                    .update(FieldPath.of("usersParticipation", String.valueOf(user.getId())), true,
                            FieldPath.of("usersInSession", String.valueOf(user.getId())), user,
                            "updated", true
                    );

        }
        return null;

    }

    /**
     * Mirrors participatingToSession, but FieldValue.delete() removes the user's usersInSession
     * entry, so getSessionForUser stops matching this session while the usersParticipation key
     * stays with false.
     */
    public static Task<Void> notParticipatingToSession(SessionModel session, UserModel user) {

        if (session != null && session.getUid() != null && !session.getUid().isEmpty() && !session.getCreator().getId().equals(user.getId())) {
            return getCollection()
                    .document(session.getUid())
                    .update(FieldPath.of("usersParticipation", String.valueOf(user.getId())), false,
                            FieldPath.of("usersInSession", String.valueOf(user.getId())), FieldValue.delete());
        }
        return null;

    }

    public static CompletableFuture<Intent> getShareableIntent(Context context, String reference, SessionModel session, UserModel invitedUser) {
        CompletableFuture<Intent> future = new CompletableFuture<>();
        // A one-element array lets the lambdas below store the link while the variable itself
        // stays effectively final.
        Uri[] shortLink = {null};

        String sessionUri = "/session/" + reference;
        String sessionTitle = context.getString(R.string.session) + " " + context.getString(R.string.at) + " " + session.getSkatepark().getName();
        // Uses the first gallery image, or null when the gallery is empty.
        String sessionImage = session.getSkatepark().getGallery().size() > 0 ? session.getSkatepark().getGallery().get(0) : null;

        Intent share = new Intent(Intent.ACTION_SEND);
        String mainMessage = "";
        // Looks up a string resource named after the lowercased sport; only the branch without an
        // invited user uses it.
        int sportTranslation = SeeykoUtils.getIdentifier(session.getSportInSession().toLowerCase(), "string", context);
        // With an invited user the text starts with that user's name and uses the raw sport value;
        // without one it starts with a space and the translated sport name.
        if (invitedUser != null) {
            mainMessage += invitedUser.getNameLowerCase();
            mainMessage += " " + context.getResources().getString(R.string.session_notification_title_invitation) + " " + session.getSportInSession();
        } else {
            mainMessage += " " + context.getResources().getString(R.string.share_session_without_user_prefix) + " " + context.getString(sportTranslation);
        }

        // Both branches end the same way, giving for example "<name> <invitation text> <sport> at
        // <park> on <date>".
        mainMessage += " " + context.getString(R.string.at).toLowerCase() + " " +
                session.getSkatepark().getName().trim() + " " + context.getString(R.string.on).toLowerCase() + " " + session.getSessionDateAsString(context);
        String message = mainMessage;

        share.setType("text/plain");
        Task<ShortDynamicLink> shortLinkTask = AppUtils.createshortDynamicLink(sessionUri, sessionTitle, "", sessionImage);
        // On failure both listeners run; a CompletableFuture keeps only the first value it is
        // completed with and ignores later complete calls.
        shortLinkTask.addOnCompleteListener(shortTask -> {
            onShareableIntentTaskComplete(shortLink, share, message, future, context, sessionUri, sessionTitle, "", sessionImage, shortTask);
        }).addOnFailureListener(e -> {

            String resultLong = AppUtils.createLongDynamicLink(sessionUri, sessionTitle, "", sessionImage).getUri().toString();
            share.putExtra(Intent.EXTRA_TEXT, message + " : " + resultLong);

            future.complete(Intent.createChooser(share, context.getResources().getString(R.string.share_with)));


        });
        // toCompletableFuture returns this same future.
        return future.toCompletableFuture();


    }

    /**
     * Completes future with the share chooser: the text with the short link, or with the long
     * link when shortening failed. SessionRepositoryCompletionListener calls it with its task too.
     */
    public static void onShareableIntentTaskComplete(Uri[] shortLink, Intent share, String message, CompletableFuture<Intent> future, Context context,
                                                     String sessionUri, String sessionTitle, String description, String sessionImage, Task<ShortDynamicLink> shortTask) {
        // A successful task can still carry a null result, so both are checked before reading the
        // short link.
        if (shortTask.isSuccessful() && shortTask.getResult() != null) {
            shortLink[0] = shortTask.getResult().getShortLink();

            share.putExtra(Intent.EXTRA_TEXT, message + " : " + shortLink[0]);


            future.complete(Intent.createChooser(share, context.getResources().getString(R.string.share_with)));

        } else {
            share.putExtra(Intent.EXTRA_TEXT, message + " : " + AppUtils.createLongDynamicLink(sessionUri, sessionTitle, description, sessionImage).getUri());

            future.complete(Intent.createChooser(share, context.getResources().getString(R.string.share_with)));

        }
    }

    /**
     * Every key of usersInSession starts with participation false, the creation date is the
     * current time, and the location comes from the skatepark.
     */
    public static CompletableFuture<Map<String, Object>> createSession(String sessionName, UserModel user, LinkedHashMap<String, UserModel> usersInSession,
                                                                       Date sessionDate, String sport, PostListingModel skatepark,
                                                                       HashMap<String, UserModel> usersInvited) {

        HashMap<String, Boolean> usersParticipation = new HashMap<>();
        for (Map.Entry<String, UserModel> userModel : usersInSession.entrySet()) {
            usersParticipation.put(userModel.getKey(), false);
        }


        Date createdDate = Timestamp.now().toDate();

        SessionModel sessionModel = new SessionModel(
                sessionName,
                user,
                usersInSession,
                usersParticipation,
                createdDate, sessionDate,
                sport,
                skatepark.getId(),
                skatepark.getGpsPoint(),
                usersInvited);
        return createSession(sessionModel);
    }

    /**
     * Lets the caller supply the participation map and GPS point; notifiedDate fills the slot the
     * other overload fills with the current time.
     */
    public static CompletableFuture<Map<String, Object>> createSession(String sessionName, UserModel user, LinkedHashMap<String, UserModel> usersInSession,
                                                                       HashMap<String, Boolean> usersParticipation, Date notifiedDate,
                                                                       Date sessionDate, String sport, PostListingModel skatepark,
                                                                       GeoPoint gpsPoint, HashMap<String, UserModel> usersInvited) {


        SessionModel sessionModel = new SessionModel(
                sessionName,
                user,
                usersInSession,
                usersParticipation,
                notifiedDate, sessionDate,
                sport,
                skatepark.getId(),
                gpsPoint,
                usersInvited);
        return createSession(sessionModel);
    }

    /**
     * All overloads end here; the future always completes normally and never exceptionally.
     */
    public static CompletableFuture<Map<String, Object>> createSession(SessionModel sessionModel) {
        sessionModel.updateData();

        CompletableFuture<Map<String, Object>> future = new CompletableFuture<>();
        CollectionReference collectionReference = getCollection();
        // document() creates the id locally without a network call, so the uid and path can be put
        // on the model before toMap and are stored inside the document itself.
        DocumentReference sessionRef = collectionReference.document();

        sessionModel.setUid(sessionRef.getId());
        sessionModel.setReferencePath(sessionRef.getPath());


        sessionRef
                .set(sessionModel.toMap())
                .addOnSuccessListener(ref -> {

                    // The location is registered only after the document exists; it uses the
                    // skatepark's GPS point, not the gpsPoint argument of the second overload.
                    GeoFirestore geoFirestore = new GeoFirestore(collectionReference);
                    geoFirestore.setLocation(sessionRef.getId(), sessionModel.getSkatepark().getGpsPoint(), e -> {

                        // Sets on the local model the same geohash and point computed from the
                        // skatepark's coordinates, so the returned model carries the location
                        // fields.
                        sessionModel.setG(new GeoHash(sessionModel.getSkatepark().getGpsPoint().getLatitude(), sessionModel.getSkatepark().getGpsPoint().getLongitude()).getGeoHashString());
                        sessionModel.setL(sessionModel.getSkatepark().getGpsPoint());

                        HashMap<String, Object> mapResult = new HashMap<>();
                        mapResult.put(sessionRef.getPath(), sessionModel);
                        future.complete(mapResult);
                    });


                }).addOnFailureListener(new OnFailureListener() {
            // On a write failure the map value is the Exception instead of a SessionModel, so
            // callers must check the value's type.
            @Override
            public void onFailure(@NonNull Exception e) {
                HashMap<String, Object> mapResult = new HashMap<>();
                mapResult.put(sessionRef.getPath(), e);
                future.complete(mapResult);
            }
        });
        return future.toCompletableFuture();
    }

    /**
     * Writes only the fields from getEditableDataMap; a Firestore update fails when the document
     * does not exist.
     */
    public static Task<Void> updateSession(SessionModel session) {
        return getCollection().document(session.getUid())
                .update(session.getEditableDataMap());
    }


}
