/*
 * Drives the account screens end to end under Robolectric and checks the shared sign-in state
 * after each step. Each test builds the auth, main or profile activity, types into its forms or
 * fakes the Google and Facebook sign-in results, and then waits for the asynchronous answer. The
 * state is read back through LoggedUser.getInstance(app) and RideMyParkSignIn.getLatestToken(app),
 * so every check must come after a wait that lets sign-in or sign-out finish. submit fills and
 * sends the mail and password form of a login or register page. page finds a pager page's view by
 * its fragment class, so fields are looked up inside the right page.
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RideMyParkSignIn;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.community.auth.RmpForgetPasswordFragment;
import com.cynorel.rmp.ui.community.auth.RmpLoginFragment;
import com.cynorel.rmp.ui.community.auth.RmpRegisterFragment;
import com.cynorel.rmp.ui.community.user.UserActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.password.PasswordCheck;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the account (JOBS.md J41-J46). */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void j41LogInWithEmail() {
        // The auth button shows while nobody is signed in; after the sign-in below, the same
        // screen must hide it and show the profile button instead.
        MainActivity main = communityTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_to_auth_btn).getVisibility());
        main.findViewById(R.id.go_to_auth_btn).performClick();
        // The click only records the started intent, because Robolectric does not launch it, so
        // the auth activity is built from that intent by hand.
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Fields are looked up inside the login page's view because the register and
        // forgot-password pages in the same pager reuse ids such as mail_input_layout.
        View login = page(auth, RmpLoginFragment.class);
        TextInputLayout mail = login.findViewById(R.id.mail_input_layout);
        TextInputLayout password = login.findViewById(R.id.password_input_layout);

        // Three attempts run in this order: a wrong password sets the error on the password field,
        // an unknown address sets it on the mail field, and the right pair signs in. Right after
        // each click the error is still null, because the server answers asynchronously, so each
        // check needs its wait.
        submit(login, "lea@example.com", "Wrong2021");
        waitUntil("the wrong password is shown", () -> password.getError() != null);
        assertEquals(auth.getString(R.string.error_password_invalid), password.getError().toString());

        submit(login, "nobody@example.com", "Skate2021");
        waitUntil("the unknown email is shown", () -> mail.getError() != null);
        assertEquals(auth.getString(R.string.error_no_user_for_email), mail.getError().toString());

        submit(login, "lea@example.com", "Skate2021");
        waitUntil("Lea is signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        assertEquals("2", LoggedUser.getInstance(app).getUser().getId());
        // The latest token saved by RideMyParkSignIn must equal the signed-in user's own auth
        // token; j46 checks that sign-out clears it again.
        assertEquals(LoggedUser.getInstance(app).getUser().getRmpAuthToken(), RideMyParkSignIn.getLatestToken(app));
        assertTrue(auth.isFinishing());
        // main is the activity built before the sign-in; once its guided tours are tapped through,
        // its header must show the profile button and hide the auth button.
        tapThroughGuidedTours(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_to_profile_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.go_to_auth_btn).getVisibility());
    }

    @Test
    public void j42LogInWithGoogle() {
        // Built without an intent because the Google and Facebook buttons sit on the auth activity
        // itself.
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        auth.findViewById(R.id.google_login_btn).performClick();
        // The Google button starts sign-in for a result; its action and the server client id extra
        // are checked before a result is faked back.
        ShadowActivity.IntentForResult signIn = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(auth.getString(R.string.default_web_client_id), signIn.intent.getStringExtra("serverClientId"));

        // the sign-in service's part: it answers with the signed-in account
        shadowOf(auth).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-42").putExtra(GoogleSignIn.EXTRA_EMAIL, "rider@gmail.example")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-42"));
        waitUntil("the Google user is signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        // the server made the account from network=google and the token
        assertTrue(LoggedUser.getInstance(app).getUser().getEmail().startsWith("google-"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void j43LogInWithFacebook() {
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        auth.findViewById(R.id.facebook_login_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // Only the public_profile permission may be asked for.
        assertEquals(Arrays.asList("public_profile"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        // The faked result carries an access token and a user id; the account made from them gets
        // an email that starts with facebook-.
        shadowOf(auth).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-token-43").putExtra(LoginManager.EXTRA_USER_ID, "fb-43"));
        waitUntil("the Facebook user is signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        assertTrue(LoggedUser.getInstance(app).getUser().getEmail().startsWith("facebook-"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void j44Register() {
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        // go_next_btn on the login page moves the pager to page 1, the register page;
        // forget_password_btn in j45 moves it to page 2.
        page(auth, RmpLoginFragment.class).findViewById(R.id.go_next_btn).performClick();
        assertEquals(1, ((ViewPager) auth.findViewById(R.id.auth_pager)).getCurrentItem());
        View register = page(auth, RmpRegisterFragment.class);
        TextInputLayout mail = register.findViewById(R.id.mail_input_layout);
        TextInputLayout password = register.findViewById(R.id.password_input_layout);

        // A three-letter password fails the MIN_LENGTH check right away, so no wait is needed. The
        // next submit, with a valid password, clears that error, and only then does the server
        // report that the address is taken.
        submit(register, "kim@example.com", "kim");
        assertTrue(password.getError().toString().contains(PasswordCheck.Requirement.MIN_LENGTH.toString()));
        submit(register, "lea@example.com", "Kickflip2021");
        assertEquals(null, password.getError());
        waitUntil("the address in use is shown", () -> mail.getError() != null);
        assertEquals(auth.getString(R.string.error_mail_already_use), mail.getError().toString());
        // A registration that failed must leave nobody signed in.
        assertFalse(LoggedUser.getInstance(app).userIsLoggedIn());

        submit(register, "kim@example.com", "Kickflip2021");
        waitUntil("Kim is registered and signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        assertEquals("kim@example.com", LoggedUser.getInstance(app).getUser().getEmail());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void j45ResetPassword() {
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        page(auth, RmpLoginFragment.class).findViewById(R.id.forget_password_btn).performClick();
        assertEquals(2, ((ViewPager) auth.findViewById(R.id.auth_pager)).getCurrentItem());
        View forgot = page(auth, RmpForgetPasswordFragment.class);
        TextInputLayout mail = forgot.findViewById(R.id.mail_input_layout);

        ((EditText) forgot.findViewById(R.id.mail_edit_text)).setText("nobody@example.com");
        forgot.findViewById(R.id.complete_form_btn).performClick();
        // Moves the main looper's clock on by 2 s so delayed posts from the click run before the
        // wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the unknown email is shown", () -> mail.getError() != null);
        assertEquals(auth.getString(R.string.error_no_user_for_email), mail.getError().toString());

        ((EditText) forgot.findViewById(R.id.mail_edit_text)).setText("lea@example.com");
        forgot.findViewById(R.id.complete_form_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A successful request is confirmed by a toast, not by a field error.
        waitUntil("the reset mail is confirmed", () -> ShadowToast.getLatestToast() != null);
        assertEquals(auth.getString(R.string.send_mail_for_reset_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingRightAfterAskingForTheResetMailDoesNotCrash() {
        // Keeps the controller so the activity can be torn down while the reset request is still
        // pending.
        ActivityController<RmpAuthActivity> controller = Robolectric.buildActivity(RmpAuthActivity.class).setup();
        page(controller.get(), RmpLoginFragment.class).findViewById(R.id.forget_password_btn).performClick();
        View forgot = page(controller.get(), RmpForgetPasswordFragment.class);
        ((EditText) forgot.findViewById(R.id.mail_edit_text)).setText("lea@example.com");
        forgot.findViewById(R.id.complete_form_btn).performClick();
        // The activity is destroyed before the looper runs, so the pending answer arrives after
        // the screen is gone; the test passes when idling throws nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void j46SignOut() {
        RmpAuthActivity auth = Robolectric.buildActivity(RmpAuthActivity.class).setup().get();
        auth.findViewById(R.id.google_login_btn).performClick();
        // Signs in through the same faked Google flow as j42, so there is a session to end.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-46").putExtra(GoogleSignIn.EXTRA_EMAIL, "rider@gmail.example")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-46"));
        waitUntil("the Google user is signed in", () -> LoggedUser.getInstance(app).userIsLoggedIn());
        MainActivity main = communityTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_to_profile_btn).getVisibility());
        main.findViewById(R.id.go_to_profile_btn).performClick();
        UserActivity profile = Robolectric.buildActivity(UserActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Sign-out asks for confirmation, and the dialog's positive button confirms it.
        shadowOf(profile).clickMenuItem(R.id.sign_out_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted sign-out work so the checks below see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoggedUser.getInstance(app).userIsLoggedIn());
        // Signing out clears both the user held in memory and the saved token, and closes the
        // profile screen.
        assertNull(RideMyParkSignIn.getLatestToken(app));
        assertTrue(profile.isFinishing());
        tapThroughGuidedTours(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_to_auth_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.go_to_profile_btn).getVisibility());

        // the next start: nobody is signed in again
        LoggedUser.newInstance(app);
        // newInstance replaces the singleton held in memory; the 2 s idle gives any restore a
        // chance to run before the check that still nobody is signed in.
        MainActivity next = communityTab();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(LoggedUser.getInstance(app).userIsLoggedIn());
        assertEquals(View.VISIBLE, next.findViewById(R.id.go_to_auth_btn).getVisibility());
    }

    /**
     * The login and register pages share these ids, so one helper serves both; the caller waits
     * for the answer.
     */
    private static void submit(View form, String mail, String password) {
        ((EditText) form.findViewById(R.id.mail_edit_text)).setText(mail);
        ((EditText) form.findViewById(R.id.password_edit_text)).setText(password);
        form.findViewById(R.id.complete_form_btn).performClick();
    }

    /** The view of the auth pager's page of this type. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment in the activity's fragment manager that is an
        // instance of type, subclasses included, and fails the test when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
