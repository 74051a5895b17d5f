/*
 * Routes process lifecycle events to MainActivity: ON_STOP calls onAppBackgrounded, ON_START calls
 * onAppForegrounded, and every other event, as well as the onAny pass, does nothing.
 */
package com.cynorel.rmp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivity_LifecycleAdapter implements GeneratedAdapter {
    final MainActivity mReceiver;

    MainActivity_LifecycleAdapter(MainActivity receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // With a logger, approveCall lets each method run only once per event dispatch;
            // without one, the call always goes through.
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                mReceiver.onAppBackgrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                mReceiver.onAppForegrounded();
            }
        }
    }
}
