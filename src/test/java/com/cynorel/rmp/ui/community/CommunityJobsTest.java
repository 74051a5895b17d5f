/*
 * Runs the community screens end to end under Robolectric. Each test registers extra riders
 * through UserDataRepository or signs in, opens the list, profile, edit, friends or report
 * activity from an intent, and checks what it shows against the Firestore documents read back
 * afterwards. Friendships are set up either directly with FriendsHelper or by tapping profile
 * buttons, and both paths are checked through the friendship documents kept in each direction. The
 * ids "1", "2" and "3" are the seeded riders listed as Alex, Lea and Sam. names and rowNames idle
 * the main looper for 50 ms on each call, so the wait loops that call them also move queued and
 * delayed work forward.
 */
package com.cynorel.rmp.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.user.UserFlexibleItem;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.UserDataRepository;
import com.cynorel.rmp.ui.community.friend.FriendListActivity;
import com.cynorel.rmp.ui.community.friend.FriendsHelper;
import com.cynorel.rmp.ui.community.user.EditUserActivity;
import com.cynorel.rmp.ui.community.user.UserActivity;
import com.cynorel.rmp.ui.community.user.UserHelper;
import com.cynorel.rmp.ui.report.ReportActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yalantis.ucrop.UCropActivity;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the community (JOBS.md J47-J55). */
public class CommunityJobsTest extends AppTestCase {

    @Test
    public void j47BrowseAndSearchTheCommunity() {
        // With 29 new riders on top of the seeded ones, the list spans two pages: the first shows
        // 25 names, and reaching the end loads more, up to 31.
        registerRiders(29);

        MainActivity main = communityTab();
        RecyclerView list = main.findViewById(R.id.user_list_recycler);
        waitUntil("the first page is shown", () -> names(list).size() == 25);
        // Scrolling to the last item is what triggers the load of the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("the next page is shown", () -> names(list).size() == 31);
        assertTrue(names(list).containsAll(Arrays.asList("Alex", "Lea", "rider29")));
        // Sam must not be among the listed names, even after both pages have loaded.
        assertFalse(names(list).contains("Sam"));
        // the last page's spinner leaves after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // the sessions tab has a search field of the same id
        View community = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityHomeFragment).findFirst().get().getView();
        ((EditText) community.findViewById(R.id.toolbar_edittext)).setText("lea");
        // Only one rider matches lea, so the filtered list must shrink to exactly that row.
        waitUntil("the search finds Lea alone", () -> names(list).equals(Arrays.asList("Lea")));
    }

    @Test
    public void j48ViewAProfileWithItsFriendState() {
        signIn("lea@example.com", "Skate2021");
        MainActivity main = communityTab();
        RecyclerView list = main.findViewById(R.id.user_list_recycler);
        waitUntil("the riders are listed", () -> names(list).contains("Alex"));
        // Tapping the row only records the profile intent, which is then built into a
        // UserActivity.
        list.findViewHolderForAdapterPosition(names(list).indexOf("Alex")).itemView.performClick();
        UserActivity profile = Robolectric.buildActivity(UserActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The two riders start with no friendship, so the add-friend button must be the one shown.
        waitUntil("the friend state is shown", () -> shown(profile, R.id.send_friend_request_btn));
        assertEquals("Alex", text(profile, R.id.profile_pseudo));
        assertEquals(profile.getString(R.string.skateboard), text(profile, R.id.profile_sports_text));
        assertEquals("France", text(profile, R.id.profile_location_text));

        // As used in these tests, the arguments are sender id, receiver name and receiver id, so
        // here id 1 asks id 2. The open profile must follow this change without being reopened.
        FriendsHelper.sendFriendRequest("1", "Lea", "2", null, null);
        waitUntil("Alex's request is shown", () -> shown(profile, R.id.friend_requested_layout));
        assertFalse(shown(profile, R.id.send_friend_request_btn));
    }

    @Test
    public void j49EditTheProfile() {
        signIn("lea@example.com", "Skate2021");
        UserActivity profile = ownProfile();
        // The edit menu item starts EditUserActivity; the intent's class is checked before it is
        // built.
        shadowOf(profile).clickMenuItem(R.id.edit_profile_button);
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), editIntent.getComponent().getClassName());
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, editIntent).setup().get();
        type(edit, R.id.edit_profile_displayname_input_layout, "Lea R");
        type(edit, R.id.edit_profile_catchphrase_input_layout, "Carving all day");
        // Tapping bmx adds it after the sports already chosen, which gives skateboard, roller,
        // bmx.
        edit.findViewById(R.id.edit_profile_sports_bmx).performClick();

        // Validation asks for confirmation first; the positive button starts the save, and the
        // activity finishes with RESULT_OK once the save is done.
        shadowOf(edit).clickMenuItem(R.id.validate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the changes are saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        UserModel lea = LoggedUser.getInstance(app).getUser();
        assertEquals("Lea R", lea.getName());
        assertEquals("Carving all day", lea.getDescription());
        assertEquals(Arrays.asList("skateboard", "roller", "bmx"), lea.getSportsPraticed());
        // The last name was not edited, so it must survive the save; the profile screen that is
        // still open must show the new name.
        assertEquals("Roux", lea.getLast_name());
        assertTrue(LoggedUser.getInstance(app).userIsLoggedIn());
        assertEquals("Lea R", text(profile, R.id.profile_pseudo));
    }

    @Test
    public void j50ChangeProfileBannerAndEquipmentPictures() throws IOException {
        signIn("lea@example.com", "Skate2021");
        // Built straight from an intent that carries the user, without going through the profile
        // screen.
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, new Intent(app, EditUserActivity.class)
                .putExtra(Intent.EXTRA_USER, (Parcelable) LoggedUser.getInstance(app).getUser())).setup().get();

        changePicture(edit, edit.findViewById(R.id.edit_profile_profil_picture_edit_button));
        // A stored picture gets a server URL that contains /wp-content/uploads/, which is what
        // each wait looks for.
        waitUntil("the profile picture is stored", () -> LoggedUser.getInstance(app).getUser().getPictureUrl().contains("/wp-content/uploads/"));
        changePicture(edit, edit.findViewById(R.id.edit_profile_banner_edit_button));
        waitUntil("the banner is stored", () -> LoggedUser.getInstance(app).getUser().getBannerPictureUrl().contains("/wp-content/uploads/"));
        // The add button of the second equipment slot; the list must grow to two, with the new URL
        // at index 1.
        changePicture(edit, edit.findViewById(R.id.equipement_2).findViewById(R.id.add_photo_btn));
        waitUntil("the second equipment picture is stored", () -> LoggedUser.getInstance(app).getUser().getEquipmentPictures().size() == 2);
        assertTrue(LoggedUser.getInstance(app).getUser().getEquipmentPictures().get(1).contains("/wp-content/uploads/"));
    }

    @Test
    public void j51SendAFriendRequest() {
        signIn("lea@example.com", "Skate2021");
        // profile waits until the pseudo has loaded, so the friend buttons reflect the server's
        // state.
        UserActivity alex = profile("1");
        waitUntil("the add-friend button", () -> shown(alex, R.id.send_friend_request_btn));
        alex.findViewById(R.id.send_friend_request_btn).performClick();
        waitUntil("the request waits for Alex", () -> shown(alex, R.id.wait_for_response_btn));
        // A request writes a document on both sides: the sender's entry for the receiver holds
        // status "1", the receiver's entry holds "2" and keeps the sender's pseudo.
        assertEquals("1", friendStatus("2", "1"));
        assertEquals("2", friendStatus("1", "2"));
        assertEquals("Lea", friend("1", "2").get("friendPseudo"));
    }

    @Test
    public void j52AcceptAFriendRequest() {
        signIn("lea@example.com", "Skate2021");
        FriendsHelper.sendFriendRequest("1", "Lea", "2", null, null);
        UserActivity alex = profile("1");
        waitUntil("Alex's request is shown", () -> shown(alex, R.id.friend_requested_layout));
        alex.findViewById(R.id.accept_request_btn).performClick();
        waitUntil("Alex is a friend", () -> shown(alex, R.id.friends_button));
        // Once the request is accepted, both entries hold status "0".
        assertEquals("0", friendStatus("2", "1"));
        assertEquals("0", friendStatus("1", "2"));
    }

    @Test
    public void j53RefuseCancelAndRemoveAFriend() {
        signIn("lea@example.com", "Skate2021");
        FriendsHelper.sendFriendRequest("1", "Lea", "2", null, null);
        UserActivity alex = profile("1");
        waitUntil("Alex's request is shown", () -> shown(alex, R.id.friend_requested_layout));
        // Refusing removes the friendship documents on both sides, not just their status.
        alex.findViewById(R.id.refuse_request_btn).performClick();
        waitUntil("the request is refused", () -> shown(alex, R.id.send_friend_request_btn));
        assertNoFriendship("1", "2");

        alex.findViewById(R.id.send_friend_request_btn).performClick();
        waitUntil("the request waits", () -> shown(alex, R.id.wait_for_response_btn));
        // The waiting button opens a bottom sheet whose action cancels the request.
        alex.findViewById(R.id.wait_for_response_btn).performClick();
        tapSheetAction(R.string.friends_cancel_request);
        waitUntil("the request is cancelled", () -> shown(alex, R.id.send_friend_request_btn));
        assertNoFriendship("1", "2");

        // The friendship is made through FriendsHelper, so the open profile must pick it up from
        // the server.
        FriendsHelper.sendFriendRequest("1", "Lea", "2", null, null);
        FriendsHelper.acceptFriendRequest("2", "1", null);
        waitUntil("Alex is a friend", () -> shown(alex, R.id.friends_button));
        alex.findViewById(R.id.friends_button).performClick();
        tapSheetAction(R.string.friends_remove_friend);
        waitUntil("the friend is removed", () -> shown(alex, R.id.send_friend_request_btn));
        assertNoFriendship("1", "2");
    }

    @Test
    public void j54FriendsAndRequestsLists() {
        signIn("alex@example.com", "Admin2021");
        List<MutableLiveData<AuthStatus>> riders = registerRiders("kim", "dario", "pia", "tom");
        UserHelper.setUser(riders.get(0).getValue().getUser());
        signIn("lea@example.com", "Skate2021");
        // friends Alex and kim, requests received from Sam and dario, sent to pia and tom
        for (String friendId : new String[] {"1", id(riders.get(0))}) {
            // Each friend takes two steps: a request from friendId to 2, then 2 accepts it.
            FriendsHelper.sendFriendRequest(friendId, "Lea", "2", null, null);
            FriendsHelper.acceptFriendRequest("2", friendId, null);
        }
        FriendsHelper.sendFriendRequest("3", "Lea", "2", null, null);
        FriendsHelper.sendFriendRequest(id(riders.get(1)), "Lea", "2", null, null);
        FriendsHelper.sendFriendRequest("2", "pia", id(riders.get(2)), null, null);
        FriendsHelper.sendFriendRequest("2", "tom", id(riders.get(3)), null, null);

        UserActivity profile = ownProfile();
        shadowOf(profile).clickMenuItem(R.id.my_friends_button);
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView friendList = friends.findViewById(R.id.friends_list_recycler);
        RecyclerView received = friends.findViewById(R.id.friends_request_received_recycler);
        RecyclerView sent = friends.findViewById(R.id.friend_request_send_recycler);
        // rowNames sorts, and uppercase sorts before lowercase in String order, so Alex comes
        // before kim and Sam before dario whatever order the server uses.
        BooleanSupplier allShown = () -> rowNames(friendList).equals(Arrays.asList("Alex", "kim"))
                && rowNames(received).equals(Arrays.asList("Sam", "dario")) && rowNames(sent).equals(Arrays.asList("pia", "tom"));
        waitUntil("the lists are shown", allShown);
        // Both titles count two rows: Sam and dario were received, pia and tom were sent.
        assertEquals(friends.getString(R.string.request_received_nb, 2), text(friends, R.id.friends_request_received_title));
        assertEquals(friends.getString(R.string.request_send_nb, 2), text(friends, R.id.friends_request_send_title));

        // the search keeps the rows whose name starts with the text, in the shown tab
        EditText search = friends.findViewById(R.id.search_edit_text);
        search.setText("k");
        waitFor("only kim's row is left", () -> rowNames(friendList).equals(Arrays.asList("kim")));
        search.setText("");
        waitFor("all rows again", allShown);
        ((ViewPager) friends.findViewById(R.id.friends_viewPager)).setCurrentItem(1);
        // Page 1 holds the received and sent lists; da keeps only dario in received and empties
        // sent.
        search.setText("da");
        waitFor("only dario's row is left", () -> rowNames(received).equals(Arrays.asList("dario")) && rowNames(sent).isEmpty());
        search.setText("");
        waitFor("all rows again", allShown);
    }

    @Test
    public void aRecycledRiderRowShowsItsOwnSportsAndFlag() {
        // A rider registered with only an email and password has no sports or country, which is
        // what this row needs.
        MutableLiveData<AuthStatus> rider = new UserDataRepository(app).register("rider1@example.com", "Rider2021");
        waitUntil("a rider without sports or country is registered", () -> rider.getValue() != null);
        MainActivity main = communityTab();
        RecyclerView list = main.findViewById(R.id.user_list_recycler);
        waitUntil("the riders are listed", () -> names(list).containsAll(Arrays.asList("Lea", "rider1")));
        RecyclerView.ViewHolder riderRow = list.findViewHolderForAdapterPosition(position(list, "rider1"));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(riderRow, position(list, "Lea"));
        assertEquals("Lea", ((TextView) riderRow.itemView.findViewById(R.id.user_display_name)).getText().toString());
        assertEquals(View.VISIBLE, riderRow.itemView.findViewById(R.id.user_sports).getVisibility());
        assertEquals(View.VISIBLE, riderRow.itemView.findViewById(R.id.user_country_flag).getVisibility());
    }

    @Test
    public void aRecycledFriendRowShowsItsOwnFriend() {
        List<MutableLiveData<AuthStatus>> riders = registerRiders(6);
        signIn("lea@example.com", "Skate2021");
        // Riders 0 to 3 ask id 2, id 2 asks riders 4 and 5, and riders 0 and 1 are accepted, which
        // gives two rows in each of the three lists.
        for (int i = 0; i < 6; i++) {
            UserModel rider = riders.get(i).getValue().getUser();
            UserHelper.setUser(rider);
            // two friends, two requests received, two sent
            if (i < 4) FriendsHelper.sendFriendRequest(rider.getId(), "Lea", "2", null, null);
            else FriendsHelper.sendFriendRequest("2", rider.getName(), rider.getId(), null, null);
            if (i < 2) FriendsHelper.acceptFriendRequest("2", rider.getId(), null);
        }
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, new Intent(app, FriendListActivity.class)).setup().get();
        for (int id : new int[] {R.id.friends_list_recycler, R.id.friends_request_received_recycler, R.id.friend_request_send_recycler}) {
            RecyclerView list = friends.findViewById(id);
            waitUntil("two rows", () -> rowNames(list).size() == 2);
            // Records the names the list drew at positions 0 and 1, to compare with a holder made
            // outside the list.
            String[] shown = new String[2];
            for (int position = 0; position < 2; position++) {
                shown[position] = ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.display_name)).getText().toString();
            }
            // a row of its own, out of the list's layout passes, shows the first friend, then is bound again to the second
            RecyclerView.Adapter adapter = list.getAdapter();
            // The name may be filled in later than the bind, so waitFor checks each one; after the
            // second bind the row must show position 1's friend, not a late answer for position 0.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
            TextView name = row.itemView.findViewById(R.id.display_name);
            adapter.bindViewHolder(row, 0);
            waitFor("the row shows " + shown[0], () -> shown[0].equals(name.getText().toString()));
            adapter.bindViewHolder(row, 1);
            waitFor("the row shows " + shown[1], () -> shown[1].equals(name.getText().toString()));
        }
    }

    @Test
    public void theFriendsScreenOpensWhenItsFirstLayoutComesLate() throws InterruptedException {
        signIn("lea@example.com", "Skate2021");
        // Only create, start and resume run here, so no layout pass has happened yet.
        ActivityController<FriendListActivity> friends = Robolectric.buildActivity(FriendListActivity.class,
                new Intent(app, FriendListActivity.class)).create().start().resume();
        // the search field's first text passes its 500 ms debounce before the lists are laid out
        Thread.sleep(700);
        // visible() lays the views out only after the sleep; the screen must still be open
        // afterwards.
        friends.visible();
        assertFalse(friends.get().isFinishing());
    }

    @Test
    public void j55ReportAUser() {
        signIn("lea@example.com", "Skate2021");
        UserActivity alex = profile("1");
        // The report menu item on another rider's profile starts ReportActivity for that rider.
        shadowOf(alex).clickMenuItem(R.id.report_object);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(alex).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.report_cause_edittext)).setText("Insults in the catchphrase");
        shadowOf(report).clickMenuItem(R.id.send_report);
        waitUntil("the report is sent", report::isFinishing);
        assertEquals(report.getString(R.string.bug_report_send_success), ShadowToast.getTextOfLatestToast());

        // Exactly one report document must exist, holding the cause text, the reported rider's id
        // "1" and the reporter's id "2" inside nested maps.
        List<DocumentSnapshot> reports = FirebaseFirestore.getInstance().collection("reports").get().getResult().getDocuments();
        assertEquals(1, reports.size());
        assertEquals("Insults in the catchphrase", reports.get(0).get("causeOfReport"));
        assertEquals("1", ((Map<?, ?>) reports.get(0).get("objectReported")).get("id"));
        assertEquals("2", ((Map<?, ?>) reports.get(0).get("reportingUser")).get("id"));
    }

    // ---- helpers ----

    private static void type(Activity activity, int inputLayoutId, String text) {
        ((TextInputLayout) activity.findViewById(inputLayoutId)).getEditText().setText(text);
    }

    /** The signed-in user's profile, opened as the community header opens it. */
    private UserActivity ownProfile() {
        return Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)
                .putExtra(Intent.EXTRA_USER, (Parcelable) LoggedUser.getInstance(app).getUser())).setup().get();
    }

    /** A rider's profile opened by id, as AppUtils.showUser(context, uid) opens it. */
    private UserActivity profile(String id) {
        // Waits until the pseudo text is not empty, so callers get a loaded profile.
        UserActivity profile = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra(Intent.EXTRA_UID, id)).setup().get();
        waitUntil("the profile is loaded", () -> !text(profile, R.id.profile_pseudo).isEmpty());
        return profile;
    }

    /** Plays the picker and uCrop for a picture button, then confirms the upload. */
    private void changePicture(EditUserActivity edit, View button) throws IOException {
        // The button starts a chooser for a result; a 40 by 30 PNG written to the cache dir is fed
        // back as the picked file.
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File photo = File.createTempFile("photo", ".png", app.getCacheDir());
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff8800);
        ImageIO.write(image, "png", photo);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The picked file makes the edit screen start uCrop for a result. Creating UCropActivity
        // with that intent is enough to set RESULT_OK and a result intent, which is fed back; the
        // dialog's positive button then confirms the upload.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper.get()).getResultIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tapSheetAction(int label) {
        // Idles first so the bottom sheet is showing; the label check catches a sheet with the
        // wrong action before tapping.
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_action_btn);
        assertEquals(action.getContext().getString(label), action.getText().toString());
        action.performClick();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Registers rider1 to riderN with the server and waits for its answers. */
    private List<MutableLiveData<AuthStatus>> registerRiders(int count) {
        // Builds the names rider1 to riderN; for example, count 3 gives rider1, rider2, rider3,
        // and count 0 registers none.
        return registerRiders(IntStream.rangeClosed(1, count).mapToObj(i -> "rider" + i).toArray(String[]::new));
    }

    /** Registers riders of these names with the server and waits for its answers. */
    private List<MutableLiveData<AuthStatus>> registerRiders(String... names) {
        UserDataRepository repository = new UserDataRepository(app);
        List<MutableLiveData<AuthStatus>> riders = new ArrayList<>();
        // All registrations start at once, each with the same password; the wait ends once every
        // LiveData holds a value, whatever status it carries.
        for (String name : names) riders.add(repository.register(name + "@example.com", "Rider2021"));
        waitUntil(names.length + " riders registered", () -> riders.stream().allMatch(r -> r.getValue() != null));
        return riders;
    }

    private static String id(MutableLiveData<AuthStatus> rider) {
        // Reads the id the server gave a registered rider.
        return rider.getValue().getUser().getId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names of the community list's rows. */
    private static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only UserFlexibleItem entries are counted and other item types are skipped, so the size
        // counts riders only.
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof UserFlexibleItem) {
                names.add(((UserFlexibleItem) adapter.getItem(i)).getModel().getName());
            }
        }
        return names;
    }

    /** The adapter position of the community list's row of this name. */
    private static int position(RecyclerView list, String name) {
        // Non-rider items still count toward the index, so the result is an adapter position; it
        // is -1 when no row has the name.
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof UserFlexibleItem && name.equals(((UserFlexibleItem) adapter.getItem(i)).getModel().getName())) return i;
        }
        return -1;
    }

    /** The names shown by the loaded rows of a friends list that are not collapsed, sorted. */
    private static List<String> rowNames(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so rows outside the laid-out area are not counted.
        // Rows that are hidden or have zero height, as after a search, are left out, and the names
        // are sorted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.display_name);
            if (name.isShown() && list.getChildAt(i).getHeight() > 0) names.add(name.getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    private static Map<String, Object> friend(String userId, String friendId) {
        // Reads userId's entry for friendId; getData gives null when that document does not exist.
        return FriendsHelper.getFriendShip(userId, friendId).get().getResult().getData();
    }

    private static String friendStatus(String userId, String friendId) {
        return (String) friend(userId, friendId).get("status");
    }

    private static void assertNoFriendship(String a, String b) {
        // Both directions are checked because each friendship keeps a document on each side.
        assertFalse(FriendsHelper.getFriendShip(a, b).get().getResult().exists());
        assertFalse(FriendsHelper.getFriendShip(b, a).get().getResult().exists());
    }
}
