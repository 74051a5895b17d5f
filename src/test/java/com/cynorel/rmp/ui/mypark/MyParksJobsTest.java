/*
 * Checks the my parks tab end to end. Bookmarks are first created through the raw API with the
 * same account the test later signs in with. The main screen is then opened on that tab, and the
 * favorite, seen and tosee lists are read through the child fragments of the my parks page. Signed
 * out, a list offers a log-in button that starts the auth screen. Once signed in, the lists fill
 * from the bookmarks and the tab titles carry their counts. The second test removes a park through
 * the long-press sheet and checks both the list and the server.
 */
package com.cynorel.rmp.ui.mypark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;

/** Jobs of the my parks tab (JOBS.md J28-J29). */
public class MyParksJobsTest extends AppTestCase {

    @Test
    public void j28MyBookmarkedParks() {
        bookmark("favorite", "101", "105");
        bookmark("seen", "102");
        MainActivity main = openMyParks();
        // Before sign-in the favorite list shows a log-in button, and its click must start
        // RmpAuthActivity, read from the shadow's next started activity.
        View logIn = list(main, "favorite").getView().findViewById(R.id.logged_in_btn);
        assertTrue(logIn.isShown());
        logIn.performClick();
        assertEquals(RmpAuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The sign-in happens while the screen is already open, so the lists must refresh by
        // themselves; the waits below poll for that.
        signIn("lea@example.com", "Skate2021");
        TabLayout tabs = main.findViewById(R.id.myparks_tabLayout);
        // The tab counts match the bookmarks made above: two favorites, one seen, none to see.
        waitFor("the three lists", () -> "Favorites (2)".equals(String.valueOf(tabs.getTabAt(0).getText()))
                && "Seen (1)".equals(String.valueOf(tabs.getTabAt(1).getText()))
                && "To see (0)".equals(String.valueOf(tabs.getTabAt(2).getText())));
        RecyclerView favorites = rows(main, "favorite");
        waitFor("the favorite rows", () -> favorites.getChildCount() == 2);
        // The rows must come in this order: Harbour Bowl first, then Board Room.
        assertEquals("Harbour Bowl", ((TextView) favorites.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals("Board Room", ((TextView) favorites.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        assertEquals(1, rows(main, "seen").getAdapter().getItemCount());
        // An empty list shows its default text instead of rows.
        assertTrue(list(main, "tosee").getView().findViewById(R.id.default_text).isShown());
    }

    @Test
    public void j29ManageABookmarkedParkFromItsLongPress() {
        // The token is kept to ask the server for the list at the end.
        String token = bookmark("favorite", "101", "105");
        signIn("lea@example.com", "Skate2021");
        MainActivity main = openMyParks();
        RecyclerView favorites = rows(main, "favorite");
        waitFor("the favorite rows", () -> favorites.getChildCount() == 2);

        // A long press on the first row opens the bottom sheet; the wait covers both the fragment
        // being added and its dialog being created.
        favorites.getChildAt(0).performLongClick();
        waitFor("the sheet", () -> sheet(main) != null && sheet(main).getDialog() != null);
        MyParksBottomSheet sheet = sheet(main);
        assertEquals("Harbour Bowl", ((TextView) sheet.getDialog().findViewById(R.id.bottom_sheet_title)).getText().toString());
        // The sheet's action button takes the park out of the favorite list.
        sheet.getDialog().findViewById(R.id.bottom_sheet_action_btn).performClick();

        TabLayout tabs = main.findViewById(R.id.myparks_tabLayout);
        waitFor("the park to leave the list", () -> favorites.getChildCount() == 1
                && "Favorites (1)".equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals("Board Room", ((TextView) favorites.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        // The server's favorites, read back as JSON text, must hold only "105" once the removal
        // has been sent.
        waitFor("the server's list", () -> "[\"105\"]".equals(
                api("GET", "bookmarks?rmp_auth_token=" + token + "&type=favorite", null).toString()));
    }

    /** Bookmarks listings for lea on the server, as the bookmark dialog does; returns the token used. */
    private static String bookmark(String type, String... ids) {
        // Logs in with a form-encoded body, with the @ escaped as %40, and reads the token from
        // user.rmp_auth_token in the answer.
        String token = api("POST", "login", "network=ridemypark&email=lea%40example.com&password=Skate2021")
                .getAsJsonObject().getAsJsonObject("user").get("rmp_auth_token").getAsString();
        // Sends one POST per listing id, all with the same token and type.
        for (String id : ids) api("POST", "bookmarks", "rmp_auth_token=" + token + "&listing_id=" + id + "&type=" + type);
        return token;
    }

    private static MainActivity openMyParks() {
        // The my parks page sits on tab index 1 of the main screen.
        return mainScreenOnTab(1);
    }

    /** The tab of this list, which the my parks page holds. */
    private static ParkListFragment list(MainActivity main, String name) {
        // The lists are child fragments of MyParkFragment and are told apart by their listName
        // argument.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof MyParkFragment)) continue;
            for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
                if (fragment instanceof ParkListFragment && name.equals(fragment.requireArguments().getString("listName"))) {
                    return (ParkListFragment) fragment;
                }
            }
        }
        // Returns null when no list matches yet, so the callers above would then fail with a
        // NullPointerException.
        return null;
    }

    private static RecyclerView rows(MainActivity main, String name) {
        return list(main, name).getView().findViewById(R.id.myparks_recyclerView);
    }

    private static MyParksBottomSheet sheet(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Returns null while the sheet is not shown, which the wait in j29 polls for.
            if (fragment instanceof MyParksBottomSheet) return (MyParksBottomSheet) fragment;
        }
        return null;
    }
}
