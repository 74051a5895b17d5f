/*
 * Tests that a tapped link, resolved through the app's own intent filters, reaches MainActivity
 * and that MainActivity then starts the screen the link's path names. screenOpenedBy builds a
 * browsable VIEW intent, checks that MainActivity takes it, launches MainActivity with it and
 * stores that activity in opener. nextScreen then runs the main looper's pending work and pops
 * started intents, skipping the first-run introduction. j19 reads opener after screenOpenedBy has
 * set it, to check what lies beneath the opened screen.
 */
package com.cynorel.rmp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.chat.ChatActivity;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.tomandrieu.utilities.PagingViewPager;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of shared links (JOBS.md J19). */
public class SharedLinkJobsTest extends AppTestCase {

    @Test
    public void j19OpenASharedLink() {
        // the link a share of Harbour Bowl sends, tapped in another app
        Uri shared = AppUtils.createshortDynamicLink("/spot/harbour-bowl", "Spot : Harbour Bowl", "", null)
                .getResult().getShortLink();
        // getResult() is read at once, so the short-link task must already be complete when
        // createshortDynamicLink returns, or Task.getResult throws.
        Intent details = screenOpenedBy(shared);
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        PostDetailsActivity screen = Robolectric.buildActivity(PostDetailsActivity.class, details).setup().get();
        // opener still holds the MainActivity that screenOpenedBy launched, so the check after
        // this looks at the screen the details sit on.
        waitUntil("Harbour Bowl is shown", () -> "Harbour Bowl".equals(screen.getTitle().toString()));
        // Back from the listing shows the app's map under it
        assertTrue(opener.findViewById(R.id.activity_main_menu_layout).isShown());
    }

    @Test
    public void eachLinkPathOpensItsScreen() {
        // The last path segment becomes EXTRA_TITLE: "/events/summer-jam" gives "summer-jam", and
        // a shop path goes the same way.
        Intent event = screenOpenedBy(longLink("/events/summer-jam"));
        assertEquals(PostDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("summer-jam", event.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("board-room", screenOpenedBy(longLink("/shops/board-room")).getStringExtra(Intent.EXTRA_TITLE));

        // A session path keeps both segments after "/session/", so the extra is
        // "sessions_GLOBAL/s1", not just "s1".
        Intent session = screenOpenedBy(longLink("/session/sessions_GLOBAL/s1"));
        assertEquals(CreateSessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("sessions_GLOBAL/s1", session.getStringExtra("extra_session_uid"));

        Intent chat = screenOpenedBy(longLink("/chats/1_2"));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1_2", chat.getStringExtra("extra_chat_id"));

        // "/news" names no screen of its own, so MainActivity itself is what starts.
        assertEquals(MainActivity.class.getName(), screenOpenedBy(longLink("/news")).getComponent().getClassName());

        // a plain web link is no dynamic link: only listing links open a screen
        Intent plain = screenOpenedBy(Uri.parse("https://www.app.example/spot/riverside-ledges"));
        // The plain web URL is routed by its path like a dynamic link's target.
        assertEquals(PostDetailsActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("riverside-ledges", plain.getStringExtra(Intent.EXTRA_TITLE));
        // null here means nextScreen found no started intent besides the introduction.
        assertNull(screenOpenedBy(Uri.parse("https://www.app.example/add-listing")));
    }

    @Test
    public void noLinkLeavesTheAppOnItsMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without any link, page 0 of the pager must stay current.
        tapThroughGuidedTours(main);
        assertNull(nextScreen(main));
        assertEquals(0, ((PagingViewPager) main.findViewById(R.id.activity_main_view_pager)).getCurrentItem());
    }

    private static Uri longLink(String path) {
        // Title "title", an empty string and null are fixed values; the routing checks above look
        // only at the path.
        return AppUtils.createLongDynamicLink(path, "title", "", null).getUri();
    }

    /**
     * Overwritten by each screenOpenedBy call, so it always holds the most recent launch.
     */
    private Activity opener;

    /** Opens the link as Android does (the activity of the app whose filter takes it); the screen it starts. */
    private Intent screenOpenedBy(Uri link) {
        // setPackage keeps resolution inside this app, and CATEGORY_BROWSABLE matches what a
        // browser adds, so only filters that accept browsable links can match.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        // Fails when no filter of MainActivity takes the link; the resolved name is then used to
        // make the intent explicit.
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        view.setClassName(app, handler.activityInfo.name);
        opener = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        return nextScreen(opener);
    }

    /** The next screen the activity started, past the first-run introduction; null if none. */
    private static Intent nextScreen(Activity activity) {
        // Idling the main looper runs work MainActivity posted during setup, so a deferred
        // startActivity is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes each intent it returns, so the loop drops every
        // introduction entry; it assumes each started intent names a component.
        while (next != null && next.getComponent().getClassName().equals(RmpIntroduction.class.getName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
