/*
 * Shows a running log of Wi-Fi and connectivity broadcasts in a list. While the activity is
 * resumed, intents arrive two ways: through its own inner receiver, tagged "L", and through the
 * IntentTracker listener callback, tagged "M". Both paths go through processIntent, which appends
 * lines to logs and refreshes the adapter. Each event also logs whether the network is connected,
 * checked once with the manager cached in onCreate and once with a freshly fetched one. The clear
 * button empties the log.
 */
package com.att.wifibroadcastpoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements IntentTracker.IntentListener {
    /**
     * Inside this activity, this inner class, not the top-level class of the same name, is what
     * the field and onCreate use; it forwards every intent to processIntent with layer "L".
     */
    public class WifiConnectivityChangeListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            processIntent("L", intent);
        }
    }

    ListView listView;
    List<String> logs = new ArrayList<>();
    ArrayAdapter<String> arrayAdapter;
    ConnectivityManager connectivityManager;
    WifiConnectivityChangeListener wifiConnectivityChangeListener;

    /**
     * Static and filled once in the static block, so every onResume registers with the same five
     * actions without rebuilding the filter.
     */
    static IntentFilter intentFilter = new IntentFilter();

    static
    {
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Fetched once from the application context; isConnectedFromCachedManager reads from this
        // cached instance.
        connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        listView = findViewById(R.id.listView);
        // The adapter wraps logs directly, so adding to logs followed by notifyDataSetChanged is
        // enough to update the list.
        arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_item, logs);
        listView.setAdapter(arrayAdapter);

        findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logs.clear();
                arrayAdapter.notifyDataSetChanged();
            }
        });

        wifiConnectivityChangeListener = new WifiConnectivityChangeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the removals in onPause, so intents are logged only while the activity is
        // resumed and the receiver is never unregistered without having been registered.
        IntentTracker.getInstance().register(this);
        registerReceiver(wifiConnectivityChangeListener, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        IntentTracker.getInstance().unregister(this);
        unregisterReceiver(wifiConnectivityChangeListener);
    }

    @Override
    public void onIntent(Intent intent) {
        processIntent("M", intent);
    }

    /**
     * layer only prefixes the first log line. Example: a WIFI_STATE_CHANGED_ACTION intent from the
     * inner receiver adds "L: WIFI_STATE_CHANGED_ACTION" followed by the two connectivity lines;
     * an action matching no branch adds only the connectivity lines.
     */
    private void processIntent(String layer, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            logs.add(layer + ": CONNECTIVITY_ACTION");
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            logs.add(layer + ": NETWORK_STATE_CHANGED_ACTION");
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            logs.add(layer + ": WIFI_STATE_CHANGED_ACTION");
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            logs.add(layer + ": SUPPLICANT_STATE_CHANGED_ACTION");

            // Only supplicant-state intents have their extras read; a missing error extra defaults
            // to -1.
            SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            // Each listed state adds one indented line after the action line; any other state
            // falls to the default and logs UNKNOWN.
            switch (supplicantState) {
                case ASSOCIATED:
                    logs.add("--- ASSOCIATED");
                    break;
                case ASSOCIATING:
                    logs.add("--- ASSOCIATING");
                    break;
                case AUTHENTICATING:
                    logs.add("--- AUTHENTICATING");
                    break;
                case COMPLETED:
                    logs.add("--- COMPLETED");
                    break;
                case DISCONNECTED:
                    logs.add("--- DISCONNECTED");
                    break;
                case DORMANT:
                    logs.add("--- DORMANT");
                    break;
                case FOUR_WAY_HANDSHAKE:
                    logs.add("--- FOUR_WAY_HANDSHAKE");
                    break;
                case GROUP_HANDSHAKE:
                    logs.add("--- GROUP_HANDSHAKE");
                    break;
                case INACTIVE:
                    logs.add("--- INACTIVE");
                    break;
                case INTERFACE_DISABLED:
                    logs.add("--- INTERFACE_DISABLED");
                    break;
                case INVALID:
                    logs.add("--- INVALID");
                    break;
                case SCANNING:
                    logs.add("--- SCANNING");
                    break;
                case UNINITIALIZED:
                    logs.add("--- UNINITIALIZED");
                    break;
                default:
                    logs.add("--- UNKNOWN");
                    break;
            }

            // The authentication error line is added after the state line, whatever state was
            // reported.
            if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
                logs.add("--- ERROR_AUTHENTICATING");
            }
        }

        // These two lines are added for every intent, whatever its action, so each event shows
        // whether the cached and freshly fetched managers agree.
        logs.add("Cached ConnectivityManager Connected: " + isConnectedFromCachedManager());
        logs.add("ConnectivityManager Connected: " + isConnected());

        arrayAdapter.notifyDataSetChanged();
    }

    private boolean isConnectedFromCachedManager() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network, this returns false rather than failing.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private boolean isConnected() {
        // This local shadows the field, so the manager is looked up again from the activity
        // context on each call.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
