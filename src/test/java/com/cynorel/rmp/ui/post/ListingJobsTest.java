/*
 * Robolectric tests of the listing screens: details, sharing, bookmarks, pictures, the add and
 * edit form, the location pickers, links, reports and the listing model's parcel. Tests sign in
 * with the inherited signIn, build each screen from the intent the previous one started, and pass
 * results back with receiveResult. They then read the server's state through api. The Geocoder is
 * replaced by DeviceGeocoder through @Config, and geocoderAnswers sets what it returns, so it must
 * be called before the action that looks up a place. The form helpers run in order: chooseSpot or
 * openEditForm, then waitForForm, then field, nameInput and checkBox on the returned container;
 * fillSpot and tapCanalStreet are built on them.
 */
package com.cynorel.rmp.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.models.listing.EditListingViewModel;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.terms.TermModel;
import com.cynorel.rmp.ui.add.listing.EditListingActivity;
import com.cynorel.rmp.ui.add.pictures.AddPicturesActivity;
import com.cynorel.rmp.ui.form.listing.ListingFormFragment;
import com.cynorel.rmp.ui.map.PlacePickerActivity;
import com.cynorel.rmp.ui.mypark.maps.HomeMapFragment;
import com.cynorel.rmp.ui.mypark.maps.LocationFieldMapFragment;
import com.cynorel.rmp.ui.report.ReportActivity;
import com.cynorel.rmp.ui.report.ReportsHelper;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;
import com.tomandrieu.utilities.segmentedbutton.SegmentedButtonGroup;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of a listing (JOBS.md J17-J26). */
@Config(shadows = ListingJobsTest.DeviceGeocoder.class)
public class ListingJobsTest extends AppTestCase {

    @Test
    public void j17OpenAListingsDetails() {
        // Three ways into the details: by id in EXTRA_UID, by slug in EXTRA_TITLE, and by a
        // parcelled model that is not yet on the server.
        PostDetailsActivity byId = openDetails(byId("101"));
        assertEquals("Harbour Bowl", byId.getTitle().toString());
        assertNotNull(byId.findViewById(R.id.detailsAddFavoriteButton));
        assertNotNull(byId.findViewById(R.id.detailsShareButton));

        PostDetailsActivity bySlug = openDetails(new Intent(app, PostDetailsActivity.class)
                .putExtra(Intent.EXTRA_TITLE, "board-room"));
        assertEquals("Board Room", bySlug.getTitle().toString());
        // Signed out, a shop shows its claim row and no edit button.
        assertEquals(View.VISIBLE, bySlug.findViewById(R.id.claim_listing_layout).getVisibility());
        assertNull(bySlug.findViewById(R.id.detailsEditButton));

        // The model's -404 id leads to the not-created state checked below.
        PostListingModel newSpot = (PostListingModel) new PostListingModel().withListingType("spot")
                .withLatitude("42.7").withLongitude("2.89").withFormattedAddress("Somewhere street")
                .withId("-404").withName("New spot");
        PostDetailsActivity notCreated = openDetails(new Intent(app, PostDetailsActivity.class)
                .putExtra("extra_post", (Parcelable) newSpot));
        assertEquals(app.getString(R.string.spot_not_created_suggest_add_it),
                ((TextView) notCreated.findViewById(R.id.detail_instructions)).getText().toString());
        // A listing not yet created gets no action buttons.
        assertEquals(0, ((LinearLayout) notCreated.findViewById(R.id.detail_buttons_list)).getChildCount());
    }

    @Test
    public void j18ShareAListing() {
        PostDetailsActivity details = openDetails(byId("101"));
        details.findViewById(R.id.detailsShareButton).performClick();
        // The chooser starts asynchronously, so the test waits for it before taking it.
        waitFor("the share chooser", () -> shadowOf(details).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the last word of the text.
        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertTrue(text, link.startsWith("https://link.app.example"));
        // The share text begins with a space, followed by the phrase and then the link.
        assertEquals(" Look at this place : " + link, text);
        // the link opens the listing's page, which the app's deep links lead to
        Uri target = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .getResult().getLink();
        // Resolving the short link through Firebase Dynamic Links gives the listing's page, built
        // from its type and its slug.
        assertEquals("https://www.app.example/spot/harbour-bowl", target.toString());
    }

    @Test
    public void j20BookmarkAPark() {
        // The token is used to read the bookmark lists straight from the server.
        String token = signIn("lea@example.com", "Skate2021").getRmpAuthToken();
        PostDetailsActivity details = openDetails(byId("103"));
        details.findViewById(R.id.detailsAddFavoriteButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View favorite = dialog.findViewById(R.id.favorite_button);
        SegmentedButtonGroup toSeeOrSeen = dialog.findViewById(R.id.bookmark_tosee_seen_radiogroup);
        // The favourite button is enabled once the three lists have loaded.
        waitFor("the three bookmark lists", favorite::isEnabled);

        // Child 0 of the group is to-see and child 1 is seen. Choosing seen moves the listing out
        // of the to-see list, while the favourite list keeps it.
        favorite.performClick();
        toSeeOrSeen.getChildAt(0).performClick();
        waitFor("the to-see answer", () -> toSeeOrSeen.isEnabled() && bookmarks(token, "tosee").contains("103"));
        toSeeOrSeen.getChildAt(1).performClick();
        waitFor("the seen answer", () -> toSeeOrSeen.isEnabled() && bookmarks(token, "seen").contains("103"));
        assertEquals("[\"103\"]", bookmarks(token, "favorite"));
        assertEquals("[]", bookmarks(token, "tosee"));

        // shown again when the details open later
        PostDetailsActivity again = openDetails(byId("103"));
        again.findViewById(R.id.detailsAddFavoriteButton).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        SegmentedButtonGroup state = shown.findViewById(R.id.bookmark_tosee_seen_radiogroup);
        waitFor("the bookmark lists", () -> shown.findViewById(R.id.favorite_button).isEnabled());
        assertEquals(1, state.getPosition());
        ImageView favoriteAgain = shown.findViewById(R.id.favorite_button);
        // Drawables are compared by ConstantState because each getDrawable call returns a new
        // instance.
        assertEquals(app.getDrawable(R.drawable.ic_add_favorite_selected).getConstantState(),
                favoriteAgain.getDrawable().getConstantState());

        // un-favourite: the button grows and shrinks back once, then nothing more runs
        favoriteAgain.performClick();
        waitFor("the favourite answer", () -> favoriteAgain.isEnabled() && "[]".equals(bookmarks(token, "favorite")));
        // Two seconds of idle let the animation end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getDrawable(R.drawable.ic_add_favorite).getConstantState(), favoriteAgain.getDrawable().getConstantState());
        // Duration.ZERO means that no task is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void j21AddPicturesToAListing() throws IOException {
        signIn("lea@example.com", "Skate2021");
        PostDetailsActivity details = openDetails(byId("101"));
        details.findViewById(R.id.detailsAddPhotoButton).performClick();
        ShadowActivity.IntentForResult add = shadowOf(details).getNextStartedActivityForResult();
        // The add-photo button starts the pictures screen for a result, with request code 80.
        assertEquals(80, add.requestCode);
        AddPicturesActivity pictures = Robolectric.buildActivity(AddPicturesActivity.class, add.intent).setup().get();

        pictures.findViewById(R.id.add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Answers the chooser with the file URI of a generated 640×480 JPEG.
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(640, 480))));

        // Receiving the picture starts the cropper, and the cropper's own result is passed back
        // unchanged.
        ShadowActivity.IntentForResult crop = shadowOf(pictures).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(pictures).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Waits until the validate button shows and the first image in the gallery has a drawable.
        waitFor("the cropped picture in the gallery", () -> pictures.findViewById(R.id.validate_photos).isShown()
                && find(pictures.findViewById(R.id.gallery_recycler), ImageView.class) != null
                && find(pictures.findViewById(R.id.gallery_recycler), ImageView.class).getDrawable() != null);

        pictures.findViewById(R.id.validate_photos).performClick();
        // Confirms the upload in the dialog.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the upload", pictures::isFinishing);
        // The screen finishes with RESULT_OK once the upload is done.
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        JsonObject listing = api("GET", "listing?listing_id=101", null).getAsJsonObject();
        // The listing now has one gallery URL, served from the local server.
        assertEquals(1, listing.getAsJsonArray("gallery").size());
        assertTrue(listing.getAsJsonArray("gallery").get(0).getAsString().startsWith("http://127.0.0.1"));
    }

    @Test
    public void j22AddAListingWithItsForm() {
        signIn("lea@example.com", "Skate2021");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(main);
        // The add button on the main screen starts the form.
        main.findViewById(R.id.add_object).performClick();
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup fields = chooseSpot(form);
        // The spot form includes a social networks field.
        assertNotNull(field(fields, "Social networks"));

        // an empty required field keeps the form from being sent
        form.findViewById(R.id.validate_btn).performClick();
        waitFor("the form's error", () -> snackbar(form) != null);
        // The name field shows the required-field error, and a snackbar asks to fill the fields
        // correctly.
        assertEquals(app.getString(R.string.error_obligatory_field), nameInput(fields).getError().toString());
        assertEquals(app.getString(R.string.error_fill_correctly_the_fields), snackbar(form).getMessageView().getText().toString());

        fillSpot(fields, "Canal Ledges");
        // each field type gives its value: text, term ids, location parts; an empty links row gives none
        Map<String, String> values = form.getFormValues();
        assertEquals("Canal Ledges", values.get("job_title"));
        // Category and spot type are sent as term ids, 11 and 22, with the type as a one-element
        // array.
        assertEquals("11", values.get("job_category"));
        assertEquals("[22]", values.get("spot-type"));
        assertEquals("Canal street, Perpignan", values.get("job_location"));
        // The latitude comes from the map tap at 42.70 and is written as 42.7.
        assertEquals("42.7", values.get("latitude"));
        // The regions come from the Geocoder's address: country, admin area and locality.
        assertEquals("[\"France\",\"Occitanie\",\"Perpignan\"]", values.get("region"));
        assertFalse(values.containsKey("links"));
        // A new listing has no job_id; an edited one carries its id, as j23 shows.
        assertFalse(values.containsKey("job_id"));
        form.findViewById(R.id.validate_btn).performClick();
        // Confirms the send dialog.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the listing to be sent", form::isFinishing);
        // Once the form closes, a toast thanks the user.
        assertEquals(app.getString(R.string.thanks_to_you),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // The slug is derived from the name, so Canal Ledges becomes canal-ledges.
        JsonObject sent = api("GET", "listing?listing_slug=canal-ledges", null).getAsJsonObject();
        // A listing from a non-admin account is stored as pending.
        assertEquals("pending", sent.get("status").getAsString());
        assertEquals("2", sent.get("author_id").getAsString());
        // The server turns the term ids back into names: 11 becomes Outdoor and 22 becomes Street.
        assertEquals("[\"Outdoor\"]", sent.get("categories").toString());
        assertEquals("[\"Street\"]", sent.get("spot_type").toString());
        assertEquals("Canal street, Perpignan", sent.get("formattedAddress").getAsString());
        assertEquals("[\"France\",\"Occitanie\",\"Perpignan\"]", sent.get("regions").toString());
        assertEquals(42.7, sent.get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aListingTheServerRefusesShowsItsFieldErrors() {
        signIn("lea@example.com", "Skate2021");
        // The form opens straight from its intent, without the main screen.
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class,
                new Intent(app, EditListingActivity.class)).setup().get();
        ViewGroup fields = chooseSpot(form);
        // blanks pass the form's own check (3 characters) but not the server's
        fillSpot(fields, "   ");
        form.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The server answers with a field error shown in a snackbar, and the form stays open.
        waitFor("the refusal", () -> snackbar(form) != null);

        assertFalse(form.isFinishing());
        // The snackbar's action opens a dialog with the server's message for the name field.
        snackbar(form).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Name.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void j23EditAListing() {
        signIn("lea@example.com", "Skate2021");
        // This answer gives the address for the listing's stored coordinates.
        geocoderAnswers(address("River quay, Perpignan", 42.7013450, 2.8948712));
        EditListingActivity form = openEditForm("102");
        ViewGroup fields = waitForForm(form);

        // The edit form is filled from the listing: name, description, category and the checked
        // spot type.
        assertEquals("Riverside Ledges", nameInput(fields).getText().toString());
        assertEquals("Waxed granite ledges along the river.", ((TextInputLayout) field(fields, "Description")
                .findViewById(R.id.text_field_input_layout)).getEditText().getText().toString());
        assertEquals("Outdoor", ((TextView) field(fields, "Category").findViewById(R.id.select_field_text_view)).getText().toString());
        assertTrue(checkBox(fields, "Spot type", "Street").isChecked());
        AutoCompleteTextView location = field(fields, "Location").findViewById(R.id.field_location_autocomplete);
        // The address appears once the reverse lookup has answered.
        waitFor("the listing's place", () -> "River quay, Perpignan".equals(location.getText().toString()));

        nameInput(fields).setText("Riverside Ledges and Rails");
        // Adds Pumptrack to the already checked Street type.
        checkBox(fields, "Spot type", "Pumptrack").performClick();
        // An edit carries the listing's id, so the server updates the listing instead of creating
        // a new one.
        assertEquals("102", form.getFormValues().get("job_id"));
        form.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the changes to be sent", form::isFinishing);

        JsonObject edited = api("GET", "listing?listing_id=102", null).getAsJsonObject();
        assertEquals("Riverside Ledges and Rails", edited.get("name").getAsString());
        // Renaming keeps the old slug.
        assertEquals("riverside-ledges", edited.get("slug").getAsString());
        // Both types are kept, Street first and then Pumptrack.
        assertEquals("[\"Street\",\"Pumptrack\"]", edited.get("spot_type").toString());
        assertEquals("[\"Outdoor\"]", edited.get("categories").toString());
    }

    @Test
    public void aShopAddedThroughItsFormShowsOnTheMap() {
        signIn("alex@example.com", "Admin2021"); // an admin's listing is published at once
        // a shop the listings don't hold yet: its details suggest adding it
        PostListingModel shop = (PostListingModel) new PostListingModel().withListingType("shops")
                .withLatitude("42.70").withLongitude("2.89").withId("-404").withName("Canal Boards");
        // The shop's details are built from the model alone.
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent(app, PostDetailsActivity.class).putExtra("extra_post", (Parcelable) shop)).setup().get();
        // Tapping the instructions starts the form for this shop.
        details.findViewById(R.id.detail_instructions).performClick();
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        ViewGroup fields = waitForForm(form);
        nameInput(fields).setText("Canal Boards");
        // Sets the location by a map tap, which the Geocoder answers with Canal street.
        tapCanalStreet(fields);
        checkBox(fields, "Sports", "Scooter").performClick();
        form.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the shop to be sent", form::isFinishing);
        // The chosen sport is stored by its name.
        assertEquals("[\"Scooter\"]", api("GET", "listing?listing_slug=canal-boards", null).getAsJsonObject().get("sports").toString());

        // the map downloads it and shows it among the shops
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(main);
        main.findViewById(R.id.shops_map_manager_btn).performClick();
        // Finds the map fragment among the main screen's fragments.
        HomeMapFragment map = (HomeMapFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeMapFragment).findFirst().get();
        // Waits until the download adds a marker titled Canal Boards.
        waitFor("the shop on the map", () -> map.getMap().getMarkers().stream()
                .anyMatch(m -> "Canal Boards".equals(m.getTitle())));
    }

    @Test
    public void j24PickALocation() {
        signIn("lea@example.com", "Skate2021");
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class,
                new Intent(app, EditListingActivity.class)).setup().get();
        View location = field(chooseSpot(form), "Location");
        AutoCompleteTextView address = location.findViewById(R.id.field_location_autocomplete);

        // address search: the Places search screen, answered by the Geocoder
        searchTheAddress(form, address, address("Canal street, Perpignan", 42.70, 2.89), "Canal");

        // full-screen picker: a tap on its map
        location.findViewById(R.id.toggle_fullscreen_btn).performClick();
        // The fullscreen button starts the picker for a result.
        ShadowActivity.IntentForResult full = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PlacePickerActivity.class.getName(), full.intent.getComponent().getClassName());
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, full.intent).setup().get();
        // Set before the tap, so the reverse lookup of the tapped point answers Hangar road.
        geocoderAnswers(address("Hangar road, Perpignan", 42.69, 2.88));
        ((MapView) picker.findViewById(R.id.map_view)).getMapAsync(map -> map.performMapClick(new LatLng(42.69, 2.88)));
        // The picker's validate button shows once the tapped point has been resolved.
        waitFor("the tapped place", () -> picker.findViewById(R.id.validate_btn).isShown());
        picker.findViewById(R.id.validate_btn).performClick();
        // Confirming closes the picker, and its result is then passed back to the form.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(full.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("the picked address", () -> "Hangar road, Perpignan".equals(address.getText().toString()));
        // The latitude view shows 42.69, taken from the picked point.
        assertEquals("42.69", ((TextView) location.findViewById(R.id.field_gps_coordinates_lat_tv)).getText().toString());
    }

    @Test
    public void j25ClaimAShopReadTheArticleAndOpenTheLinks() {
        PostDetailsActivity shop = openDetails(byId("105"));
        // Claiming opens the claim page, with the listing's id as a query parameter.
        shop.findViewById(R.id.claim_listing_layout).performClick();
        assertViewOpens(shop, "https://www.listings-portal.example/claim_listings/?listing_id=105");
        ViewGroup links = shop.findViewById(R.id.social_networks_flexboxlayout);
        // The first link in the social row opens the shop's profile page.
        links.getChildAt(0).performClick();
        assertViewOpens(shop, "https://www.instagram.com/boardroom.example");

        PostDetailsActivity spot = openDetails(byId("101"));
        // Spots do not offer the claim row.
        assertEquals(View.GONE, spot.findViewById(R.id.claim_listing_layout).getVisibility());
        // The external link button opens the spot's page on another site, keyed by its slug.
        spot.findViewById(R.id.jackspot_link_btn).performClick();
        assertViewOpens(spot, "https://www.jackspots.example/harbour-bowl");
    }

    @Test
    public void j26ReportAListing() {
        PostDetailsActivity details = openDetails(byId("104"));
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.report_object, 0);
        // The report menu item starts the report screen.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // Idles so the screen's setup work has run before the menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = report.findViewById(R.id.report_toolbar);

        // Sending without a cause only sets an error on the cause field.
        bar.getMenu().performIdentifierAction(R.id.send_report, 0);
        assertEquals(app.getString(R.string.error_report_cause_empty),
                String.valueOf(((TextInputLayout) report.findViewById(R.id.report_cause_layout)).getError()));
        ((EditText) report.findViewById(R.id.report_cause_edittext)).setText("The event was cancelled");
        bar.getMenu().performIdentifierAction(R.id.send_report, 0);
        // With a cause filled in, the report is stored and the screen closes.
        waitFor("the report to be stored", report::isFinishing);

        // Reads the stored reports from Firestore; exactly one document was written.
        Task<QuerySnapshot> reports = ReportsHelper.getReports();
        waitFor("the reports", reports::isComplete);
        assertEquals(1, reports.getResult().getDocuments().size());
        DocumentSnapshot stored = reports.getResult().getDocuments().get(0);
        assertEquals("The event was cancelled", stored.getString("causeOfReport"));
        // The reported object is stored with its data, which includes the event's name.
        assertTrue(String.valueOf(stored.get("objectReported")).contains("Summer Jam"));
        assertNotNull(stored.get("dateOfReport"));
    }

    // ==== helpers ====

    private Intent byId(String id) {
        // Details are looked up by the id in EXTRA_UID.
        return new Intent(app, PostDetailsActivity.class).putExtra(Intent.EXTRA_UID, id);
    }

    private PostDetailsActivity openDetails(Intent intent) {
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        // The listing counts as shown once its info list has a row.
        waitFor("the details", () -> ((LinearLayout) details.findViewById(R.id.detail_list_info)).getChildCount() > 0);
        return details;
    }

    /** Opens the listing's details and taps their edit button. */
    private EditListingActivity openEditForm(String id) {
        // Needs an account allowed to edit; when signed out, the edit button is absent and the
        // click fails on null.
        PostDetailsActivity details = openDetails(byId(id));
        details.findViewById(R.id.detailsEditButton).performClick();
        return Robolectric.buildActivity(EditListingActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static String bookmarks(String token, String type) {
        // Returns the server's JSON array as text, for example ["103"] or [].
        return api("GET", "bookmarks?rmp_auth_token=" + token + "&type=" + type, null).toString();
    }

    private static void assertViewOpens(Activity from, String url) {
        // Takes the next started activity, so each call checks the next link opened.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both AppCompat and platform alert dialogs, always taking the button from the
        // latest dialog.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idles so the button's work has run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SnackbarContentLayout snackbar(Activity activity) {
        // Null until a snackbar is present in the window.
        return find(activity.getWindow().getDecorView(), SnackbarContentLayout.class);
    }

    private File photo(int width, int height) throws IOException {
        // A plain grey bitmap saved as a JPEG at quality 90; each call overwrites picked.jpg in
        // the cache directory.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Fills the location field through the Places search, answered by the Geocoder with the given place. */
    private void searchTheAddress(Activity form, AutoCompleteTextView field, Address found, String query) {
        // The answer must be set before the search screen starts.
        geocoderAnswers(found);
        // Clicking the field starts the Places search for a result.
        field.performClick();
        ShadowActivity.IntentForResult search = shadowOf(form).getNextStartedActivityForResult();
        AutocompleteActivity places = pickTheOnePlaceFound(search.intent, query);
        // Passes the search screen's result to the form.
        shadowOf(form).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // The field shows the address's first line once the result is applied.
        waitFor("the found address", () -> found.getAddressLine(0).equals(field.getText().toString()));
    }

    /** Types the query in the Places search screen and picks its one result. */
    private AutocompleteActivity pickTheOnePlaceFound(Intent search, String query) {
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText(query);
        ListView results = places.findViewById(android.R.id.list);
        // The Geocoder holds one answer, so exactly one row is listed.
        waitFor("the search results", () -> results.getAdapter().getCount() == 1);
        // Picks that first row.
        results.performItemClick(null, 0, 0);
        return places;
    }

    private static Address address(String line, double latitude, double longitude) {
        // Every address made here has the same country, admin area and locality, which become the
        // listing's regions.
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, line);
        address.setFeatureName(line);
        address.setCountryName("France");
        address.setAdminArea("Occitanie");
        address.setLocality("Perpignan");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** What the device's Geocoder answers next, for a place or a search. */
    private static void geocoderAnswers(Address address) {
        // Replaces the answer list. The field is static, so the value stays until the next call,
        // across tests as well.
        DeviceGeocoder.answers = Collections.singletonList(address);
    }

    /** The device's Geocoder (a network service on a phone): it answers what the test set. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Empty until a test sets an answer.
         */
        static List<Address> answers = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present so the app uses it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored. Returns a copy of the first maxResults answers, which
            // is empty when maxResults is 0.
            return new ArrayList<>(answers.subList(0, Math.min(maxResults, answers.size())));
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            // The name is ignored, and the listener gets the same answers at once, on the calling
            // thread.
            listener.onGeocode(getFromLocation(0, 0, maxResults));
        }
    }

    /** Taps "skatepark" on the type page and waits for the form built from quick_search/fields. */
    private ViewGroup chooseSpot(EditListingActivity form) {
        // The type-page button leads to the form.
        form.findViewById(R.id.select_skatepark_type_btn).performClick();
        return waitForForm(form);
    }

    private ViewGroup waitForForm(EditListingActivity form) {
        ListingFormFragment<?> formFragment = null;
        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            // Keeps the last form fragment; if none is found, the next line fails on null.
            if (fragment instanceof ListingFormFragment) formFragment = (ListingFormFragment<?>) fragment;
        }
        ViewGroup fields = formFragment.getView().findViewById(R.id.container);
        EditListingViewModel state = new ViewModelProvider(form).get(EditListingViewModel.class);
        // The form is ready once more than three fields are rendered and the view model is no
        // longer loading.
        waitFor("the form", () -> fields.getChildCount() > 3 && !state.isLoading().getValue());
        return fields;
    }

    /** The rendered field whose label starts with this text. */
    private static View field(ViewGroup fields, String label) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView labelView = fields.getChildAt(i).findViewById(R.id.field_label);
            // Prefix match: the first field whose label starts with this text wins, and the result
            // is null when none does.
            if (labelView != null && labelView.getText().toString().startsWith(label)) return fields.getChildAt(i);
        }
        return null;
    }

    private static EditText nameInput(ViewGroup fields) {
        // The text input inside the Name field.
        return ((TextInputLayout) field(fields, "Name").findViewById(R.id.text_field_input_layout)).getEditText();
    }

    private static CheckBox checkBox(ViewGroup fields, String label, String term) {
        ViewGroup boxes = field(fields, label).findViewById(R.id.select_field_flexbox);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Each child of the field's flexbox is a checkbox for one term.
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (box.getText().toString().equals(term)) return box;
        }
        return null;
    }

    /** Taps Canal street on the location field's map. */
    private void tapCanalStreet(ViewGroup fields) {
        // Set before the tap, so the reverse lookup answers Canal street.
        geocoderAnswers(address("Canal street, Perpignan", 42.70, 2.89));
        View location = field(fields, "Location");
        ((MapView) location.findViewById(R.id.map_view)).getMapAsync(map -> map.performMapClick(new LatLng(42.70, 2.89)));
        AutoCompleteTextView address = location.findViewById(R.id.field_location_autocomplete);
        waitFor("the tapped place", () -> "Canal street, Perpignan".equals(address.getText().toString()));
    }

    /** Fills the required fields of the spot form as a user does: name, a map tap, category and spot type. */
    private void fillSpot(ViewGroup fields, String name) {
        nameInput(fields).setText(name);
        tapCanalStreet(fields);

        AutoCompleteTextView category = field(fields, "Category").findViewById(R.id.select_field_text_view);
        // Opens the dropdown, then calls the item listener with Outdoor's position, as tapping
        // that row would.
        category.performClick();
        for (int i = 0; i < category.getAdapter().getCount(); i++) {
            if (((TermModel) category.getAdapter().getItem(i)).getName().equals("Outdoor")) {
                category.getOnItemClickListener().onItemClick(null, null, i, i);
            }
        }
        checkBox(fields, "Spot type", "Street").performClick();
    }

    @Test
    public void anEditTheServerRefusesShowsAnError() {
        signIn("lea@example.com", "Skate2021"); // Harbour Bowl is Alex's: the server answers 403
        // This answer is for the listing's stored coordinates.
        geocoderAnswers(address("Harbour promenade, Marseille", 43.2519219, 5.3744444));
        EditListingActivity form = openEditForm("101");
        ViewGroup fields = waitForForm(form);
        AutoCompleteTextView location = field(fields, "Location").findViewById(R.id.field_location_autocomplete);
        // Waits for the address, so the form is complete before it is sent.
        waitFor("the listing's place", () -> location.getText().length() > 0);
        form.findViewById(R.id.validate_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitFor("the refusal", () -> snackbar(form) != null);
        // The refusal shows the generic request error, and the form stays open.
        assertEquals(app.getString(R.string.error_firebase_request), snackbar(form).getMessageView().getText().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theLocationIconFillsTheFieldOnceLocationIsGranted() {
        // A GPS-provider position, set before GPSTracker is rebuilt so the tracker starts with it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.70);
        here.setLongitude(2.89);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GPSTracker.newInstance(app);
        signIn("lea@example.com", "Skate2021");
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class,
                new Intent(app, EditListingActivity.class)).setup().get();
        View location = field(chooseSpot(form), "Location");
        geocoderAnswers(address("Canal street, Perpignan", 42.70, 2.89));

        // The end icon of the location field asks for the location permission.
        location.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        // Grants the permission, then delivers the result by hand, as the system would.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AutoCompleteTextView address = location.findViewById(R.id.field_location_autocomplete);
        // The known position resolves through the Geocoder to Canal street.
        waitFor("my place", () -> "Canal street, Perpignan".equals(address.getText().toString()));
    }

    @Test
    public void theLocationFieldGivesTheRegionsOfItsCurrentPlace() throws JSONException {
        signIn("lea@example.com", "Skate2021");
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class,
                new Intent(app, EditListingActivity.class)).setup().get();
        ViewGroup fields = chooseSpot(form);
        tapCanalStreet(fields);
        // Finds the location field's fragment among the form's fragments.
        LocationFieldMapFragment locationField = null;
        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationFieldMapFragment) locationField = (LocationFieldMapFragment) fragment;
        }
        // the field's JSON holds the regions as a list
        assertEquals("[\"France\",\"Occitanie\",\"Perpignan\"]",
                new JSONObject(locationField.getInputValues()).getJSONArray("region").toString());

        // an address found by search has none: the tapped place's regions go
        AutoCompleteTextView address = field(fields, "Location").findViewById(R.id.field_location_autocomplete);
        searchTheAddress(form, address, address("Hangar road, Perpignan", 42.69, 2.88), "Hangar");
        assertEquals("[]", form.getFormValues().get("region"));
    }

    @Test
    public void aPlaceFoundWhileThePickerIsRecreatedShowsOnItsMap() {
        // The picker is opened with no extras.
        ActivityController<PlacePickerActivity> controller = Robolectric.buildActivity(PlacePickerActivity.class).setup();
        PlacePickerActivity picker = controller.get();
        // The search bar starts the Places search for a result.
        picker.findViewById(R.id.search_bar).performClick();
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        geocoderAnswers(address("Canal street, Perpignan", 42.70, 2.89));
        AutocompleteActivity places = pickTheOnePlaceFound(search.intent, "Canal");

        // the phone turns while the search is open: the answer reaches the new screen before its map
        Bundle saved = new Bundle();
        // Saves the state and destroys the picker, as a rotation would.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // The new picker is created from the saved state and started but not resumed, so its map
        // is not ready yet.
        ActivityController<PlacePickerActivity> again = Robolectric.buildActivity(PlacePickerActivity.class).create(saved).start();
        PlacePickerActivity recreated = again.get();
        // The search result reaches the new picker at this point, before postCreate and resume.
        shadowOf(recreated).callOnActivityResult(search.requestCode, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        again.postCreate(saved).resume().visible();
        TextInputLayout searchBar = recreated.findViewById(R.id.search_bar);
        // The search bar shows the found address.
        assertEquals("Canal street, Perpignan", searchBar.getEditText().getText().toString());
        List<Marker> markers = new ArrayList<>();
        ((MapView) recreated.findViewById(R.id.map_view)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        // Collects the markers once the map is ready.
        waitFor("the map", () -> !markers.isEmpty());
        // The one marker sits at the found place.
        assertEquals(new LatLng(42.70, 2.89), markers.get(0).getPosition());
    }

    @Test
    public void anEventEditedWithoutPickingADateKeepsIt() {
        signIn("lea@example.com", "Skate2021");
        EditListingActivity form = openEditForm("104");
        ViewGroup fields = waitForForm(form);

        // the date is in seconds: sent back as stored, shown as the listing shows it
        assertEquals("4118234400", form.getFormValues().get("job_date"));
        PostListingModel summerJam = new PostListingModel();
        // A model with the same date gives the text that the listing screens show.
        summerJam.setDate(4118234400L);
        String shown = ((TextInputLayout) field(fields, "Date").findViewById(R.id.date_field_input_layout)).getEditText().getText().toString();
        String listed = summerJam.getDateAsString(app);
        assertTrue(listed, listed.contains("/2100 "));
        assertEquals(listed, shown);
    }

    @Test
    public void aListingGoesWholeThroughAnIntent() {
        PostListingModel park = (PostListingModel) new PostListingModel().withWebsite("https://hangar-park.example.com")
                .withListingType("spot").withLatitude("43.2519219").withLongitude("5.3744444").withId("101").withName("Harbour Bowl");
        // The intent carries no file descriptors, so the model holds none.
        assertFalse(new Intent(app, PostDetailsActivity.class).putExtra("extra_post", (Parcelable) park).hasFileDescriptors());
        // A round trip through a parcel, using the inherited parcelled helper.
        PostListingModel copy = PostListingModel.CREATOR.createFromParcel(parcelled(park));
        assertEquals("https://hangar-park.example.com", copy.getWebsite());
        // The copy equals the original and has the same hash code, so the set keeps only one.
        assertEquals(1, new HashSet<>(Arrays.asList(park, copy)).size());
    }
}
