/*
 * Robolectric tests drive the settings screen and the screens it opens through taps and typed
 * text, then check the outcome. The outcomes checked are the location switch, the theme restart
 * question, the bug report and contact forms that store documents in Firestore, and the intents
 * for outside pages and information screens. Each test builds a fresh main activity and reaches
 * settings from it. Helpers open a screen by tapping a labelled row, taking the next started
 * intent and building that activity from it, so the tap must come first.
 */
package com.cynorel.rmp.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of Settings and support (JOBS.md J56-J59). */
public class SettingsJobsTest extends AppTestCase {

    @Test
    public void j56SettingsThemeAndLocationSwitch() {
        SettingsActivity settings = openSettings();
        Switch location = settings.findViewById(R.id.location_switch);
        boolean tracking = location.isChecked();
        ((View) viewWithText(settings, R.string.lbl_location_tracking).getParent()).performClick();
        assertEquals(!tracking, location.isChecked());

        chooseTheme(settings, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // dark, restart: yes
        // Idling runs queued main-thread work, so the handling of the accepted restart has
        // happened before the activity is checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // The restart intent is the next activity started by settings; building MainActivity from
        // it shows whether the new theme is applied after the restart.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Masking keeps only the night bits of uiMode, because the field also carries other mode
        // bits such as the device type.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, restarted.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // dark screens with light text
        assertTrue(Color.luminance(themeColor(restarted, android.R.attr.colorBackground)) < 0.2f);
        assertTrue(Color.luminance(themeColor(restarted, android.R.attr.textColorPrimary)) > 0.8f);
    }

    /**
     * Resolves one attribute against the activity's current theme; an unresolved attribute yields
     * 0, whose luminance is 0, so it would pass the background check but fail the text check.
     */
    private static int themeColor(Activity activity, int attr) {
        TypedArray values = activity.obtainStyledAttributes(new int[] {attr});
        int color = values.getColor(0, 0);
        // Recycling must come after getColor, since the array's values cannot be read once it is
        // handed back.
        values.recycle();
        return color;
    }

    @Test
    public void aThemeChangeTheUserDeclinesChangesNothing() {
        SettingsActivity settings = openSettings();
        chooseTheme(settings, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Declining must put the spinner back on the first entry, leave the theme preference
        // unwritten, keep settings open and start nothing.
        assertEquals(0, ((AppCompatSpinner) settings.findViewById(R.id.theme_spinner)).getSelectedItemPosition());
        // A null default shows the theme_pref key was never written to that preference file.
        assertNull(app.getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).getString("theme_pref", null));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void j57ReportABug() {
        // open also asserts that the tap started ReportBugActivity, so a wrong destination fails
        // here.
        ReportBugActivity report = open(ReportBugActivity.class, openSettings(), R.string.action_report_bug);
        type(report, R.id.bug_report_email, "rider@example.com");
        type(report, R.id.bug_report_subject, "UI");
        ((Spinner) report.findViewById(R.id.report_bug_select_page_spinner)).setSelection(2);
        viewWithText(report, R.string.lbl_send).performClick();
        // Only the message was left empty, so only its field shows the empty-field error, and
        // nothing reaches the collection.
        assertEquals(report.getString(R.string.error_edit_text), error(report, R.id.bug_report_message));
        assertTrue(firestoreDocuments("bug_report").isEmpty());

        type(report, R.id.bug_report_message, "The map stays grey");
        viewWithText(report, R.string.lbl_send).performClick();
        DocumentSnapshot stored = firestoreDocuments("bug_report").get(0);
        assertEquals("rider@example.com", stored.getString("from"));
        assertEquals("UI", stored.getString("subject"));
        assertEquals("The map stays grey", stored.getString("message"));
        assertEquals(report.getString(R.string.sessions), stored.getString("currentPage"));
        assertEquals(report.getString(R.string.bug_report_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void theBugReportFormRefusesABadAddressAndAOneLetterSubject() {
        ReportBugActivity report = open(ReportBugActivity.class, openSettings(), R.string.action_report_bug);
        // "rider@" has no domain, so the email gets the invalid-address error, the one-letter
        // subject gets the empty-field error, and the valid message gets none.
        type(report, R.id.bug_report_email, "rider@");
        type(report, R.id.bug_report_subject, "U");
        type(report, R.id.bug_report_message, "The map stays grey");
        viewWithText(report, R.string.lbl_send).performClick();

        assertEquals(report.getString(R.string.error_mail_invalid), error(report, R.id.bug_report_email));
        assertEquals(report.getString(R.string.error_edit_text), error(report, R.id.bug_report_subject));
        assertNull(error(report, R.id.bug_report_message));
        assertTrue(firestoreDocuments("bug_report").isEmpty());
        assertFalse(report.isFinishing());
    }

    @Test
    public void j58ContactUs() {
        SettingsActivity settings = openSettings();
        // Signing in before opening the form lets the test check that the form fills the email
        // field from the signed-in account.
        signIn(settings, "lea@example.com", "Skate2021");
        ContactUsActivity contact = open(ContactUsActivity.class, settings, R.string.contact_us_form);
        assertEquals("lea@example.com", text(contact, R.id.contact_us_email));
        type(contact, R.id.contact_us_subject, "Events");
        type(contact, R.id.contact_us_message, "Can I add my contest?");
        viewWithText(contact, R.string.lbl_send).performClick();

        DocumentSnapshot stored = firestoreDocuments("contact_us_message").get(0);
        assertEquals("lea@example.com", stored.getString("from"));
        assertEquals("Events", stored.getString("subject"));
        assertEquals("Can I add my contest?", stored.getString("message"));
        assertEquals(contact.getString(R.string.message_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isFinishing());
    }

    @Test
    public void theContactFormRefusesEmptyFields() {
        ContactUsActivity contact = open(ContactUsActivity.class, openSettings(), R.string.contact_us_form);
        // With nothing typed, the email field gets the invalid-address error rather than the
        // empty-field error the other two fields get.
        viewWithText(contact, R.string.lbl_send).performClick();

        assertEquals(contact.getString(R.string.error_mail_invalid), error(contact, R.id.contact_us_email));
        assertEquals(contact.getString(R.string.error_edit_text), error(contact, R.id.contact_us_subject));
        assertEquals(contact.getString(R.string.error_edit_text), error(contact, R.id.contact_us_message));
        assertTrue(firestoreDocuments("contact_us_message").isEmpty());
    }

    @Test
    public void j59InformationPages() {
        SettingsActivity settings = openSettings();
        // The privacy and website addresses are compared with fixed strings, the social links with
        // their string resources, and the rate-app link uses the market scheme with the app's
        // package id.
        assertEquals("https://projects.example/Documents/RideMonPark/TermsAndPolicy/RMP_Privacy_Policy.pdf",
                webPage(settings, R.string.lbl_privacy_policy));
        assertEquals("https://www.website.example", webPage(settings, R.string.lbl_website));
        assertEquals(settings.getString(R.string.rmp_facebook_url), webPage(settings, R.string.lbl_facebook));
        assertEquals(settings.getString(R.string.rmp_instagram_url), webPage(settings, R.string.lbl_instagram));
        assertEquals("market://details?id=com.cynorel.rmp", webPage(settings, R.string.lbl_rate_app));

        // Each information screen must show its own text resource in info_text.
        assertEquals(settings.getString(R.string.faq_text), text(open(FAQActivity.class, settings, R.string.lbl_faq), R.id.info_text));
        assertEquals(settings.getString(R.string.contributors_text),
                text(open(ContributorsActivity.class, settings, R.string.lbl_contributors), R.id.info_text));
        assertEquals(settings.getString(R.string.app_more_info_text),
                text(open(AppMoreInfoActivity.class, settings, R.string.lbl_about_app), R.id.info_text));
    }

    private SettingsActivity openSettings() {
        // A new main activity is set up on every call, so no screen state carries over between
        // tests.
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Picks a theme in the spinner and returns the restart question it asks. */
    private static AlertDialog chooseTheme(SettingsActivity settings, int position) {
        ((AppCompatSpinner) settings.findViewById(R.id.theme_spinner)).setSelection(position);
        // Idling lets the spinner's selection handling run so the restart question is already
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, which the cast expects to be the
        // AppCompat restart question.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the settings row with this label and opens the screen it starts. */
    private static <T extends Activity> T open(Class<T> screen, SettingsActivity settings, int label) {
        viewWithText(settings, label).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read once
        // and a later call without a tap returns null.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Class names are compared so a tap that opens another screen fails before that screen is
        // built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the settings row with this label and returns the address of the page it asks to view. */
    private static String webPage(SettingsActivity settings, int label) {
        viewWithText(settings, label).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The row must ask to view a page, not to start a screen; the data string is the page
        // address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Form fields are TextInputLayouts, so the text is set on the EditText they wrap.
     */
    private static void type(Activity screen, int field, String value) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().setText(value);
    }

    private static String error(Activity screen, int field) {
        CharSequence error = ((TextInputLayout) screen.findViewById(field)).getError();
        // A missing error stays null instead of becoming a string, so tests can assert that a
        // field has no error.
        return error == null ? null : error.toString();
    }

    private static String text(Activity screen, int view) {
        View found = screen.findViewById(view);
        // Fields such as the contact email are TextInputLayouts, while info_text is a plain
        // TextView, so both kinds are read here.
        return found instanceof TextInputLayout ? ((TextInputLayout) found).getEditText().getText().toString()
                : ((TextView) found).getText().toString();
    }
}
