// Stand-in for FancyShowCaseView's FocusShape: the library is not served here (JitPack only).
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
