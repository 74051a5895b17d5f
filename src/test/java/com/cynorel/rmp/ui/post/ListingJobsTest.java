package com.cynorel.rmp.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of a listing (JOBS.md J17-J26). */
public class ListingJobsTest extends AppTestCase {

    private PostDetailsActivity openDetails(Intent intent) {
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        waitUntil("the details are shown", () -> ((LinearLayout) details.findViewById(R.id.detail_list_info)).getChildCount() > 0);
        return details;
    }

    @Test
    public void j17OpenAListingsDetails() {
        PostDetailsActivity byId = openDetails(new Intent(app, PostDetailsActivity.class)
                .putExtra(Intent.EXTRA_UID, "101"));
        assertEquals("Harbour Bowl", byId.getTitle().toString());
        assertNotNull(byId.findViewById(R.id.detailsAddFavoriteButton));
        assertNotNull(byId.findViewById(R.id.detailsShareButton));

        PostDetailsActivity bySlug = openDetails(new Intent(app, PostDetailsActivity.class)
                .putExtra(Intent.EXTRA_TITLE, "board-room"));
        assertEquals("Board Room", bySlug.getTitle().toString());
        assertEquals(View.VISIBLE, bySlug.findViewById(R.id.claim_listing_layout).getVisibility());
        assertNull(bySlug.findViewById(R.id.detailsEditButton));

        PostListingModel newSpot = (PostListingModel) new PostListingModel().withListingType("spot")
                .withLatitude("42.7").withLongitude("2.89").withFormattedAddress("Somewhere street")
                .withId("-404").withName("New spot");
        PostDetailsActivity notCreated = openDetails(new Intent(app, PostDetailsActivity.class)
                .putExtra("extra_post", (Parcelable) newSpot));
        assertEquals(app.getString(R.string.spot_not_created_suggest_add_it),
                ((TextView) notCreated.findViewById(R.id.detail_instructions)).getText().toString());
        assertEquals(0, ((LinearLayout) notCreated.findViewById(R.id.detail_buttons_list)).getChildCount());
    }
}
