package com.cynorel.rmp.models.fields.conditions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One display condition of a form field: the field is shown when the selected id (a user's
 * package id) matches value, or differs from it with the operator "!=".
 */
public class ConditionModel implements Serializable {

    private static final long serialVersionUID = 7510370260935826244L;

    @SerializedName("field")
    @Expose
    private String field;
    @SerializedName("operator")
    @Expose
    private String operator;
    @SerializedName("value")
    @Expose
    private String value;

    public boolean compare(String selectedCategoryId) {
        boolean equal = value != null && value.equals(selectedCategoryId);
        return "!=".equals(operator) ? !equal : equal;
    }

    @Override
    public String toString() {
        return field + " " + operator + " " + value;
    }
}
