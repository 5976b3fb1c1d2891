package com.Jaldalix.GarraRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The splash shows the version, takes the app mode from the paired scale's name, then opens the scale page. */
    @Test
    public void splashSetsTheModeFromTheScaleNameAndOpensTheScalePage() throws Exception {
        Host host = new Host("Garrarix LS3e", (char) 0x0101);
        SplashScreen splash = host.start();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.textViewVersion)).getText().toString());

        // The longer 15 s limit leaves time for the splash to hand over to the scale page. By then
        // the splash must be finishing.
        WheelWeights scalePage = host.waitFor(WheelWeights.class, 15000);
        assertTrue(splash.isFinishing());
        assertEquals(AppModes.ECONOMY, new SettingsDataAccess(scalePage).GetSettingsDetails().appmode);
        assertEquals(AppModes.ECONOMY, scalePage.appMode);
        // In ECONOMY mode the pager holds two pages.
        assertEquals(2, scalePage.pageAdapter.getCount());

        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        host.scale.sendWeights(500, 480, 510, 495);
        TextView leftFront = scalePage.pageAdapter.getColorFrag().getView().findViewById(R.id.textViewWheel1);
        assertTrue(host.waitUntil(() -> leftFront.getText().toString().equals("500"), 5000));
    }

    /** A phone without Bluetooth: the splash still shows the version and opens the scale page. */
    @Test
    public void phoneWithoutBluetoothStillOpensTheScalePage() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        // This is set after the Host is built and before start, so the splash runs on a phone that
        // reports no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SplashScreen splash = host.start();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.textViewVersion)).getText().toString());
        host.waitFor(WheelWeights.class, 15000);
    }
}
