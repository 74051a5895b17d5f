/*
 * Models a session, a meetup at a skatepark stored as a Firestore document, with its creator,
 * invited users, users in the session and a per-user participation flag, all keyed by the user id
 * as a string. The point l and geohash g place the session for geographic queries; the snapshot
 * constructor rebuilds the object with toObject and then reads l on its own, falling back to the
 * skatepark's point. toMap gives the full document, getEditableDataMap the fields an edit
 * rewrites, and set applies one field by key. updateData must run after the creator is set, since
 * it seeds the users and participation maps from it.
 */
package com.cynorel.rmp.models.session;

import android.content.Context;
import android.text.format.DateUtils;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.constant.RmpConstant;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.utils.FirestoreObject;
import com.cynorel.rmp.utils.Log;
import com.github.davidmoten.grumpy.core.Position;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ServerTimestamp;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.imperiumlabs.geofirestore.core.GeoHash;

public class SessionModel extends FirestoreObject implements Serializable {

    /**
     * Users asked to join, keyed by id string; getNumberOfUserInvited counts them to cap an
     * onlyFriends session.
     */
    private Map<String, UserModel> usersInvited;
    private UserModel creator;
    private String description = "";
    private Map<String, UserModel> usersInSession;
    /**
     * True for each user id that has joined; updateData marks every user in the session and the
     * creator.
     */
    private Map<String, Boolean> usersParticipation;
    private String sportInSession;

    private String skateparkId;
    /**
     * Geohash of the point l, computed with GeoHash by the full constructor and
     * getExampleInstance; setL leaves it unchanged.
     */
    private String g;
    /**
     * Marked transient, so Java serialization of the session skips the point.
     */
    private transient GeoPoint l;
    private boolean onlyFriends;
    private boolean updated;

    private String referencePath;

    @Expose
    @SerializedName("skatepark")
    private PostListingModel skatepark;

    @ServerTimestamp
    private Date dateCreated;
    @ServerTimestamp
    private Date sessionDate;


    public SessionModel(String description, UserModel creator, Map<String, UserModel> usersInSession, Map<String, Boolean> usersParticipation, Date dateCreated, Date sessionDate, String sportInSession, String skateparkId, GeoPoint lastKnowLocation, Map<String, UserModel> usersInvited) {
        this.creator = creator;
        this.description = description;
        this.usersInSession = usersInSession;
        this.usersInvited = usersInvited;
        this.usersParticipation = usersParticipation;
        this.dateCreated = dateCreated;
        this.sessionDate = sessionDate;
        this.sportInSession = sportInSession;
        this.skateparkId = skateparkId;
        // the point and the geohash computed from it, as getExampleInstance sets them
        this.l = lastKnowLocation;
        // A null location gives a null geohash rather than throwing.
        this.g = lastKnowLocation != null ? new GeoHash(lastKnowLocation.getLatitude(), lastKnowLocation.getLongitude()).getGeoHashString() : null;
        // A new session starts as not edited; getEditableDataMap writes true when it is changed.
        this.updated = false;

    }

    public SessionModel(DocumentSnapshot snap) {

        // toObject maps the stored fields in one pass; they are then copied from this temporary
        // object because a constructor cannot replace itself.
        SessionModel session = snap.toObject(SessionModel.class);

        // The uid and path come from the document's id and reference, not from stored fields.
        this.setUid(snap.getId());
        this.setReferencePath(snap.getReference().getPath());
        GeoPoint l = snap.getGeoPoint("l");
        // A session without its own point takes the skatepark's gpsPoint, read through the dotted
        // field path.
        if (l == null) {
            l = snap.getGeoPoint("skatepark.gpsPoint");
        }
        this.setL(l);
        this.setG(session.getG());
        this.setOnlyFriends(session.isOnlyFriends());
        this.setDateCreated(session.getDateCreated());
        this.setSessionDate(session.getSessionDate());
        this.setDescription(session.getDescription());
        this.setSkatepark(session.getSkatepark());
        this.setSkateparkId(session.getSkateparkId());
        this.setCreator(session.getCreator());
        this.setSportInSession(session.getSportInSession());

        this.setUsersParticipation(session.getUsersParticipation());
        this.setUsersInSession(session.getUsersInSession());
        this.setUsersInvited(session.getUsersInvited());

        this.setUpdated(session.isUpdated());

    }

    public SessionModel(DocumentSnapshot snap, GeoPoint clLocation) {

        // Copies the document first, then replaces l with the given point; g keeps its stored
        // value.
        this(snap);
        this.setL(clLocation);
    }

    public SessionModel() {
        //needed for firestore/gson
    }

    /**
     * Fills this object with sample data and returns it rather than a new object; the creator must
     * be set before updateData, which seeds the user maps from it and resets dateCreated to now.
     */
    @Exclude
    public SessionModel getExampleInstance() {

        this.setCreator(new UserModel().getExampleInstance());
        this.setSkateparkId("1");
        this.setSkatepark(new PostListingModel().getExempleInstance());
        this.setL(RmpConstant.DEFAULT_GPS_POINT);
        GeoHash geoHash = new GeoHash(l.getLatitude(), l.getLongitude());
        this.setG(geoHash.getGeoHashString());

        Calendar c = Calendar.getInstance();
        // Session date three days after the current time.
        c.add(Calendar.DATE, 3);
        this.setSessionDate(new Date(c.getTimeInMillis()));

        Calendar c2 = Calendar.getInstance();
        this.setDateCreated(new Date(c2.getTimeInMillis()));
        this.setSportInSession("skateboard");

        this.setDescription("Description...");

        this.updateData();

        return this;
    }

    /**
     * Builds the full document in insertion order; updated is always written false, so a full
     * write marks the session as unedited, while g and l carry the location.
     */
    @Override
    public Map<String, Object> toMap() {

        Map<String, Object> docData = new LinkedHashMap<>();

        docData.put("uid", this.getUid());
        docData.put("referencePath", this.getReferencePath());
        docData.put("description", this.getDescription());
        docData.put("onlyFriends", this.isOnlyFriends());
        docData.put("dateCreated", this.getDateCreated());
        docData.put("sessionDate", this.getSessionDate());

        docData.put("sportInSession", this.getSportInSession());

        docData.put("creator", this.getCreator());
        docData.put("usersInSession", this.getUsersInSession());
        docData.put("usersInvited", this.getUsersInvited());
        docData.put("usersParticipation", this.getUsersParticipation());

        docData.put("skateparkId", this.getSkateparkId());
        docData.put("skatepark", this.getSkatepark());

        docData.put("updated", false);


        docData.put("g", this.getG());
        docData.put("l", this.getL());

        return docData;
    }

    /**
     * Only the fields an edit rewrites, with updated forced to true so readers can tell the
     * session was edited; uid, location and participation are left out.
     */
    public Map<String, Object> getEditableDataMap() {

        Map<String, Object> docData = new LinkedHashMap<>();


        docData.put("description", this.getDescription());
        docData.put("onlyFriends", this.isOnlyFriends());
        docData.put("sessionDate", this.getSessionDate());

        docData.put("sportInSession", this.getSportInSession());
        docData.put("usersInvited", this.getUsersInvited());
        docData.put("updated", true);

        docData.put("creator", this.getCreator());

        return docData;
    }


    /**
     * Applies one field by the same keys toMap uses, casting data to the field's type, so a value
     * of another type throws ClassCastException; unknown keys go to the parent's set, whose result
     * is returned, and handled keys return true.
     */
    @Override
    public boolean set(String key, Object data) {
        switch (key) {
            case "description":
                this.setDescription((String) data);
                break;
            case "onlyFriends":
                // Casting to boolean unboxes, so a null value throws.
                this.setOnlyFriends((boolean) data);
                break;
            case "dateCreated":
                this.setDateCreated((Date) data);
                break;
            case "sessionDate":
                this.setSessionDate((Date) data);
                break;
            case "sportInSession":
                this.setSportInSession((String) data);
                break;
            case "creator":
                this.setCreator((UserModel) data);
                break;
            case "usersInSession":
                this.setUsersInSession(((Map<String, UserModel>) data));
                break;
            case "usersInvited":
                this.setUsersInvited(((Map<String, UserModel>) data));
                break;
            case "usersParticipation":
                this.setUsersParticipation(((Map<String, Boolean>) data));
                break;
            case "skateparkId":
                this.setSkateparkId((String) data);
                break;
            case "skatepark":
                this.setSkatepark((PostListingModel) data);
                break;
            case "updated":
                this.setUpdated((Boolean) data);
                break;
            case "g":
                this.setG((String) data);
                break;
            case "l":
                this.setL((GeoPoint) data);
                break;
            case "referencePath":
                this.setReferencePath((String) data);
                break;
            default:
                return super.set(key, data);
        }
        return true;
    }

    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public ArrayList<String> getObligatoryFieldsKey() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SessionModel) {
            SessionModel oS = (SessionModel) o;
            // Sessions are equal when their uid fields are equal; this side's uid must be
            // non-null.
            return this.uid.equals(oS.uid);
        }
        return super.equals(o);
    }

    /**
     * Fills defaults before a write: the creator becomes the only user in session when that map is
     * null or empty, missing maps become empty, the sport defaults to skateboard, every user in
     * the session is marked participating and dateCreated is set to now; the creator must be
     * non-null.
     */
    public void updateData() {
        if (this.usersInSession == null || this.usersInSession.isEmpty()) {
            this.usersInSession = new HashMap<>();
            // Keyed by the creator's id as a string, the same key form userIsParticipating and
            // userIsInvited look up.
            usersInSession.put(String.valueOf(this.getCreator().getId()), this.creator);
        }

        if (this.usersParticipation == null) {
            usersParticipation = new HashMap<>();
        }

        if (this.sportInSession == null) {
            this.sportInSession = "skateboard";
        }

        if (this.usersInvited == null) {
            this.usersInvited = new HashMap<>();
        }

        // By this point usersInSession holds at least one user, so at least one flag is set.
        for (Map.Entry<String, UserModel> n : this.getUsersInSession().entrySet()) {
            usersParticipation.put(n.getKey(), true);
        }
        usersParticipation.put(String.valueOf(this.creator.getId()), true);

        // dateCreated is reset on every call, so calling updateData again moves it to the time of
        // the latest call.
        Timestamp ts = Timestamp.now();
        this.setDateCreated(ts.toDate());

    }

    public String getReferencePath() {
        return referencePath;
    }

    public boolean isUpdated() {
        return updated;
    }

    /**
     * A null map reads as a new empty map that is not stored, so changes to the returned map do
     * not reach the session; use setUsersInvited instead.
     */
    public Map<String, UserModel> getUsersInvited() {
        if (this.usersInvited == null) {
            return new HashMap<>();
        }
        return usersInvited;
    }

    public void setUsersInvited(Map<String, UserModel> usersInvited) {
        this.usersInvited = usersInvited;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public UserModel getCreator() {
        return creator;
    }

    public Date getSessionDate() {
        return sessionDate;
    }

    public void setCreator(UserModel creator) {
        this.creator = creator;
    }

    /**
     * Same rule as getUsersInvited: a null map yields an unstored empty map.
     */
    public Map<String, UserModel> getUsersInSession() {

        if (this.usersInSession == null) {
            return new HashMap<>();
        }

        return usersInSession;
    }

    public void setUsersInSession(Map<String, UserModel> usersInSession) {
        this.usersInSession = usersInSession;
    }

    public Map<String, Boolean> getUsersParticipation() {
        return usersParticipation;
    }

    public String getSportInSession() {
        if (sportInSession == null) {
            return "";
        }
        return sportInSession;
    }

    public String getG() {
        return g;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Counts only entries whose flag is true; example: {a:true, b:false, c:true} gives 2. The map
     * must be non-null.
     */
    public int getNumberOfUserParticipating() {
        int nb = 0;
        for (Map.Entry<String, Boolean> n : this.usersParticipation.entrySet()) {
            if (n.getValue()) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * Formats sessionDate as the day in dd/MM/yyyy, then the localized "at" text, then the time in
     * HH:mm, with a space on each side of that text; both formats use the device's default locale
     * and time zone.
     */
    @Exclude
    public String getSessionDateAsString(Context context) {

        Log.e("DateFormat", "dd/MM/yyyy " + context.getString(R.string.at) + " HH:mm");
        SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yyyy ");
        SimpleDateFormat formatterHours = new SimpleDateFormat(" HH:mm");
        String date = formatterDate.format(this.sessionDate);
        date += context.getString(R.string.at) + formatterHours.format(this.sessionDate);
        return date;
    }

    public String getSkateparkId() {
        return skateparkId;
    }

    public void setSkateparkId(String skateparkId) {
        this.skateparkId = skateparkId;
    }

    /**
     * An onlyFriends session holds the invited users plus the creator, so 3 invited gives 4; any
     * other session holds at most 50.
     */
    public int getNumberOfUserMax() {
        if (this.isOnlyFriends()) {
            return getNumberOfUserInvited();
        } else {
            return 50;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns the users in the session whose flag is true; each of their ids needs an entry in
     * usersParticipation, as updateData gives the users present when it runs, because unboxing a
     * missing flag throws.
     */
    public ArrayList<UserModel> getUserModelParticipating() {

        ArrayList<UserModel> usersParticipating = new ArrayList<>();
        for (Map.Entry<String, UserModel> n : this.getUsersInSession().entrySet()) {
            if (this.usersParticipation.get(n.getKey())) {
                usersParticipating.add(n.getValue());
            }
        }

        return usersParticipating;
    }

    public void setReferencePath(String referencePath) {
        this.referencePath = referencePath;
    }

    public PostListingModel getSkatepark() {
        return skatepark;
    }

    public void setUsersParticipation(Map<String, Boolean> usersParticipation) {
        this.usersParticipation = usersParticipation;
    }

    public void setSportInSession(String sportInSession) {
        this.sportInSession = sportInSession;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setG(String g) {
        this.g = g;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setL(GeoPoint l) {
        this.l = l;
    }

    public void setSkatepark(PostListingModel skatepark) {

        this.skatepark = skatepark;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setSessionDate(Date sessionDate) {
        this.sessionDate = sessionDate;
    }

    public int getNumberOfUserInvited() {
        if (this.usersInvited != null) {
            return this.usersInvited.size() + 1;//the creator is counted in addition to the invited users
        }
        return 1;//there is at least one user in the session
    }

    public boolean isOnlyFriends() {
        return this.onlyFriends;
    }

    public void setOnlyFriends(boolean onlyFriends) {
        this.onlyFriends = onlyFriends;
    }

    public GeoPoint getL() {
        return l;
    }

    /**
     * A null user is never participating; with a participation map the user's flag decides, a
     * missing entry counting as false, and with no map only the creator counts.
     */
    public boolean userIsParticipating(UserModel user) {
        boolean isParticipating = user != null;//if current user is logged
        if (isParticipating) {
            if (this.getUsersParticipation() != null) {
                isParticipating = this.getUsersParticipation().get(String.valueOf(user.getId())) != null && this.getUsersParticipation().get(String.valueOf(user.getId()));
            } else {
                isParticipating = this.getCreator() != null && this.getCreator().getId().equals(user.getId());
            }
        }
        return isParticipating;
    }

    /**
     * Invited only when the entry stored under the user's id carries that same id.
     */
    public boolean userIsInvited(UserModel user) {
        return user != null &&
                this.getUsersInvited() != null &&
                this.getUsersInvited().get(String.valueOf(user.getId())) != null &&
                this.getUsersInvited().get(String.valueOf(user.getId())).getId().equals(user.getId());
    }

    /**
     * Complete, so no longer offered to join: past for more than 21 days, or still ahead and full.
     */
    public boolean isComplete() {
        // Example: a session held 22 days ago is old and complete whatever its size; one held
        // yesterday is neither old nor ahead, so it is not complete even when full; one tomorrow
        // is complete once participants reach the cap from getNumberOfUserMax.
        Timestamp timestampNow = Timestamp.now();
        boolean isAfterNow = this.sessionDate.after(timestampNow.toDate());
        // Compares whole seconds: the session date's milliseconds are divided by 1000 to match the
        // Timestamp seconds.
        boolean isOld = timestampNow.getSeconds() - this.sessionDate.getTime() / 1000 > 21 * RmpConstant.DAY_IN_SECONDS;//days available
        boolean isFull = this.getNumberOfUserParticipating() >= this.getNumberOfUserMax();
        return isOld || (isAfterNow && isFull);
    }

    public boolean isCreator(UserModel user) {
        return user != null &&
                this.getCreator() != null &&
                this.getCreator().getId().equals(user.getId());
    }

    /**
     * Splits the time until sessionDate into whole days, then hours and minutes within the last
     * day; example: 26 h 5 min gives days 1 and the short days text, 2 h 5 min gives 2 hours and
     * 05 minutes, and 40 min or any time already past falls to the less-than-an-hour text because
     * hours is then below 1.
     */
    @Exclude
    public String getTimeRemaining(Context ctx) {
        long diff = getSessionDate().getTime() - Timestamp.now().toDate().getTime();
        long diffSeconds = diff / 1000;
        long res = diff % DateUtils.DAY_IN_MILLIS;//we have res in milliseconds
        // Integer division drops partial minutes, so 5 min 59 s gives 5.
        long minutes = Math.round((res % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);

        long hours = (long) (Math.floor(res / DateUtils.HOUR_IN_MILLIS));
        long days = (long) (Math.floor(diff / DateUtils.DAY_IN_MILLIS));

        if (days >= 1) {
            return String.format(ctx.getString(R.string.nb_days_short), days);
        } else if (hours >= 1) {
            // Minutes below 10 get a leading zero, so 2 h 5 min shows 05.
            if (minutes < 10) {
                return String.format(ctx.getString(R.string.nb_hours_minute), hours, "0" + minutes);
            } else {
                return String.format(ctx.getString(R.string.nb_hours_minute), hours, String.valueOf(minutes));
            }
        } else {
            return "< " + ctx.getString(R.string.less_than_an_hour);
        }
    }

    /**
     * Uses the GPSTracker singleton's location; without a fix or a session point the distance is
     * shown as unknown, and the kilometre distance is cut to a whole number, so 3.7 gives 3 km.
     */
    @Exclude
    public String getDistanceToUser(Context ctx) {
        if (GPSTracker.getInstance(ctx).hasLocation() && this.getL() != null) {
            Position positionPark = new Position(this.getL().getLatitude(), this.getL().getLongitude());
            Position positionUser = new Position(GPSTracker.getInstance(ctx).getLatitude(), GPSTracker.getInstance(ctx).getLongitude());
            int distkm = (int) positionPark.getDistanceToKm(positionUser);
            return distkm + " km";
        } else {
            return "? km";
        }
    }
}
