/*
 * Checks SessionModel rules the session screens rely on: fullSession fills every setter and calls
 * updateData, and each test starts from that copy. Its tests cover a toMap then set key by key
 * copy, the key set getEditableDataMap sends, when isComplete is true, and how the participation
 * map, the invited map and the creator decide userIsParticipating and userIsInvited.
 */
package com.cynorel.rmp.models.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.user.UserModel;
import com.google.firebase.firestore.GeoPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/** Rules of SessionModel that the session jobs rest on. */
public class SessionModelTest extends AppTestCase {

    private static UserModel user(String id, String name) {
        // withId and withName return a supertype, hence the cast back to UserModel.
        return (UserModel) new UserModel().withId(id).withName(name);
    }

    private static SessionModel fullSession() {
        SessionModel session = new SessionModel();
        session.setUid("abc");
        session.setReferencePath("sessions_GLOBAL/abc");
        session.setCreator(user("1", "Alex"));
        session.setDescription("Bowl jam");
        session.setOnlyFriends(true);
        session.setSportInSession("bmx");
        // A fixed instant ahead of the clock, so the session counts as upcoming in the
        // completeness test.
        session.setSessionDate(new Date(2_000_000_000_000L));
        session.setSkatepark((PostListingModel) new PostListingModel().withListingType("spot").withId("101").withName("Harbour Bowl"));
        session.setUsersInvited(new HashMap<>(Collections.singletonMap("2", user("2", "Lea"))));
        session.setL(new GeoPoint(43.25, 5.37));
        session.setG("spey61");
        // updateData must run last: it puts the creator, "1", into the participation map, which
        // the later tests expect.
        session.updateData();
        return session;
    }

    /** The creation screen copies a session key by key (toMap, then set): nothing may get lost. */
    @Test
    public void aSessionSurvivesItsMapRoundTrip() {
        SessionModel session = fullSession();
        SessionModel copy = new SessionModel();
        for (Map.Entry<String, Object> entry : session.toMap().entrySet()) {
            // set returns false for a key it does not handle; the key is the assertion message, so
            // a failure names the lost key.
            assertTrue(entry.getKey(), copy.set(entry.getKey(), entry.getValue()));
        }
        assertEquals(session.toMap(), copy.toMap());
        assertEquals("sessions_GLOBAL/abc", copy.getReferencePath());
        assertTrue(copy.isOnlyFriends());
    }

    /** An edit must leave who takes part, the spot and its place as stored. */
    @Test
    public void anEditSendsOnlyTheEditableFields() {
        Map<String, Object> edit = fullSession().getEditableDataMap();
        // uid, referencePath, the skatepark and its l and g place, and the participation map are
        // all left out.
        assertEquals(new HashSet<>(Arrays.asList("description", "onlyFriends", "sessionDate", "sportInSession",
                "usersInvited", "updated", "creator")), edit.keySet());
        // The edit map carries updated as the Boolean true.
        assertEquals(true, edit.get("updated"));
    }

    /** The lists hide a complete session: full while ahead, or past for more than three weeks. */
    @Test
    public void aSessionIsCompleteWhenFullAheadOrLongPast() {
        SessionModel session = fullSession();
        // The maximum is 2, the creator plus one invited user, and only the creator takes part, so
        // the session is not full.
        assertFalse(session.isComplete());
        session.getUsersParticipation().put("2", true);
        // User "2" joining makes 2 of 2 participants, so the session is full and complete.
        assertTrue(session.isComplete());
        session.getUsersParticipation().put("2", false);
        // 30 days back is past the three-week limit, so it is complete even with one participant.
        session.setSessionDate(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        assertTrue(session.isComplete());
    }

    /** updateData makes the creator a participant; the lists decide on participation and invitations. */
    @Test
    public void participationAndInvitationFollowTheMaps() {
        SessionModel session = fullSession();
        UserModel alex = user("1", "Alex");
        UserModel lea = user("2", "Lea");
        UserModel sam = user("3", "Sam");
        assertEquals(Collections.singletonMap("1", true), session.getUsersParticipation());
        assertTrue(session.isCreator(alex) && session.userIsParticipating(alex));
        assertFalse(session.userIsParticipating(lea));
        assertTrue(session.userIsInvited(lea));
        // A user neither invited nor the creator, and a null user, both give false instead of
        // throwing.
        assertFalse(session.userIsInvited(sam) || session.userIsInvited(null) || session.userIsParticipating(null));
        // 2 is the one invited user plus the creator.
        assertEquals(2, session.getNumberOfUserMax());

        session.getUsersParticipation().put("2", false);
        assertFalse(session.userIsParticipating(lea));
        // With no participation map, the creator still counts as participating and the invited
        // user does not.
        session.setUsersParticipation(null);
        assertTrue(session.userIsParticipating(alex));
        assertFalse(session.userIsParticipating(lea));
    }
}
