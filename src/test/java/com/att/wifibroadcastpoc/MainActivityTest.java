/*
 * Drives MainActivity under Robolectric and reads the log lines it shows in its list after each
 * broadcast. Each handled broadcast goes down two paths: "L:" lines come from the activity's
 * direct receiver and "M:" lines from the manifest receiver relayed through IntentTracker. Each
 * path adds a name line, optional supplicant lines, then a cached and a live connectivity line.
 * setup() resumes the activity before every test, and pause() at the end unregisters it again.
 */
package com.att.wifibroadcastpoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startFromLauncher() {
        // The launcher intent must resolve to MainActivity, so the test also verifies the
        // manifest's launcher entry.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so both receivers are
        // listening when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void pause() {
        // IntentTracker is process-wide: leave no paused test's activity registered with it.
        controller.pause();
    }

    /**
     * Broadcasts are delivered on the main looper, so idling it runs every queued receiver before
     * the list is read.
     */
    private List<String> send(Intent intent) {
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    /**
     * Copies the adapter's items in display order, casting each one to String.
     */
    private List<String> shown() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((String) adapter.getItem(i));
        }
        return shown;
    }

    /**
     * Finds the first occurrence of lines[0] and compares the lines that follow it. Math.min keeps
     * subList in range, so a short tail fails as a mismatch rather than throwing: with shown [a,
     * b, c] and lines (b, c, d), it compares [b, c] to [b, c, d].
     */
    private static void assertLogged(List<String> shown, String... lines) {
        int start = shown.indexOf(lines[0]);
        assertTrue(shown + " lacks " + lines[0], start >= 0);
        assertEquals(Arrays.asList(lines), shown.subList(start, Math.min(shown.size(), start + lines.length)));
    }

    /**
     * A null state clears the active network; any other state installs an available Wi-Fi network
     * in that state.
     */
    private void setActiveNetwork(NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void opensWithActionBarListAndClearButton() {
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.listView) instanceof ListView);
        assertTrue(activity.findViewById(R.id.clearBtn).isShown());
    }

    @Test
    public void directReceiverLogsActionAndConnectedState() {
        setActiveNetwork(null);
        // With no active network, both the cached and the live lookup report false.
        assertLogged(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)), "L: CONNECTIVITY_ACTION",
                "Cached ConnectivityManager Connected: false", "ConnectivityManager Connected: false");
        setActiveNetwork(NetworkInfo.State.DISCONNECTED);
        assertLogged(send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)), "L: WIFI_STATE_CHANGED_ACTION",
                "Cached ConnectivityManager Connected: false", "ConnectivityManager Connected: false");
        setActiveNetwork(NetworkInfo.State.CONNECTED);
        assertLogged(send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)), "L: NETWORK_STATE_CHANGED_ACTION",
                "Cached ConnectivityManager Connected: true", "ConnectivityManager Connected: true");
        // The supplicant connection change adds no name line, on either path.
        activity.findViewById(R.id.clearBtn).performClick();
        // The four lines are two identical cached/live pairs, one from each receiver path.
        assertEquals(Arrays.asList("Cached ConnectivityManager Connected: true", "ConnectivityManager Connected: true",
                        "Cached ConnectivityManager Connected: true", "ConnectivityManager Connected: true"),
                send(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)));
    }

    @Test
    public void manifestReceiverRelaysThroughIntentTracker() {
        List<String> shown = send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Takes the live line two places after the direct path's name line, so the test holds
        // whatever connectivity the shadow reports by default. Six lines means three from each
        // path.
        String connected = shown.get(shown.indexOf("L: WIFI_STATE_CHANGED_ACTION") + 2);
        assertLogged(shown, "M: WIFI_STATE_CHANGED_ACTION", "Cached " + connected, connected);
        assertEquals(6, shown.size());
    }

    @Test
    public void supplicantStateAddsStateAndAuthenticationError() {
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.SCANNING);
        // The supplicant state line sits between the name line and the connectivity lines.
        assertLogged(send(intent), "L: SUPPLICANT_STATE_CHANGED_ACTION", "--- SCANNING", "Cached ConnectivityManager Connected: true");
        activity.findViewById(R.id.clearBtn).performClick();
        // The same intent is reused, so these extras replace the earlier state and add an error
        // code.
        intent.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        // This time the manifest path is checked, with the error line following the state line.
        assertLogged(send(intent), "M: SUPPLICANT_STATE_CHANGED_ACTION", "--- COMPLETED", "--- ERROR_AUTHENTICATING",
                "Cached ConnectivityManager Connected: true");
    }

    @Test
    public void clearEmptiesTheListOnScreen() {
        assertEquals(6, send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        activity.findViewById(R.id.clearBtn).performClick();
        assertEquals(0, shown().size());
    }

    @Test
    public void listensOnlyWhileResumed() {
        // While paused, neither path logs anything, which shows the IntentTracker relay is
        // unregistered as well.
        controller.pause();
        assertEquals(0, send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        controller.resume();
        List<String> shown = send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(6, shown.size());
        assertTrue(shown.contains("L: CONNECTIVITY_ACTION") && shown.contains("M: CONNECTIVITY_ACTION"));
    }
}
