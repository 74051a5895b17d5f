// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Fragment with an intro protocol, a context kept from attach, and a back-press hook. An intro
 * asked for before the fragment is resumed is shown once it is.
 */
public class FragmentExtended extends Fragment implements SeeykoIntroScreens {

    private Context classContext;
    private boolean introPending;

    public FragmentExtended() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        classContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (introPending) {
            introPending = false;
            SeeykoIntroScreens.super.displayIntroScreen();
        }
    }

    @Override
    public void displayIntroScreen() {
        if (getView() == null || !isResumed()) {
            introPending = true;
            return;
        }
        SeeykoIntroScreens.super.displayIntroScreen();
    }

    @Override
    public void showIntroScreen() {
    }

    @Override
    public String getIntroTag() {
        return getClass().getSimpleName();
    }

    @Override
    public Context getClassContext() {
        return classContext;
    }

    /**
     * @return true when the fragment handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }
}
