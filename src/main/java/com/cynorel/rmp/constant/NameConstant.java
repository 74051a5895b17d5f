/*
 * Display names for sports and marker types; LOGO_URLS in RmpConstant keys on the exact STREET,
 * SKATEPARK and PUMPTRACK spellings.
 */
package com.cynorel.rmp.constant;

public class NameConstant {
    public static final String STREET = "Street";
    public static final String SKATEBOARD = "Skateboard";

    public static final String SKATEPARK = "Skatepark";
    public static final String PUMPTRACK = "Pumptrack";
    public static final String BMX = "BMX";
    public static final String INLINE = "Inline";
    public static final String SCOOTER = "Scooter";
}
