/*
 * Lets the user enter several links, each a SocialNetworkInputLayout row that pairs a chosen
 * social network with a URL, and serializes the filled rows as a JSON array of NetworkUrl.
 * initView wires the layout and returns a future. That future completes only after FieldsViewModel
 * delivers the available networks into the picker adapter and initField has added rows from the
 * default value. Tapping a row's start icon stores that row in currentInputLayout and shows the
 * picker, and picking a network assigns it to that stored row. The end icon removes its row. The
 * transient view fields set in initView are shared by these listeners and by getInputValues,
 * hasErrors and resetErrors, so those methods require initView to have run.
 */
package com.cynorel.rmp.models.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.links.SocialNetworkAdapter;
import com.cynorel.rmp.adapter.links.SocialNetworkFlexibleItem;
import com.cynorel.rmp.adapter.links.SocialNetworkViewHolder;
import com.cynorel.rmp.models.links.SocialNetwork;
import com.cynorel.rmp.models.links.SocialNetworkInputLayout;
import com.cynorel.rmp.models.user.NetworkUrl;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.gson.Gson;
import com.tomandrieu.utilities.RecyclerItemClickListener;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import java9.util.concurrent.CompletableFuture;

/**
 * Field letting the user enter a list of links, each one bound to a social network.
 */
public class LinksField extends BaseField {

    /**
     * These are transient, so Gson and Java serialization skip them; they are rebuilt by initView.
     */
    transient private View.OnClickListener startIconClickListener,
                                        endIconClickListener;
    transient private LinearLayout socialNetworksContainer;
    /**
     * This is the row whose start icon was tapped last. Picker selections go to it, and showErrors
     * scrolls to it.
     */
    transient private SocialNetworkInputLayout currentInputLayout;
    transient private ScrollView fragmentScrollView;
    transient private SocialNetworkAdapter<AbstractFlexibleItem<SocialNetworkViewHolder>> availableSocialNetworksAdapter;

    public LinksField(){
    }

    /**
     * This class keeps no state of its own in the Parcel, so it reads and writes only the base
     * fields.
     */
    public LinksField(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getInputValues() {
        // Only rows that have a network model, an edit text and non-empty text are kept. For
        // example, two filled rows and one blank row give a JSON array of two entries.
        final ArrayList<NetworkUrl> values = new ArrayList<>();
        for (int i = 0; i < socialNetworksContainer.getChildCount(); i++) {
            SocialNetworkInputLayout currentChild = (SocialNetworkInputLayout) socialNetworksContainer.getChildAt(i);
            if(currentChild!=null && currentChild.getSocialNetwork()!=null && currentChild.getSocialNetwork().getModel()!=null && currentChild.getEditText()!=null   && !currentChild.getEditText().getText().toString().isEmpty()){
                values.add(new NetworkUrl(currentChild.getSocialNetwork().getModel().getKey(),currentChild.getEditText().getText().toString()));
            }
        }
        // When no row qualifies, the result is null rather than an empty JSON array.
        if(values.isEmpty()){
            return null;
        }
        return new Gson().toJson(values);
    }

    @Override
    protected void resetErrors() {
        // Only rows that currently report errors are reset; the other rows are left untouched.
        for (int i = 0; i < socialNetworksContainer.getChildCount(); i++) {
            SocialNetworkInputLayout currentChild = (SocialNetworkInputLayout) socialNetworksContainer.getChildAt(i);
            if(currentChild.hasErrors()){
                currentChild.resetErrors();
            }
        }
    }

    @Override
    protected void showErrors() {
        // Nothing is scrolled until a start icon has been tapped. The scroll distance is measured
        // inside the delayed task, 200 ms later.
        if(currentInputLayout!=null){
            fragmentScrollView.postDelayed(() -> {
                fragmentScrollView.smoothScrollTo(0, AppUtils.findDistanceToScroll(fragmentScrollView,currentInputLayout));
            },200);
        }
    }

    @Override
    protected boolean hasErrors() {
        // The loop stops at the first row with errors, shows that row's error and returns true, so
        // later rows are neither checked nor marked.
        for (int i = 0; i < socialNetworksContainer.getChildCount(); i++) {
            SocialNetworkInputLayout currentChild = (SocialNetworkInputLayout) socialNetworksContainer.getChildAt(i);
            if(currentChild.hasErrors()){
                currentChild.showError();
                return true;
            }
        }
        return  false;
    }

    public MutableLiveData<ArrayList<SocialNetwork>> getValues(){
        // The ViewModel is scoped to mContext, so every field built with the same owner gets the
        // same LiveData list of networks.
        FieldsViewModel fieldsViewModel =new ViewModelProvider(mContext).get(FieldsViewModel.class);
        return fieldsViewModel.getSocialNetworks();
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView, Object rawDefaultValue) throws Exception {
            final CompletableFuture<View> promise = new CompletableFuture<>();
            RequiredTextView tvLabel = view.findViewById(R.id.field_label);
            socialNetworksContainer = view.findViewById(R.id.social_networks_container);
            RecyclerView recyclerView = view.findViewById(R.id.social_networks_recycler);
            ScrollView recyclerScrollView = view.findViewById(R.id.social_networks_scrollview);
            AppCompatImageButton addBtn = view.findViewById(R.id.field_links_add_button);
            LinearLayout linearLayoutAvailableNetworks = view.findViewById(R.id.social_networks_scrollview_container);
            this.fragmentScrollView=scrollView;

            // These four views are the only ones checked; the other lookups are used without a
            // null test.
            if(socialNetworksContainer ==null || tvLabel==null || recyclerView == null || addBtn ==null)
                throw  new Exception("Invalid layout provided");

            tvLabel.setText(getTranslatedLabel());
            tvLabel.setRequired(getRequired());

            // ============== Set up available social networks recycler
             availableSocialNetworksAdapter = new SocialNetworkAdapter<>(new ArrayList<>());
            recyclerView.setAdapter(availableSocialNetworksAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

            // =========== Initialise LinksField layouts and associated click methods
            startIconClickListener =view1 -> {
                // The start icon sits three parent levels below its row in the inflated row
                // layout. Changing the nesting of social_network_input_layout breaks this cast.
                currentInputLayout = (SocialNetworkInputLayout) view1.getParent().getParent().getParent();
                linearLayoutAvailableNetworks.setVisibility(View.VISIBLE);
                fragmentScrollView.postDelayed(() -> {
                    fragmentScrollView.smoothScrollTo(0, AppUtils.findDistanceToScroll(fragmentScrollView,currentInputLayout));
                },200);
            };

            endIconClickListener =view1 -> {
                // The end icon sits one level deeper than the start icon, so four getParent calls
                // reach the row. Removing the row also hides the picker.
                SocialNetworkInputLayout parent = (SocialNetworkInputLayout) view1.getParent().getParent().getParent().getParent();
                socialNetworksContainer.removeView(parent);
                linearLayoutAvailableNetworks.setVisibility(View.GONE);
            };

            //Hide the linear layout on outside touch
            view.setOnTouchListener((view12, motionEvent) -> {
                linearLayoutAvailableNetworks.setVisibility(View.GONE);
                // Returning false leaves the touch event unconsumed, so normal touch handling
                // still runs.
                return false;
            });

            //init the ADD button
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds an empty row with no network chosen and scrolls the form down to it.
                    addSocialNetworkInput(null,null,true);
                }
            });


            // Init the recycler for available social networks
            RecyclerItemClickListener onClickListener = new RecyclerItemClickListener(mContext,recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.e("=>","click on item  : "+position);
                    // The tapped position indexes the picker adapter. The selected network goes to
                    // currentInputLayout, which must already be set by a start-icon tap.
                    SocialNetworkFlexibleItem item = availableSocialNetworksAdapter.getItem(position);
                    currentInputLayout.setSocialNetwork(item);
                    linearLayoutAvailableNetworks.setVisibility(View.GONE);
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            });
            recyclerView.addOnItemTouchListener(onClickListener);


            // Each emission appends every network to the adapter and then calls initField, which
            // adds the default rows. The first emission completes the promise; a completed
            // CompletableFuture ignores any later complete calls.
            getValues().observe(mContext, socialNetworks -> {
                for (int i = 0; i < socialNetworks.size(); i++) {
                    SocialNetworkFlexibleItem item = new SocialNetworkFlexibleItem(socialNetworks.get(i),mContext);
                    availableSocialNetworksAdapter.addItem(
                            item
                    );
                }

                // This runs after the adapter is filled, because initField resolves each saved
                // network key through the adapter's positions.
                final CompletableFuture<View> loadJob = initField(rawDefaultValue);
                loadJob.whenComplete((view1, throwable) -> {
                    promise.complete(view);
                });

            });

            // Just add the listener to recycler view for user triggered actions
            recyclerView.addOnItemTouchListener(onClickListener);
            return promise.toCompletableFuture();
    }

    /**
     * Add an input and optionally scroll to it
     * @param hint Key of the social network to select, or null
     * @param value Default url of the input, or null
     * @param placeholder Placeholder of the input
     * @param shouldScrollDown Set to true to scroll the fragment to the newly added input
     */
    private void addSocialNetworkInput(String hint,String value,String placeholder,boolean shouldScrollDown){
        // The placeholder is applied as the hint of the row that the three-argument overload
        // returns.
        addSocialNetworkInput(hint,value,shouldScrollDown).setHint(placeholder);
    }

    private SocialNetworkInputLayout addSocialNetworkInput(String hint, String value, boolean shouldScrollDown){
        // The row is inflated without a parent and attached to socialNetworksContainer further
        // down, once its listeners, value and network are set.
        SocialNetworkInputLayout socialNetworkInputLayout = (SocialNetworkInputLayout)LayoutInflater.from(mContext).inflate(R.layout.social_network_input_layout, null,false);
        socialNetworkInputLayout.setStartIconOnClickListener(startIconClickListener);
        socialNetworkInputLayout.setEndIconOnClickListener(endIconClickListener);
        socialNetworkInputLayout.setRequired(getRequired());

        if(value !=null){
            socialNetworkInputLayout.getEditText().setText(value);
        }

        if(hint!=null){
            // Here hint is a network key that is resolved through getPositionOf. If no matching
            // item is found, the keys in the adapter are logged and the row stays without a
            // network.
            SocialNetworkFlexibleItem item = availableSocialNetworksAdapter.getItem(availableSocialNetworksAdapter.getPositionOf(hint));
            if(item!=null) {
                socialNetworkInputLayout.setSocialNetwork(item);
            }else{
                Log.e("LinksField","No social network: "+hint);
                Log.e("LinksField",availableSocialNetworksAdapter.getCurrentItems().toString());
            }
        }
        socialNetworksContainer.addView(socialNetworkInputLayout);
        // Scrolling is queued 200 ms later and measured against the row that was just added.
        if(shouldScrollDown){
            fragmentScrollView.postDelayed(() -> {
                fragmentScrollView.smoothScrollTo(0, AppUtils.findDistanceToScroll(fragmentScrollView,socialNetworkInputLayout));
            },200);

        }
        return socialNetworkInputLayout;
    }


    @Override
    public CompletableFuture<View> initField(Object rawDefaultValue) {
        final CompletableFuture<View> promise = new CompletableFuture<>();
        ArrayList<NetworkUrl> values = null;
        try{
            // The cast checks only that the object is an ArrayList, because generics are erased.
            // Any other type throws ClassCastException, which is caught and leaves values null.
            // The element types are not checked until getNetwork is called.
            values = (ArrayList<NetworkUrl>) rawDefaultValue;
        }catch(Exception e){
            e.printStackTrace();
        }
        // A missing or empty default produces one blank row showing the translated placeholder, so
        // the field always starts with at least one row.
        if(values == null || values.isEmpty()){
            addSocialNetworkInput(null,null,getTranslatedPlaceholder(),false);
        }else{
            for (int j = 0; j < values.size(); j++) {
                addSocialNetworkInput(values.get(j).getNetwork(),values.get(j).getUrl(),false);
            }
        }
        promise.complete(view);
        return promise.toCompletableFuture();
    }

    public static final Parcelable.Creator<LinksField> CREATOR = new Parcelable.Creator<LinksField>() {
        @Override
        public LinksField createFromParcel(Parcel source) {
            return new LinksField(source);
        }

        @Override
        public LinksField[] newArray(int size) {
            return new LinksField[size];
        }

    };
}
