/*
 * Drives the account screens, the profile editor and the friend controls through Robolectric, and
 * parses one server answer with the app's Gson. Each rule is checked through what the views, the
 * logged-in user or the parsed model show afterwards. Activities are built and set up directly.
 * Small helpers fill fields, click buttons and read back errors, visible controls or dialog texts.
 * Tests that edit a profile or change friendships call signIn first, and each asynchronous result
 * is awaited through waitUntil with a condition to poll.
 */
package com.cynorel.rmp.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.UserDataRepository;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.community.auth.RmpLoginFragment;
import com.cynorel.rmp.ui.community.auth.RmpRegisterFragment;
import com.cynorel.rmp.ui.community.friend.FriendsHelper;
import com.cynorel.rmp.ui.community.user.EditUserActivity;
import com.cynorel.rmp.ui.community.user.UserActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.password.PasswordCheck;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules the account and community jobs rest on: form checks, the profile's changed fields, friend states, users read from the API. */
public class CommunityRulesTest extends AppTestCase {

    @Test
    public void loginFormChecksItsFieldsBeforeSending() {
        // setup() runs the activity through create, start and resume, so the fragments' views
        // exist before page looks them up.
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        // page fails the test with an AssertionError if the activity holds no login fragment.
        View login = page(auth, RmpLoginFragment.class);
        TextInputLayout mail = login.findViewById(R.id.mail_input_layout);
        TextInputLayout password = login.findViewById(R.id.password_input_layout);

        // the password is checked first: the mail is not looked at while it is missing
        submit(login, "", "");
        assertEquals(auth.getString(R.string.error_password_needed), password.getError().toString());
        assertNull(mail.getError());
        // Once a password is given, the empty mail gets its own error.
        submit(login, "", "Skate2021");
        assertEquals(auth.getString(R.string.error_mail_needed), mail.getError().toString());
        // A mail with no dot after the @ part is refused as invalid rather than missing.
        submit(login, "lea@example", "Skate2021");
        assertEquals(auth.getString(R.string.error_mail_invalid), mail.getError().toString());
        // After each refused submit the send button is still enabled, which the test takes as
        // proof that no request went out, and no user is logged in.
        assertTrue("nothing was sent", login.findViewById(R.id.complete_form_btn).isEnabled());
        assertFalse(LoggedUser.getInstance(app).userIsLoggedIn());
    }

    @Test
    public void registerFormRefusesSpacesAndWeakPasswords() {
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        View register = page(auth, RmpRegisterFragment.class);
        EditText password = register.findViewById(R.id.password_edit_text);
        TextInputLayout passwordLayout = register.findViewById(R.id.password_input_layout);

        // Typed one character at a time, the space is dropped as it arrives, so the field never
        // holds it.
        for (char c : "Kick flip".toCharArray()) password.append(String.valueOf(c));
        assertEquals("Kickflip", password.getText().toString());
        password.setText("Kick flip"); // pasted: only the space goes
        assertEquals("Kickflip", password.getText().toString());
        // The error lists the requirements still missing: "Kickflip" has an uppercase letter but
        // no digit, so DIGIT appears and UPPERCASE does not.
        String missing = passwordLayout.getError().toString();
        assertTrue(missing.contains(PasswordCheck.Requirement.DIGIT.toString()));
        assertFalse(missing.contains(PasswordCheck.Requirement.UPPERCASE.toString()));

        ((EditText) register.findViewById(R.id.mail_edit_text)).setText("kim@example.com");
        // With a valid mail but a weak password the click must not send, so the button stays
        // enabled.
        register.findViewById(R.id.complete_form_btn).performClick();
        assertTrue("nothing was sent", register.findViewById(R.id.complete_form_btn).isEnabled());
        // Appending "1" gives "Kickflip1", which meets every requirement and clears the error; the
        // next click registers and logs in, which is awaited.
        password.append("1");
        assertNull(passwordLayout.getError());
        register.findViewById(R.id.complete_form_btn).performClick();
        waitUntil("Kim is registered", () -> LoggedUser.getInstance(app).userIsLoggedIn());
    }

    @Test
    public void editProfileWithoutChangesClosesAtOnce() {
        // signIn returns the user it logged in; the editor below is opened on that user.
        signIn("alex@example.com", "Admin2021");
        EditUserActivity untouched = editProfile();
        // Validating with nothing changed finishes the editor with RESULT_CANCELED, so the caller
        // gets no update.
        shadowOf(untouched).clickMenuItem(R.id.validate);
        assertTrue(untouched.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());

        EditUserActivity restored = editProfile();
        // Changing the display name and then typing the first value back counts as no change.
        type(restored, R.id.edit_profile_displayname_input_layout, "Alexandre");
        type(restored, R.id.edit_profile_displayname_input_layout, "Alex");
        restored.onBackPressed();
        assertTrue(restored.isFinishing());
        // getLatestDialog stays null, so neither the validate path nor the back path opened a
        // dialog during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void editProfileSendsOnlyTheChangedFields() {
        UserModel alex = signIn("alex@example.com", "Admin2021");
        EditUserActivity edit = editProfile();
        // meanwhile the last name changes on the server; the screen still shows the old one
        HashMap<String, Object> elsewhere = new HashMap<>();
        elsewhere.put("last_name", "Martin-Roux");
        // The change goes straight through the repository with the same token, bypassing the open
        // editor.
        MutableLiveData<UserModel> updated = new UserDataRepository(app).updateUser(elsewhere, alex.getRmpAuthToken());
        // updateUser returns LiveData that is filled when the answer arrives; a non-null value
        // means the new last name is stored.
        waitUntil("the last name changed elsewhere", () -> updated.getValue() != null);

        type(edit, R.id.edit_profile_catchphrase_input_layout, "Old school");
        // Validating asks for confirmation first; the positive button confirms it.
        shadowOf(edit).clickMenuItem(R.id.validate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the change is saved", edit::isFinishing);
        // The texts of the last dialog shown are gathered by walking its decor view tree, and one
        // of them must be the saving message.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(edit.getString(R.string.saving_change)));
        assertEquals("Old school", LoggedUser.getInstance(app).getUser().getDescription());
        // The last name set elsewhere survives: had the editor sent every field, the stale name
        // still on screen would have overwritten it.
        assertEquals("Martin-Roux", LoggedUser.getInstance(app).getUser().getLast_name());
    }

    @Test
    public void editProfileSendsSocialLinksAsParallelLists() {
        signIn("alex@example.com", "Admin2021");
        EditUserActivity edit = editProfile();
        // Two of the four networks get a link; Instagram and Twitter are left empty.
        type(edit, R.id.edit_profile_facebook_url, "https://facebook.example/alex");
        type(edit, R.id.edit_profile_youtube_url, "https://youtube.example/alex");
        shadowOf(edit).clickMenuItem(R.id.validate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the links are saved", edit::isFinishing);

        UserModel alex = LoggedUser.getInstance(app).getUser();
        assertEquals("https://facebook.example/alex", alex.getFacebook().getUrl());
        assertEquals("https://youtube.example/alex", alex.getYoutube().getUrl());
        // Networks left untouched read back as an empty url, not null.
        assertEquals("", alex.getInstagram().getUrl());
        assertEquals("", alex.getTwitter().getUrl());
        // The Facebook url also reads back through the separate getFacebook_link accessor.
        assertEquals("https://facebook.example/alex", alex.getFacebook_link());
    }

    @Test
    public void friendStatesShowOneControlEach() {
        signIn("lea@example.com", "Skate2021");
        // The profile of uid "1" is opened while signed in as the other user. Each FriendsHelper
        // call below changes the friendship between ids "1" and "2", and the open screen must
        // follow it without being rebuilt.
        UserActivity alex = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra(Intent.EXTRA_UID, "1")).setup().get();
        // controls lists every friend control shown, so equality with a one-element list also
        // proves the other three are hidden.
        waitUntil("no friendship: add friend", () -> controls(alex).equals(Arrays.asList("add")));
        FriendsHelper.sendFriendRequest("2", "Alex", "1", null, null);
        waitUntil("\"1\": waiting", () -> controls(alex).equals(Arrays.asList("waiting")));
        // The first request is deleted before the reversed one, so the next state comes from the
        // new request alone.
        FriendsHelper.deleteFriend("2", "1");
        FriendsHelper.sendFriendRequest("1", "Lea", "2", null, null);
        waitUntil("\"2\": accept or refuse", () -> controls(alex).equals(Arrays.asList("answer")));
        // Accepting the pending request turns the answer controls into the single friends control.
        FriendsHelper.acceptFriendRequest("2", "1", null);
        waitUntil("\"0\": friends", () -> controls(alex).equals(Arrays.asList("friends")));
    }

    @Test
    public void privateAccountOpensOnlyForFriends() {
        // The same intent for the private account of uid "3" is reused for three viewers: signed
        // out, signed in as a stranger, and signed in as a friend.
        Intent sam = new Intent(app, UserActivity.class).putExtra(Intent.EXTRA_UID, "3");
        UserActivity signedOut = Robolectric.buildActivity(UserActivity.class, sam).setup().get();
        waitUntil("closed for a signed-out rider", signedOut::isFinishing);
        // The signed-out viewer is told why the screen closed through the account_is_private
        // toast.
        assertEquals(app.getString(R.string.account_is_private), ShadowToast.getTextOfLatestToast());

        signIn("lea@example.com", "Skate2021");
        UserActivity stranger = Robolectric.buildActivity(UserActivity.class, sam).setup().get();
        waitUntil("closed for a rider who is not a friend", stranger::isFinishing);

        // A request between ids "3" and "2" and its acceptance make the two friends before the
        // profile is opened again.
        FriendsHelper.sendFriendRequest("3", "Lea", "2", null, null);
        FriendsHelper.acceptFriendRequest("2", "3", null);
        UserActivity friend = Robolectric.buildActivity(UserActivity.class, sam).setup().get();
        waitUntil("open for a friend", () -> controls(friend).equals(Arrays.asList("friends")));
        // The friend's screen stays open, unlike the two before.
        assertFalse(friend.isFinishing());
    }

    @Test
    public void gsonReadsAUserAsTheServerSendsIt() {
        // The user object uses the server's key names and sends several numbers as strings,
        // including an empty date of birth.
        String answer = "{\"status\":\"success\",\"code\":200,\"user\":{\"ID\":7,\"name\":\"Kim\",\"email\":\"kim@example.com\","
                + "\"rmp_auth_token\":\"t0k\",\"profile_picture\":\"https://cdn.example/kim.jpg\",\"gender\":\"3\",\"date_of_birth\":\"\","
                + "\"wax_points\":\"15\",\"private_account\":true,\"sports_practiced\":[\"bmx\",\"scooter\"],"
                + "\"social_links\":[{\"network\":\"Instagram\",\"url\":\"@kim\"}],\"rmp_equipment_pictures\":[]}}";
        AuthStatus status = AppUtils.getGson().fromJson(answer, AuthStatus.class);
        assertTrue(status.isSuccessful());
        UserModel kim = status.getUser();
        // The numeric ID reads back as the string "7", while the strings "3" and "15" become ints.
        assertEquals("7", kim.getId());
        assertEquals("https://cdn.example/kim.jpg", kim.getPictureUrl());
        assertEquals(3, kim.getGender());
        // An empty date_of_birth reads as 0, and the age is 0 as well.
        assertEquals(0, kim.getDateOfBirth());
        assertEquals(0, kim.getAge());
        assertEquals(15, kim.getWaxPoints());
        assertTrue(kim.isPrivate_account());
        assertEquals(Arrays.asList("bmx", "scooter"), kim.getSportsPraticed());
        // Social links arrive as a list of network and url pairs; Instagram is found by its
        // network name, and a network absent from the list gives an empty url.
        assertEquals("@kim", kim.getInstagram().getUrl());
        assertEquals("", kim.getFacebook().getUrl());
        // A field absent from the answer reads back as an empty string, not null.
        assertEquals("", kim.getFirst_name());
    }

    // ---- helpers ----

    private EditUserActivity editProfile() {
        // The logged-in user is cast to Parcelable so that putExtra picks the Parcelable overload.
        return Robolectric.buildActivity(EditUserActivity.class, new Intent(app, EditUserActivity.class)
                .putExtra(Intent.EXTRA_USER, (Parcelable) LoggedUser.getInstance(app).getUser())).setup().get();
    }

    /** The friend controls the profile shows. */
    private static List<String> controls(UserActivity profile) {
        List<String> shown = new ArrayList<>();
        // isShown is true only when the view and all of its ancestors are visible, so a control
        // inside a hidden layout counts as hidden.
        if (profile.findViewById(R.id.send_friend_request_btn).isShown()) shown.add("add");
        if (profile.findViewById(R.id.wait_for_response_btn).isShown()) shown.add("waiting");
        if (profile.findViewById(R.id.friend_requested_layout).isShown()) shown.add("answer");
        if (profile.findViewById(R.id.friends_button).isShown()) shown.add("friends");
        return shown;
    }

    /**
     * Collects the text of every TextView in the tree, depth first and in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Each child's texts are appended in turn, so the result keeps on-screen order within
            // each group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Sets the text of the EditText inside the given TextInputLayout, replacing whatever was
     * there.
     */
    private static void type(Activity activity, int inputLayoutId, String text) {
        ((TextInputLayout) activity.findViewById(inputLayoutId)).getEditText().setText(text);
    }

    /**
     * Both fields are overwritten before the click, so earlier text never carries over; the login
     * and register forms share these ids.
     */
    private static void submit(View form, String mail, String password) {
        ((EditText) form.findViewById(R.id.mail_edit_text)).setText(mail);
        ((EditText) form.findViewById(R.id.password_edit_text)).setText(password);
        // The click runs the form's own checks, as a tap would.
        form.findViewById(R.id.complete_form_btn).performClick();
    }

    private static View page(RmpAuthActivity activity, Class<?> type) {
        // Takes the first fragment of the given class, throwing AssertionError when there is none,
        // and returns its root view.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().orElseThrow(AssertionError::new).getView();
    }
}
