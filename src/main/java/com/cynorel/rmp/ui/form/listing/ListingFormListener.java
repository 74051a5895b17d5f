/*
 * Contract through which a listing form reports errors and values.
 */
package com.cynorel.rmp.ui.form.listing;

import java.util.ArrayList;
import java.util.Map;

public interface ListingFormListener {

    ArrayList<String> getFormErrors();
    Map<String,String> getFormValues();
}
