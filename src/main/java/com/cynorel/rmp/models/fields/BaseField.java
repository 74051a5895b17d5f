/*
 * Abstract base for one form field described by JSON: it holds the serialized properties, maps the
 * type to a layout, renders and validates the field, and rebuilds a concrete subclass from JSON by
 * type. getFieldFromType picks the subclass with Gson. getRender then stores the
 * PhotoTakerActivity, inflates the field_<type> layout into the root's container and hands it to
 * the subclass's initView, which fills it through initField. isValid runs the subclass's
 * resetErrors, hasErrors and showErrors in that order, and getMappedValue pairs the slug with
 * getInputValues. The transient context and view are set only by getRender, so translation and
 * input methods need it to have run first.
 */
package com.cynorel.rmp.models.fields;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.fields.conditions.ConditionModel;
import com.cynorel.rmp.models.fields.images.NoPicField;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.PhotoTakerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Exclude;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tomandrieu.utilities.SeeykoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import java9.util.concurrent.CompletableFuture;

public abstract class BaseField implements Parcelable {

    // == STATIC FIELDS ==
    protected static final String TAG = "Base Field";
    protected static final String WRONG_INIT_OBJECT_EXCEPTION_MESSAGE = "Try to init field with wrong object";
    /**
     * Takes three values in order: listing type, slug and property name. For example, listingType
     * "event" and slug "title" give "form_event_title_label".
     */
    private static final String FORM_TRANSLATION_KEY = "form_%s_%s_%s";

    // == PRIVATE MEMBERS ==

    /************************************************************
     * OBJECT PROPERTIES
     ************************************************************/

    /**
     * The field type
     */
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * The field slug
     */
    @Expose
    @SerializedName("slug")
    private String slug;

    /**
     * Serialized as "default"; the leading underscore only keeps the Java name off the keyword.
     */
    @Expose
    @SerializedName("default")
    private String _default;

    /**
     * A Long, so it can be absent from the JSON and stay null.
     */
    @Expose
    @SerializedName("priority")
    private Long priority;

    /**
     * Boxed, so it stays null when the JSON omits it.
     */
    @Expose
    @SerializedName("is_custom")
    private Boolean isCustom;

    /**
     * Feeds the translation keys. It is not a parameter of the full constructor and is not written
     * to the Parcel, so both paths keep the initializer's empty string.
     */
    @SuppressWarnings("CanBeFinal")
    @Expose
    @SerializedName("listingType")
    private String listingType = "";


    /************************************************************
     * SPECIFIC PROPERTIES
     ************************************************************/

    /**
     * The field name
     */
    @Expose
    @SerializedName("label")
    private String label = "";

    /**
     * The field name
     */
    @Expose
    @SerializedName("default_label")
    private String defaultLabel = "";

    /**
     * The place holder if is displayed on the field
     */
    @Expose
    @SerializedName("placeholder")
    private String placeholder = "";

    /**
     * The description of the field
     */
    @Expose
    @SerializedName("description")
    private String description = "";

    /************************************************************
     * VALIDITY PROPERTIES
     ************************************************************/

    /**
     * Is the field required to be submited
     */
    @Expose
    @SerializedName("required")
    private Boolean required;

    /**
     * Tell if the field should be displayed on admin
     */
    @Expose
    @SerializedName("show_in_admin")
    private Boolean showInAdmin;

    /**
     * Tell if the field should be dispalyed on submit form
     */
    @Expose
    @SerializedName("show_in_submit_form")
    private Boolean showInSubmitForm;

    /**
     * Tell if the field can have condition logic on display
     */
    @Expose
    @SerializedName("conditional_logic")
    private Boolean conditionalLogic;

    /**
     * An array of array of ConditionModel
     */
    @Expose
    @SerializedName("conditions")
    private ArrayList<ArrayList<ConditionModel>> conditions;


    @SuppressWarnings("WeakerAccess")
    @Exclude
    protected transient PhotoTakerActivity mContext;

    /**
     * Root of the inflated layout, set in getRender before initView runs. The shown subclasses
     * complete initField's future with it.
     */
    @SuppressWarnings("WeakerAccess")
    @Exclude
    protected transient View view;

    /************************************************************
     * CONSTRUCTORS / DESTRUCTURS
     ************************************************************/


    /**
     * Public constructor
     */
    public BaseField() {
        description = "";
        placeholder = "";
        label = "";

        listingType = "";
        // Starting with an empty list lets canBeRendered loop over it without a null check when no
        // conditions were given.
        conditions = new ArrayList<>();
    }

    /**
     * Public constructor
     */
    public BaseField(String type, String slug, String _default, Long priority, Boolean isCustom, String label, String defaultLabel, String placeholder,
                     String description, Boolean required, Boolean showInAdmin, Boolean showInSubmitForm,
                     Boolean conditionalLogic, ArrayList<ArrayList<ConditionModel>> conditions) {

        // The conditions list is stored as the same reference that was passed, and it may be null;
        // canBeRendered then fails with a NullPointerException when categories are selected.
        this.type = type;
        this.slug = slug;
        this._default = _default;
        this.priority = priority;
        this.isCustom = isCustom;
        this.label = label;
        this.defaultLabel = defaultLabel;
        this.placeholder = placeholder;
        this.description = description;
        this.required = required;
        this.showInAdmin = showInAdmin;
        this.showInSubmitForm = showInSubmitForm;
        this.conditionalLogic = conditionalLogic;
        this.conditions = conditions;
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. readValue reads back the
     * type tag that writeValue stored, so null properties survive the round trip. Changing the
     * order on only one side shifts every later value.
     */
    protected BaseField(Parcel in) {
        this.type = (String) in.readValue(String.class.getClassLoader());
        this.slug = (String) in.readValue(String.class.getClassLoader());
        this._default = (String) in.readValue(String.class.getClassLoader());
        this.priority = (Long) in.readValue(Long.class.getClassLoader());
        this.isCustom = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.label = (String) in.readValue(String.class.getClassLoader());
        this.defaultLabel = (String) in.readValue(String.class.getClassLoader());
        this.placeholder = (String) in.readValue(String.class.getClassLoader());
        this.description = (String) in.readValue(String.class.getClassLoader());
        this.required = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.showInAdmin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.showInSubmitForm = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.conditionalLogic = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.conditions = in.readArrayList(ConditionModel.class.getClassLoader());
    }

    // == METHODS ==

    /************************************************************
     * PUBLIC METHODS
     ************************************************************/


    /**
     * Show the errors found on the field
     */
    @Exclude
    protected abstract void showErrors();


    /**
     * Remove the eventual error provided by the field
     */
    @Exclude
    protected abstract void resetErrors();

    /**
     * Tell if the field has errors
     */
    @Exclude
    protected abstract boolean hasErrors();


    /**
     * Fills the already-bound input views from a stored value. Subclasses complete the future with
     * view, so it needs getRender to have set it.
     */
    public abstract CompletableFuture<View> initField(Object value);

    /**
     * Subclasses return the current input as text, or null when the input is empty. getMappedValue
     * sends this value on.
     */
    @Exclude
    public abstract String getInputValues();

    /**
     * Override to pass view container
     *
     * @param container
     */
    @Exclude
    public abstract CompletableFuture<View> initView(View container, ScrollView root, Object defaultValue) throws Exception;


    /**
     * ==== GETTERS / SETTERS ====
     */

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Exclude
    protected String getTypeUnderscored() {
        // Needs type to be set, or this throws a NullPointerException. For example,
        // "recurring-date" becomes "recurring_date".
        return getType().replaceAll("-", "_");
    }

    /**
     * Each with* setter returns this so calls can be chained, and each gives back the same
     * BaseField instance.
     */
    public BaseField withType(String type) {
        this.type = type;
        return this;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public BaseField withSlug(String slug) {
        this.slug = slug;
        return this;
    }

    public String getDefault() {
        return _default;
    }

    public void setDefault(String _default) {
        this._default = _default;
    }

    public BaseField withDefault(String _default) {
        this._default = _default;
        return this;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public BaseField withPriority(Long priority) {
        this.priority = priority;
        return this;
    }

    public Boolean getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(Boolean isCustom) {
        this.isCustom = isCustom;
    }

    public BaseField withIsCustom(Boolean isCustom) {
        this.isCustom = isCustom;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public BaseField withLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDefaultLabel() {
        return defaultLabel;
    }

    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    public BaseField withDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
        return this;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    @Exclude
    public String getTranslatedLabel() {
        String label = getLabel();
        try {
            // The translated text replaces the label for the key form_<listingType>_<slug>_label.
            // If translate throws, the exception goes to Crashlytics and the stored label is
            // returned.
            label = AppUtils.translate(mContext, String.format(FORM_TRANSLATION_KEY, this.listingType, this.slug, "label"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return label;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public BaseField withPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public String getDescription() {
        return description;
    }

    @Exclude
    public String getTranslatedPlaceholder() {
        String placeholder = getPlaceholder();
        try {
            // Same scheme as the label with the suffix "placeholder". The stored placeholder is
            // returned only when translate throws.
            placeholder = AppUtils.translate(mContext, String.format(FORM_TRANSLATION_KEY, this.listingType, this.slug, "placeholder"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return placeholder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BaseField withDescription(String description) {
        this.description = description;
        return this;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public BaseField withRequired(Boolean required) {
        this.required = required;
        return this;
    }

    public Boolean getShowInAdmin() {
        return showInAdmin;
    }

    public void setShowInAdmin(Boolean showInAdmin) {
        this.showInAdmin = showInAdmin;
    }

    public BaseField withShowInAdmin(Boolean showInAdmin) {
        this.showInAdmin = showInAdmin;
        return this;
    }

    public Boolean getShowInSubmitForm() {
        return showInSubmitForm;
    }

    public void setShowInSubmitForm(Boolean showInSubmitForm) {
        this.showInSubmitForm = showInSubmitForm;
    }

    public BaseField withShowInSubmitForm(Boolean showInSubmitForm) {
        this.showInSubmitForm = showInSubmitForm;
        return this;
    }

    public Boolean getConditionalLogic() {
        return conditionalLogic;
    }

    public void setConditionalLogic(Boolean conditionalLogic) {
        this.conditionalLogic = conditionalLogic;
    }

    public BaseField withConditionalLogic(Boolean conditionalLogic) {
        this.conditionalLogic = conditionalLogic;
        return this;
    }

    public ArrayList<ArrayList<ConditionModel>> getConditions() {
        return conditions;
    }

    public void setConditions(ArrayList<ArrayList<ConditionModel>> conditions) {
        this.conditions = conditions;
    }

    /**
     * ==== OVERRIDES ====
     */

    @Override
    public String toString() {
        return "type: " + this.type + ", slug: " + this.slug;
    }

    @Override
    public int hashCode() {
        // Derived from toString, so two fields with the same type and slug hash alike whatever
        // their other properties.
        return toString().hashCode();
    }


    /**
     * Equality rests only on the hash of "type: …, slug: …". Label, priority, conditions and the
     * rest are ignored, and any BaseField subclass can match another subclass with the same type
     * and slug.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof BaseField)) {
            return false;
        }

        BaseField o = (BaseField) anObject;
        if (o.hashCode() != hashCode()) {
            return false;
        }

        return true;
    }

    @Exclude
    public String getTranslatedDescription() {
        String description = getDescription();
        try {
            // Key form_<listingType>_<slug>_description. The stored description is the fallback
            // only when translate throws.
            description = AppUtils.translate(mContext, String.format(FORM_TRANSLATION_KEY, this.listingType, this.slug, "description"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return description;
    }


    public BaseField withConditions(ArrayList<ArrayList<ConditionModel>> conditions) {
        setConditions(conditions);
        return this;
    }

    @Exclude
    public HashMap<String, String> getMappedValue() {
        HashMap<String, String> map = new HashMap<>();
        map.put(getSlug(), getInputValues());
        return map;
    }

    /**
     * resetErrors comes first because the subclasses recompute some flags only on some paths, for
     * example only when the field is required. Without the reset, a flag from an earlier check
     * would stay set. Errors are logged under the slug and shown on the field before false is
     * returned.
     */
    @Exclude
    public boolean isValid() {
        this.resetErrors();
        if (this.hasErrors()) {
            Log.e(this.getSlug(), "has error");
            this.showErrors();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must be called before any translation, validation or input method, since it is the only
     * place that sets mContext and view. root must contain a ViewGroup with the id container, or
     * addView throws on null.
     */
    @Exclude
    public CompletableFuture<View> getRender(PhotoTakerActivity context, ScrollView root, Object defaultValue) throws Exception {

        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        String layoutIdentifier = getLayoutIdentifier();
        View rootLayout;

        // load the layout to init
        try {
            // The layout resource is found by name, for example field_email for type "email". It
            // is inflated without a parent, so it is attached only when added to the container
            // below.
            rootLayout = inflater.inflate(SeeykoUtils.getIdentifier(layoutIdentifier, "layout", context), null, false);
        } catch (Exception e) {
            e.printStackTrace();
            // The original stack trace is printed and replaced by an exception that names the
            // layout that failed.
            throw new Exception("Failed to instatied layout : " + layoutIdentifier);
        }

        this.view = rootLayout;

        // Init layout container
        ViewGroup container = root.findViewById(R.id.container);

        // Add layout to the container to create view's dependencies
        container.addView(rootLayout);

        CompletableFuture<View> viewToReturn = new CompletableFuture<>();

        // initView runs only after the layout is in the hierarchy. The returned future completes
        // with initView's value even when that future ends with an error, in which case the value
        // is null and the exception is not passed on.
        initView(rootLayout, root, defaultValue).toCompletableFuture()
                .whenComplete((v, e) -> viewToReturn.complete(v));

        return viewToReturn.toCompletableFuture();
    }

    /**
     * Return the layout's filename to display in choosen field model
     *
     * @return The layout's file
     */
    protected String getLayoutIdentifier() {
        // For example, type "recurring-date" gives "field_recurring_date". A subclass can override
        // this to use another layout.
        return "field_" + getTypeUnderscored();
    }

    /**
     * A null or empty category list always renders. Otherwise each selected id is compared with
     * the first ConditionModel of every condition group, and the first match returns true. With
     * ids [a, b] and groups [[c1], [c2, c3]], the order is c1·a, c2·a, c1·b, c2·b, and c3 is never
     * checked. Each group needs at least one element. No groups and a non-empty list give false.
     */
    public boolean canBeRendered(ArrayList<String> selectedCategoriesId) {
        if (selectedCategoriesId != null && !selectedCategoriesId.isEmpty()) {
            for (int j = 0; j < selectedCategoriesId.size(); j++) {
                for (int i = 0; i < getConditions().size(); i++) {

                    ConditionModel conditionModel = getConditions().get(i).get(0);

                    // If is not compatible try next if don't have other
                    if (conditionModel.compare(selectedCategoriesId.get(j))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public View getView() {
        return view;
    }

    /**
     * Called with the result of an activity started for the field
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @SuppressWarnings("unchecked")
    @Exclude
    public static <Field extends BaseField> Field getFieldFromType(String type, String json) {
        // With this policy, longs are written as strings when Gson serializes. Only fromJson is
        // used here.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
        Gson gson = gsonBuilder.create();

        try {
            // Each case parses the whole JSON into the concrete subclass. The unchecked cast means
            // the caller's Field type must match, or the assignment at the call site throws
            // ClassCastException. Unknown types return null.
            switch (type) {
                case "text":
                case "texteditor":
                    return (Field) gson.fromJson(json, TextField.class);
                case "email":
                    return (Field) gson.fromJson(json, EmailField.class);
                case "location":
                    return (Field) gson.fromJson(json, LocationField.class);
                case "links":
                    return (Field) gson.fromJson(json, LinksField.class);
                case "url":
                    return (Field) gson.fromJson(json, UrlField.class);
                case "date":
                    return (Field) gson.fromJson(json, DateField.class);
                case "recurring-date":
                    return (Field) gson.fromJson(json, RecurringDateField.class);
                case "form-heading":
                    // A form-heading whose JSON mentions "event-images" breaks out of the switch
                    // and returns null.
                    if (!json.contains("event-images")) {
                        return (Field) gson.fromJson(json, FormHeadingField.class);
                    }
                    break;
                case "no-pic":
                    return (Field) gson.fromJson(json, NoPicField.class);
                case "term-select":
                    // The JSON is parsed twice: first as TermsSelectField, only to read the
                    // template, then again into the subclass for that template. The hierarchy
                    // template and any other template fall through to null.
                    TermsSelectField field = gson.fromJson(json, TermsSelectField.class);

                    if (field.getTermsTemplate().equals(TermsSelectField.TEMPLATE_CHECKLIST)) {
                        return (Field) gson.fromJson(json, TermsChecklistSelectField.class);
                    } else if (field.getTermsTemplate().equals(TermsSelectField.TEMPLATE_SELECT)) {
                        return (Field) gson.fromJson(json, TermsSingleSelectField.class);
                    } else if (field.getTermsTemplate().equals(TermsSelectField.TEMPLATE_MULTISELECT)) {
                        return (Field) gson.fromJson(json, TermsMultiSelectField.class);
                    } else if (field.getTermsTemplate().equals(TermsSelectField.TEMPLATE_HIERARCHY)) {
                    }
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any parse or lookup failure is printed and turns into a null result instead of
            // propagating.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. writeValue tags each value with its type,
        // which lets null values be read back.
        dest.writeValue(this.type);
        dest.writeValue(this.slug);
        dest.writeValue(this._default);
        dest.writeValue(this.priority);
        dest.writeValue(this.isCustom);
        dest.writeValue(this.label);
        dest.writeValue(this.defaultLabel);
        dest.writeValue(this.placeholder);
        dest.writeValue(this.description);
        dest.writeValue(this.required);
        dest.writeValue(this.showInAdmin);
        dest.writeValue(this.showInSubmitForm);
        dest.writeValue(this.conditionalLogic);
        // Written last, which is why the constructor reads it with readArrayList after the
        // booleans.
        dest.writeList(this.conditions);
    }
}
