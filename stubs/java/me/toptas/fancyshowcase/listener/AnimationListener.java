// Stand-in for FancyShowCaseView's AnimationListener: the library is not served here (JitPack only).
package me.toptas.fancyshowcase.listener;

public interface AnimationListener {

    void onEnterAnimationEnd();

    void onExitAnimationEnd();
}
