package com.garrarix.dataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;
import com.garrarix.parsing.ProtocolHandler;

import java.util.HashSet;
import java.util.Set;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class DemoParserTest {

    /** The four wheels as the scale page shows them at 0°: LF, RF, RR, LR. */
    private static String wheels(WheelWeights page) {
        View view = page.pageAdapter.getColorFrag().getView();
        int[] ids = {R.id.textViewWheel1, R.id.textViewWheel2, R.id.textViewWheel3, R.id.textViewWheel4};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(((TextView) view.findViewById(id)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    /** The reading threads alive now that were not among those given. */
    private static Set<Thread> readers(Set<Thread> before) {
        Set<Thread> readers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ProtocolHandler && thread.isAlive() && !before.contains(thread)) {
                readers.add(thread);
            }
        }
        return readers;
    }

    /**
     * Demo mode switched on in Settings feeds the demo weights (net of the stored zeros) and
     * battery levels to the scale page with no frame from the scale; zero tare values shows in demo
     * mode only; switched off, the app links to the scale again.
     */
    @Test
    public void demoModeFromSettingsFeedsTheScalePageAndOffGoesBackToTheScale() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        Set<Thread> earlier = readers(new HashSet<>());
        new ZeroWheelValuesDataAccess(host.app).UpdateZeroValues(100, 80, 10, 95.5);
        WheelWeights page = host.open(WheelWeights.class);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        View settings = page.pageAdapter.getSettingsFrag().getView();
        View zeroTare = settings.findViewById(R.id.imageViewZeroTareValues);
        assertEquals(View.INVISIBLE, zeroTare.getVisibility());

        settings.findViewById(R.id.imageViewDemoMode).performClick();
        assertFalse(host.scale.isLinked());
        assertEquals(View.VISIBLE, zeroTare.getVisibility());
        assertTrue(host.waitUntil(() -> wheels(page).equals("400 400 400 500"), 5000));
        ImageView padBattery = page.pageAdapter.getColorFrag().getView().findViewById(R.id.MasterPadBatLED);
        assertTrue(host.waitUntil(() -> shadowOf(padBattery.getDrawable()).getCreatedFromResId() == R.drawable.green_circle, 5000));

        zeroTare.performClick();
        assertTrue(host.waitUntil(() -> wheels(page).equals("500 480 496 510"), 5000));

        settings.findViewById(R.id.imageViewDemoMode).performClick();
        assertEquals(View.INVISIBLE, zeroTare.getVisibility());
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        host.idle(600);
        host.scale.sendWeights(300, 310, 320, 330);
        assertTrue(host.waitUntil(() -> wheels(page).equals("300 310 330 320"), 5000));
        // One thread reads the link; the one of the link before demo mode has ended.
        assertTrue(host.waitUntil(() -> readers(earlier).size() == 1, 5000));

        // The service ends: so do the link and its reading thread.
        host.service.onDestroy();
        assertFalse(host.scale.isLinked());
        assertTrue(host.waitUntil(() -> readers(earlier).isEmpty(), 5000));
    }
}
