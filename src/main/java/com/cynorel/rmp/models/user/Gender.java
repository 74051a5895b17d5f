/*
 * Integer codes for gender values, from 0 for unknown to 3 for female.
 */
package com.cynorel.rmp.models.user;

public class Gender {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_OTHER = 1;
    public static final int GENDER_MALE = 2;
    public static final int GENDER_FEMALE = 3;

}
