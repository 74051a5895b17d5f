// Stand-in for the Places SDK (places 6.x, the only one served, needs Compose and newer AndroidX than this app uses): kinds of result.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
