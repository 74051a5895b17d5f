/*
 * Holds one taxonomy term as Gson reads it from JSON: group, taxonomy id, taxonomy name,
 * description, parent, item count and filter, on top of the id, name, picture, slug and status
 * kept by RmpModel. It can be parceled, with RmpModel's fields first and this class's seven values
 * after them in a fixed order. Each field has a getter, a setter and a with... method that returns
 * the same instance for chaining. Equality can also be tested against a plain String holding the
 * term's name.
 */
package com.cynorel.rmp.models.terms;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.RmpModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermModel extends RmpModel implements Parcelable {

    /**
     * Reads each value in exactly the order writeToParcel writes it. readValue keeps nulls, so any
     * of these fields can come back null.
     */
    protected TermModel(Parcel in) {
        super(in);
        termGroup = (Long) in.readValue((Long.class.getClassLoader()));
        termTaxonomyId = (Long) in.readValue((Long.class.getClassLoader()));
        taxonomy = (String) in.readValue((String.class.getClassLoader()));
        description = (String) in.readValue((String.class.getClassLoader()));
        parent = (Long) in.readValue((Long.class.getClassLoader()));
        count = (Long) in.readValue((Long.class.getClassLoader()));
        filter = (String) in.readValue((String.class.getClassLoader()));
    }

    public TermModel() {
    }

    @SerializedName("term_group")
    @Expose
    private Long termGroup;
    @SerializedName("term_taxonomy_id")
    @Expose
    private Long termTaxonomyId;
    @SerializedName("taxonomy")
    @Expose
    private String taxonomy;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("parent")
    @Expose
    private Long parent;
    @SerializedName("count")
    @Expose
    private Long count;
    @SerializedName("filter")
    @Expose
    private String filter;

    /**
     * Passes the five shared fields to RmpModel and stores the seven term fields as given, without
     * null checks.
     */
    public TermModel(String id, String name, String pictureUrl, String slug, String status, Long termGroup, Long termTaxonomyId, String taxonomy, String description, Long parent, Long count, String filter) {
        super(id, name, pictureUrl, slug, status);
        this.termGroup = termGroup;
        this.termTaxonomyId = termTaxonomyId;
        this.taxonomy = taxonomy;
        this.description = description;
        this.parent = parent;
        this.count = count;
        this.filter = filter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order of these calls is the parcel layout. A new field must be added at the same
        // place in the Parcel constructor.
        dest.writeValue(termGroup);
        dest.writeValue(termTaxonomyId);
        dest.writeValue(taxonomy);
        dest.writeValue(description);
        dest.writeValue(parent);
        dest.writeValue(count);
        dest.writeValue(filter);
    }

    public static final Creator<TermModel> CREATOR = new Creator<TermModel>() {

        @Override
        public TermModel createFromParcel(Parcel in) {
            return new TermModel(in);
        }

        @Override
        public TermModel[] newArray(int size) {
            return (new TermModel[size]);
        }

    };

    public Long getTermGroup() {
        return termGroup;
    }

    public void setTermGroup(Long termGroup) {
        this.termGroup = termGroup;
    }

    public TermModel withTermGroup(Long termGroup) {
        this.termGroup = termGroup;
        return this;
    }

    public Long getTermTaxonomyId() {
        return termTaxonomyId;
    }

    public void setTermTaxonomyId(Long termTaxonomyId) {
        this.termTaxonomyId = termTaxonomyId;
    }

    public TermModel withTermTaxonomyId(Long termTaxonomyId) {
        this.termTaxonomyId = termTaxonomyId;
        return this;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public TermModel withTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TermModel withDescription(String description) {
        this.description = description;
        return this;
    }

    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public TermModel withParent(Long parent) {
        this.parent = parent;
        return this;
    }

    /**
     * This is a boxed Long, so it can be null. TermAdapter concatenates it into its row label,
     * where a null shows as "null".
     */
    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public TermModel withCount(Long count) {
        this.count = count;
        return this;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public TermModel withFilter(String filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Only the taxonomy id, taxonomy and count are added to RmpModel's text. Group, description,
     * parent and filter do not appear.
     */
    @Override
    public String toString() {
        return super.toString() + ", termTaxonomyId: " + termTaxonomyId + ", taxonomy: " + taxonomy + ", count: " + count;
    }

    /**
     * The hash comes from toString. Two terms that differ only in fields toString leaves out share
     * a hash, and changing a shown field after the term is put in a hash set changes its hash.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof String)
            return this.getName().equals(other);
        return super.equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
