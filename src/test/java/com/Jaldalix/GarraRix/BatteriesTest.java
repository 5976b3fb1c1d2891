/*
 * Robolectric tests of the battery LEDs on the scale page. Host fakes the paired scale; the tests
 * push battery and weight frames through it, or send the phone's battery broadcast, and then read
 * which drawable resource each LED view was created from. The pad tests send a weight frame after
 * the battery frame and wait, since the icons are checked once weights refresh.
 */
package com.Jaldalix.GarraRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The pads' battery levels and the phone's battery. */
@RunWith(RobolectricTestRunner.class)
public class BatteriesTest {

    /**
     * Compares icons by the resource id that Robolectric's shadow recorded when the drawable was
     * created.
     */
    private static int icon(View page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Joins the four pad icons into one string, so a single wait condition checks them all at
     * once.
     */
    private static String pads(View page) {
        return icon(page, R.id.imageViewBattery1) + " " + icon(page, R.id.imageViewBattery2) + " "
                + icon(page, R.id.imageViewBattery3) + " " + icon(page, R.id.imageViewBattery4);
    }

    /** Deluxe: each pad's icon by its level (>20 good, >10 fair, else poor, >100 none), once weights refresh. */
    @Test
    public void eachPadShowsItsOwnLevel() throws Exception {
        Host host = new Host("Garrarix LS3d", (char) 0x0101);
        SettingsDataAccess settings = new SettingsDataAccess(host.app);
        DSSettings dss = settings.GetSettingsDetails();
        // Stored before the page opens, so the page reads deluxe mode when it is built.
        dss.appmode = AppModes.DELUXE;
        settings.UpdateSettings(dss);
        View colour = host.open(WheelWeights.class).pageAdapter.getColorFrag().getView();
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));

        // Each level falls in a different band: 21 > 20 is green, 11 > 10 is yellow, 10 is red,
        // and 101 > 100 shows no icon.
        host.scale.sendBatteries(21, 11, 10, 101);
        host.scale.sendWeights(1, 1, 1, 1);
        String shown = R.drawable.green_circle + " " + R.drawable.yellow_circle + " "
                + R.drawable.transparent_battery + " " + R.drawable.red_circle;
        assertTrue(host.waitUntil(() -> pads(colour).equals(shown), 5000));
    }

    /** Full mode: only the master pad's LED shows, with the left front pad's level. */
    @Test
    public void fullModeShowsOnlyTheMasterPad() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        View colour = host.open(WheelWeights.class).pageAdapter.getColorFrag().getView();
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));

        host.scale.sendBatteries(15, 90, 90, 90);
        host.scale.sendWeights(1, 1, 1, 1);
        // At 15 the master LED is yellow, while the four per-pad icons stay transparent.
        assertTrue(host.waitUntil(() -> icon(colour, R.id.MasterPadBatLED) == R.drawable.yellow_circle, 5000));
        int none = R.drawable.transparent_battery;
        assertEquals(none + " " + none + " " + none + " " + none, pads(colour));
    }

    /** The phone's battery broadcast: above 20% green, 11-20% yellow, below that red. */
    @Test
    public void phoneBatteryColoursTheDeviceLed() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        View colour = ww.pageAdapter.getColorFrag().getView();
        // Each pair is a level and its expected LED; 20 and 10 check the top edges of the yellow
        // and red bands.
        for (int[] levelAndLed : new int[][]{{20, R.drawable.yellow_circle}, {10, R.drawable.red_circle},
                {21, R.drawable.green_circle}}) {
            ww.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, levelAndLed[0]).putExtra(BatteryManager.EXTRA_SCALE, 100));
            // Lets the broadcast reach the page's receiver before the icons are read.
            host.idle(0);
            assertEquals(levelAndLed[1], icon(colour, R.id.DevBatLED));
            assertEquals(levelAndLed[1], icon(ww.pageAdapter.getSunlightFrag().getView(), R.id.DevBatLED));
        }
    }
}
