// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shows a screen's intro once. Seen state is kept per intro tag in "seeyko_ipf_key" (read by
 * CreateSessionActivity) and per class in "introPreference" (what ShowCaseSettings turns back on).
 */
public interface SeeykoIntroScreens {

    void showIntroScreen();

    String getIntroTag();

    Context getClassContext();

    default boolean isIntroDisplayable() {
        Context context = getClassContext();
        if (context == null) return false;
        return context.getSharedPreferences("seeyko_ipf_key", Context.MODE_PRIVATE).getBoolean("seeyko_dion" + getIntroTag(), true)
                || context.getSharedPreferences("introPreference", Context.MODE_PRIVATE).getBoolean("display_on_created_" + getClass().getSimpleName(), true);
    }

    default void displayIntroScreen() {
        if (isIntroDisplayable()) showIntroScreen();
    }

    default void doNotShowIntroScreenAgain() {
        Context context = getClassContext();
        if (context == null) return;
        SharedPreferences tags = context.getSharedPreferences("seeyko_ipf_key", Context.MODE_PRIVATE);
        tags.edit().putBoolean("seeyko_dion" + getIntroTag(), false).apply();
        SharedPreferences screens = context.getSharedPreferences("introPreference", Context.MODE_PRIVATE);
        screens.edit().putBoolean("display_on_created_" + getClass().getSimpleName(), false).apply();
    }
}
