// Stand-in for FancyShowCaseView's FancyShowCaseQueue: the library is not served here (JitPack only).
// Shows its cases one after the other (each on the previous one's dismissal), then completes.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

import me.toptas.fancyshowcase.listener.OnCompleteListener;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private OnCompleteListener completeListener;

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void show() {
        FancyShowCaseView next = queue.poll();
        if (next == null) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            return;
        }
        next.setDismissAction(this::show);
        next.show();
    }
}
