/*
 * Shows a popup card for one map marker, with its title, a photo pager and buttons for details,
 * navigation and starting a session. newInstance stores the marker in the fragment arguments,
 * onCreate reads it back into selectedMarker, and onViewCreated binds the views from it. Every
 * click is routed through onClick, which opens the post details screen, an external navigation
 * intent, or session creation if a user is logged in. The view fields and their getters stay null
 * until onViewCreated has run.
 */
package com.cynorel.rmp.ui.mypark.maps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.ui.post.PhotoPager;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import me.grantland.widget.AutofitTextView;
import me.relex.circleindicator.CircleIndicator;

public class RmpMarkerPopupFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only from the arguments in onCreate or through setSelectedMarker, and may be null, so
     * onViewCreated checks it before each use.
     */
    private MarkerModel selectedMarker;
    private AutofitTextView titleView;
    private ImageButton goToGpsButton;
    private ImageButton createSessionBtn;
    private View fullTitleView;

    /**
     * Puts the marker under "extra_object", the same key onCreate reads, so the marker survives
     * the fragment being recreated from its arguments.
     */
    public static RmpMarkerPopupFragment newInstance(MarkerModel selectedMarker) {
        RmpMarkerPopupFragment rmpMarkerPopupFragment = new RmpMarkerPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_object", selectedMarker);
        rmpMarkerPopupFragment.setArguments(bundle);
        return rmpMarkerPopupFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be present, as they are when the fragment is built through
        // newInstance; the cast relies on that key holding a MarkerModel.
        setSelectedMarker((MarkerModel) getArguments().getParcelable("extra_object"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.popup_details_info_window, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            fullTitleView = view.findViewById(R.id.popup_details_title_layout);
            fullTitleView.setOnClickListener(this);
            titleView = view.findViewById(R.id.popup_details_title);
            goToGpsButton = view.findViewById(R.id.popup_details_goto_gps);
            goToGpsButton.setOnClickListener(this);
            createSessionBtn = view.findViewById(R.id.popup_details_create_session);
            createSessionBtn.setOnClickListener(this);
            ViewPager viewPager = view.findViewById(R.id.popup_image_pager);
            CircleIndicator circleIndicator = view.findViewById(R.id.popup_circle_indicator);
            circleIndicator.setViewPager(viewPager);

            if (selectedMarker != null) {
                titleView.setText(selectedMarker.getTitle());
                if (selectedMarker.getObject() != null) {
                    // Compares the listing type case-insensitively with "spot": "Spot" or "SPOT"
                    // keeps the create-session button, while any other type, such as "park", hides
                    // it.
                    if (!selectedMarker.getObject().getListingType().toLowerCase().equals("spot".toLowerCase()))
                        createSessionBtn.setVisibility(View.GONE);
                    // The pager gets an adapter only when the marker has a listing object;
                    // otherwise it stays empty.
                    viewPager.setAdapter(new PhotoPager(getContext(), selectedMarker.getObject().getGalleryNotEmpty()));
                }
            }
            // The gallery section is shown only for a listing with a non-empty gallery; a null
            // marker, a missing listing or an empty gallery hides it.
            if (selectedMarker != null && selectedMarker.getObject() != null && !selectedMarker.getObject().getGallery().isEmpty()) {
                view.findViewById(R.id.popup_gallery_layout).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.popup_gallery_layout).setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            if (selectedMarker != null && selectedMarker.getObject() == null) {
                if (selectedMarker.getTitle() != null) {
                    FirebaseCrashlytics.getInstance().log("Title : " + selectedMarker.getTitle());
                }
                if (selectedMarker.getPosition() != null) {
                    FirebaseCrashlytics.getInstance().log("Position: " + selectedMarker.getPosition().toString());
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void showDetails() {
        // A marker without a listing has no details to open.
        if (selectedMarker == null || selectedMarker.getObject() == null) return;
        // Passes the listing's id, not the marker's, under EXTRA_UID for the details screen to
        // load.
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra(Intent.EXTRA_UID, selectedMarker.getObject().getId());
        startActivity(intent);
    }

    /**
     * Only replaces the field; calling it after onViewCreated does not rebind views that are
     * already shown.
     */
    public void setSelectedMarker(MarkerModel selectedMarker) {
        this.selectedMarker = selectedMarker;
    }

    @Override
    public void onClick(View v) {
        // The title row and the more-info button share one action, so a tap on either opens the
        // details.
        switch (v.getId()) {
            case R.id.popup_details_title_layout:
            case R.id.popup_details_more_info_btn: {
                showDetails();
                break;
            }
            case R.id.popup_details_goto_gps: {
                // Navigation uses the marker's own latitude and longitude, so it works even when
                // the marker has no listing object.
                requireActivity().startActivity(AppUtils.getNavigationIntent(selectedMarker.getLatitude(), selectedMarker.getLongitude()));
                break;
            }
            case R.id.popup_details_create_session: {
                // Session creation needs a logged-in user. Otherwise a sign-in snackbar is
                // anchored to a view looked up in the host activity, which therefore has to
                // contain activity_main_menu_layout.
                if (LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
                    Intent intent = new Intent(requireContext(), CreateSessionActivity.class);
                    // The listing object is cast to Parcelable so that it can travel as an intent
                    // extra.
                    intent.putExtra("extra_session_marker", (Parcelable) selectedMarker.getObject());
                    requireContext().startActivity(intent);
                } else {
                    AppUtils.showAuthSnackbar(requireActivity().findViewById(R.id.activity_main_menu_layout));
                }
                break;
            }
        }
    }

    /**
     * Each of these getters returns null until onViewCreated has bound the views.
     */
    public AutofitTextView getTitleView() {
        return titleView;
    }

    public ImageButton getGoToGpsButton() {
        return goToGpsButton;
    }

    public ImageButton getCreateSessionBtn() {
        return createSessionBtn;
    }

    public View getFullTitleView() {
        return fullTitleView;
    }
}
