/*
 * Receives broadcasts and passes each intent unchanged to the shared IntentTracker, which relays
 * it to its registered listeners.
 */
package com.att.wifibroadcastpoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiConnectivityChangeListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IntentTracker.getInstance().notifyIntent(intent);
    }
}
