// Stand-in for FancyShowCaseView's OnCompleteListener: the library is not served here (JitPack only).
package me.toptas.fancyshowcase.listener;

public interface OnCompleteListener {

    void onComplete();
}
