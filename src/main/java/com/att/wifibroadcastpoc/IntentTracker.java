/*
 * Keeps one shared list of listeners and hands each intent passed to notifyIntent to every
 * listener currently registered, in the order they registered.
 */
package com.att.wifibroadcastpoc;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IntentTracker {
    private static IntentTracker intentTracker = null;

    private List<IntentListener> intentListeners = new ArrayList<>();

    public static IntentTracker getInstance() {
        if (intentTracker == null) {
            intentTracker = new IntentTracker();
        }

        return intentTracker;
    }

    public void register(IntentListener intentListener) {
        // Registering the same listener twice is a no-op, so it gets each intent once.
        if (!intentListeners.contains(intentListener)) {
            intentListeners.add(intentListener);
        }
    }

    public void unregister(IntentListener intentListener) {
        // Removing a listener that is not in the list changes nothing.
        intentListeners.remove(intentListener);
    }

    public void notifyIntent(Intent intent) {
        for (IntentListener intentListener : intentListeners) {
            intentListener.onIntent(intent);
        }
    }

    public interface IntentListener {
        void onIntent(Intent intent);
    }
}
