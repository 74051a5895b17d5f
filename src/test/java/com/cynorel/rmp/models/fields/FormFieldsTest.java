/*
 * Checks the rules the listing form builds on: BaseField.getFieldFromType maps a server field
 * type, plus keys such as terms-template or slug, to a field class or to null. It also checks that
 * a conditional field renders only for some package lists from the local API, that an optional
 * text passes validation when empty, and that a field list and a RecurringDate survive a parcel.
 * field builds the JSON one type needs, givePackages rewrites an account's packages inside
 * ApiServer's static state by reflection, and packages reads them back through PackageViewModel,
 * waiting for its LiveData.
 */
package com.cynorel.rmp.models.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.R;
import com.cynorel.rmp.models.fields.date.RecurringDate;
import com.cynorel.rmp.models.network.JsonArrayResponse;
import com.cynorel.rmp.models.user.packages.PackageResponseModel;
import com.cynorel.rmp.models.user.packages.PackageViewModel;
import com.cynorel.rmp.ui.add.listing.EditListingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import localapi.ApiServer;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Rules the listing form rests on (J22, J23). */
public class FormFieldsTest extends AppTestCase {

    @Test
    public void eachFieldTypeOfTheServerGivesItsFieldAndOthersNone() {
        // Both "text" and "texteditor" map to TextField.
        assertEquals(TextField.class, field("text", "").getClass());
        assertEquals(TextField.class, field("texteditor", "").getClass());
        assertEquals(EmailField.class, field("email", "").getClass());
        assertEquals(LocationField.class, field("location", "").getClass());
        assertEquals(LinksField.class, field("links", "").getClass());
        assertEquals(UrlField.class, field("url", "").getClass());
        assertEquals(DateField.class, field("date", "").getClass());
        assertEquals(RecurringDateField.class, field("recurring-date", "").getClass());
        assertEquals(FormHeadingField.class, field("form-heading", "").getClass());
        // The same form-heading type gives null once its slug is "event-images", so the slug can
        // rule a field out.
        assertNull(field("form-heading", ", \"slug\": \"event-images\""));
        // For term-select the class follows terms-template; a template not handled here, such as
        // "hierarchy", gives null.
        assertEquals(TermsChecklistSelectField.class, field("term-select", ", \"terms-template\": \"checklist\"").getClass());
        assertEquals(TermsSingleSelectField.class, field("term-select", ", \"terms-template\": \"single-select\"").getClass());
        assertEquals(TermsMultiSelectField.class, field("term-select", ", \"terms-template\": \"multiselect\"").getClass());
        assertNull(field("term-select", ", \"terms-template\": \"hierarchy\""));
        // A type with no mapping, such as "file", gives null rather than throwing.
        assertNull(field("file", ""));
    }

    @Test
    public void aConditionalFieldShowsAsTheUsersPackagesAllow() throws ReflectiveOperationException {
        String token = signIn("lea@example.com", "Skate2021").getRmpAuthToken();
        // The form loads asynchronously; its LiveData stays null until the answer arrives.
        MutableLiveData<ArrayList<BaseField>> shopForm = new FieldsViewModel<BaseField>(app).getFields("shops");
        waitUntil("the shop form", () -> shopForm.getValue() != null);
        BaseField website = null;
        for (BaseField f : shopForm.getValue()) {
            // The last field with slug job_website wins; if none matches, website stays null and
            // the next line throws.
            if (f.getSlug().equals("job_website")) website = f;
        }
        assertTrue(website.getConditionalLogic());

        // users/packages answers no packages: the given code shows the field (its own branch for none)
        assertEquals(Collections.emptyList(), packages(token));
        // An empty package list renders the field.
        assertTrue(website.canBeRendered(packages(token)));
        // Account "2" is given packages "2", "6000" and "5001"; that list renders the field, while
        // the same list without "5001" on the next lines does not.
        givePackages("2", "6000", "5001");
        assertTrue(website.canBeRendered(packages(token)));
        givePackages("2", "6000");
        assertFalse(website.canBeRendered(packages(token)));
    }

    /** The minimum length is for a text given: an optional field may stay empty. */
    @Test
    public void anOptionalTextLeftEmptyIsValid() throws Exception {
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class).setup().get();
        BaseField nickname = field("text", ", \"required\": false, \"minlength\": \"3\"");
        // getRender puts the field's view into the form's scroll view; isValid is checked only
        // after that.
        nickname.getRender(form, form.findViewById(R.id.scroll_view), null);
        assertTrue(nickname.isValid());
    }

    /** The form's data put in a Bundle (an Intent, saved state) comes back as it went. */
    @Test
    public void fieldListsAndRecurringDatesComeBackFromAParcel() {
        JsonObject title = JsonParser.parseString("{\"type\": \"text\", \"slug\": \"job_title\"}").getAsJsonObject();
        // The constructor takes the data list, a message, a status code and a status text.
        JsonArrayResponse fields = new JsonArrayResponse(new ArrayList<>(Collections.singletonList(title)), "", 200, "success");
        assertEquals(Collections.singletonList(title), JsonArrayResponse.CREATOR.createFromParcel(parcelled(fields)).getData());

        RecurringDate once = new RecurringDate().setStart("s").setEnd("e");
        // Compared through toMap, so the check covers the keys and values that go to the server.
        assertEquals(once.toMap(), RecurringDate.CREATOR.createFromParcel(parcelled(once)).toMap());
    }

    /** A purchase, which the stand-in never makes: the packages are put on its account from here. */
    @SuppressWarnings("unchecked")
    private static void givePackages(String userId, String... packageIds) throws ReflectiveOperationException {
        // Reads ApiServer's private static "users" map; renaming that field or the account's
        // "packages" field breaks this by reflection.
        java.lang.reflect.Field users = ApiServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object account = ((Map<String, ?>) users.get(null)).get(userId);
        java.lang.reflect.Field packages = account.getClass().getDeclaredField("packages");
        packages.setAccessible(true);
        List<String> owned = (List<String>) packages.get(account);
        // Clear then addAll replaces the owned list in place rather than appending, so the
        // account's list object must be mutable.
        owned.clear();
        owned.addAll(Arrays.asList(packageIds));
    }

    private static BaseField field(String type, String more) {
        // field("email", "") parses {"type": "email", "slug": "s"}; a non-empty more must start
        // with a comma to stay valid JSON.
        return BaseField.getFieldFromType(type, "{\"type\": \"" + type + "\", \"slug\": \"s\"" + more + "}");
    }

    private ArrayList<String> packages(String token) {
        MutableLiveData<PackageResponseModel> answer = new PackageViewModel(app).getUserPackages(token);
        waitUntil("users/packages", () -> answer.getValue() != null);
        // The LiveData is set only when the call answers, so waiting for non-null makes getValue
        // safe here.
        return answer.getValue().getPackagesId();
    }
}
