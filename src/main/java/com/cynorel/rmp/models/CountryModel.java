package com.cynorel.rmp.models;

/**
 * A country of a JSON country list (AppUtils.fromStreamToCountryList).
 */
public class CountryModel {

    private String name;
    private String code;
}
