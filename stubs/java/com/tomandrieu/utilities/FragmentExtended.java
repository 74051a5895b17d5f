// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Fragment with an intro protocol, a context kept from attach, and a back-press hook. An intro
 * asked for before the fragment is resumed is shown once it is; one that is running is not started again.
 */
public class FragmentExtended extends Fragment implements SeeykoIntroScreens {

    private Context classContext;
    private boolean introPending;
    private boolean introRunning;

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
            startIntro();
        }
    }

    @Override
    public void displayIntroScreen() {
        if (getView() == null || !isResumed()) {
            introPending = true;
            return;
        }
        startIntro();
    }

    private void startIntro() {
        if (!introRunning && isIntroDisplayable()) {
            introRunning = true;
            showIntroScreen();
        }
    }

    @Override
    public void doNotShowIntroScreenAgain() {
        introRunning = false;
        SeeykoIntroScreens.super.doNotShowIntroScreenAgain();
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
