// Stand-in for the Facebook SDK's AppEventsLogger: app events go to Facebook's servers; this one
// records nothing and uses no network.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
