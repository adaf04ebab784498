/*
 * Passes process lifecycle events on to AdsManager. Only ON_START does anything, by calling
 * onStart; the onAny pass and all other events return without calling it.
 */
package com.game.virtual.controller;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdsManager_LifecycleAdapter implements GeneratedAdapter {

    final AdsManager adsManager;

    AdsManager_LifecycleAdapter(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // When a logger is present, onStart runs only if the logger approves this method name
            // and call type, which keeps it from running twice for one event.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                adsManager.onStart();
            }
            return;
        }
    }
}
