/*
 * Checks that the process-wide IntentTracker singleton delivers each notification once to every
 * distinct registered listener, in registration order. It also checks that unregistering a
 * listener stops its deliveries.
 */
package com.att.wifibroadcastpoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntentTrackerTest {
    @Test
    public void notifiesEachListenerOnceInRegistrationOrderUntilUnregistered() {
        IntentTracker tracker = IntentTracker.getInstance();
        assertSame(tracker, IntentTracker.getInstance());
        List<String> calls = new ArrayList<>();
        IntentTracker.IntentListener first = intent -> calls.add("first");
        IntentTracker.IntentListener second = intent -> calls.add("second");
        tracker.register(first);
        tracker.register(second);
        // Registering first again adds no second delivery, so the first notification yields
        // exactly "first", "second".
        tracker.register(first);
        tracker.notifyIntent(null);
        tracker.unregister(first);
        tracker.notifyIntent(null);
        // The singleton outlives this test, so second is removed too.
        tracker.unregister(second);
        assertEquals(Arrays.asList("first", "second", "second"), calls);
    }
}
