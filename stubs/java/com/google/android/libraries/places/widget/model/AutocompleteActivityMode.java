// Stand-in for the Places SDK (places 6.x, the only one served, needs Compose and newer AndroidX than this app uses): how the search screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
