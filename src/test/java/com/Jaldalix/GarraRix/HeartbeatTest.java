package com.Jaldalix.GarraRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.ScaleStandIn;

/** The heartbeat to the scale while a scale screen is resumed. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /**
     * Keeps only frames with id 134. Each call reads the scale's list again, so counts taken at
     * different moments can be subtracted from each other.
     */
    private static List<ScaleStandIn.Frame> heartbeats(Host host) {
        return host.scale.receivedFrames().stream().filter(frame -> frame.id == 134).collect(Collectors.toList());
    }

    /** About one a second, with the app's system id, while resumed; none once paused. */
    @Test
    public void heartbeatEverySecondWhileResumed() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);

        assertTrue(host.waitUntil(() -> !heartbeats(host).isEmpty(), 5000));
        int first = heartbeats(host).size();
        host.idle(3000);
        int inThreeSeconds = heartbeats(host).size() - first;
        // A range of two to four, rather than exactly three, allows for where the first beat falls
        // against the three-second window.
        assertTrue(inThreeSeconds + " in 3 s", inThreeSeconds >= 2 && inThreeSeconds <= 4);
        ScaleStandIn.Frame heartbeat = heartbeats(host).get(0);
        assertEquals(0x0101, heartbeat.systemId);
        assertArrayEquals(new byte[]{(byte) 134}, heartbeat.payload);

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ww);
        // The 200 ms idle lets a beat that was already on its way arrive before the count is
        // taken, so only beats sent after the pause can break the check.
        host.idle(200);
        int sent = heartbeats(host).size();
        host.idle(2000);
        assertEquals(sent, heartbeats(host).size());
    }
}
