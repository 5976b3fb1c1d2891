package com.Jaldalix.GarraRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Live wheel weights from the scale's frames. */
@RunWith(RobolectricTestRunner.class)
public class LiveWeightsTest {

    /**
     * Joins textViewWheel1 to 4 with spaces. In the traces below these fields show LF, RF, RR, LR,
     * while sendWeights takes LF, RF, LR, RR, so its last two arguments appear swapped in the
     * expected strings.
     */
    private static String wheels(View page) {
        return text(page, R.id.textViewWheel1) + " " + text(page, R.id.textViewWheel2) + " "
                + text(page, R.id.textViewWheel3) + " " + text(page, R.id.textViewWheel4);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Raw minus the stored zero, in kg at tenths, LF RF RR LR round the car; then the sunlight page. */
    @Test
    public void weightsShowNetOfTheirZeroInTheChosenUnitOnBothPages() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        SettingsDataAccess settings = new SettingsDataAccess(host.app);
        DSSettings dss = settings.GetSettingsDetails();
        // Unit 2 with resolution 3 gives kilograms at tenths here, as the expected "100.0" strings
        // show.
        dss.weightUnit = 2;
        dss.WeightResolution = 3;
        settings.UpdateSettings(dss);
        // Zeros are given in the order LF, RF, LR, RR. LF 10 and RR 20 are taken off those wheels'
        // raw readings before the unit conversion.
        new ZeroWheelValuesDataAccess(host.app).UpdateZeroValues(10, 0, 0, 20);
        WheelWeights ww = host.open(WheelWeights.class);
        View colour = ww.pageAdapter.getColorFrag().getView();
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));

        // Traced: LF 230.462-10 and RF 220.462 are both 220.462 lb, which is 100.0 kg. LR 110.231
        // is 50.0 kg, and RR 240.462-20 is 100.0 kg, so the page reads 100.0 100.0 100.0 50.0.
        host.scale.sendWeights(230.462, 220.462, 110.231, 240.462);
        assertTrue(host.waitUntil(() -> wheels(colour).equals("100.0 100.0 100.0 50.0"), 5000));

        ((ViewPager) ww.findViewById(R.id.viewPager)).setCurrentItem(0);
        View sunlight = ww.pageAdapter.getSunlightFrag().getView();
        assertEquals("100.0 100.0 100.0 50.0", wheels(sunlight));
        // RF 0.5 lb is about 0.227 kg and shows as 0.2. LF and RR cancel their zeros exactly and
        // LR reads 0, so those show 0.0.
        host.scale.sendWeights(10, 0.5, 0, 20);
        assertTrue(host.waitUntil(() -> wheels(sunlight).equals("0.0 0.2 0.0 0.0"), 5000));
    }

    /** Turning the phone keeps the scale page, which shows the next frame in landscape and upright again. */
    @Test
    public void turnedPhoneKeepsShowingWeights() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        View colour = ww.pageAdapter.getColorFrag().getView();
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));

        // assertSame shows that the turn is handled without recreating the activity, so the colour
        // page view fetched earlier still receives updates.
        assertSame(ww, host.turn("+land"));
        host.scale.sendWeights(600, 480, 510, 495);
        assertTrue(host.waitUntil(() -> wheels(colour).equals("600 480 495 510"), 5000));
        assertSame(ww, host.turn("+port"));
        host.scale.sendWeights(700, 480, 510, 495);
        assertTrue(host.waitUntil(() -> wheels(colour).equals("700 480 495 510"), 5000));
    }

    /** Rebuilt by a change it does not take in place (here the language), the scale page shows the next frame. */
    @Test
    public void rebuiltScalePageShowsWeights() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));

        // A locale change does recreate the activity. The 100 ms idle lets the new fragments
        // attach before their view is looked up.
        WheelWeights rebuilt = (WheelWeights) host.turn("+fr");
        assertNotSame(ww, rebuilt);
        host.idle(100);
        View colour = rebuilt.pageAdapter.getColorFrag().getView();
        host.scale.sendWeights(600, 480, 510, 495);
        assertTrue(host.waitUntil(() -> wheels(colour).equals("600 480 495 510"), 5000));
    }

    /** A frame from another system id changes nothing; the next one from the scale does. */
    @Test
    public void frameFromAnotherSystemIdIsDropped() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        TextView leftFront = ww.pageAdapter.getColorFrag().getView().findViewById(R.id.textViewWheel1);
        List<String> shown = new ArrayList<>();
        // Records every text the field takes, so a "300" that showed briefly before being
        // overwritten by "400" would still be caught.
        leftFront.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));

        // Only the first frame carries system id 0x0202. Switching back makes the second frame one
        // that the screen should accept.
        host.scale.setSystemId((char) 0x0202);
        host.scale.sendWeights(300, 300, 300, 300);
        host.scale.setSystemId((char) 0x0101);
        host.scale.sendWeights(400, 400, 400, 400);
        assertTrue(host.waitUntil(() -> leftFront.getText().toString().equals("400"), 5000));
        assertFalse(shown.contains("300"));
    }

    /** The scale ends the link: every wheel shows "No Data" and the screen counts the scale as gone. */
    @Test
    public void lostLinkShowsNoData() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        View colour = ww.pageAdapter.getColorFrag().getView();
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        // Readings are shown first, so the later No Data text can only come from the ended link
        // and not from a screen that never got data.
        host.scale.sendWeights(500, 480, 510, 495);
        assertTrue(host.waitUntil(() -> wheels(colour).equals("500 480 495 510"), 5000));

        host.scale.endLink();
        assertTrue(host.waitUntil(() -> wheels(colour).equals("No Data No Data No Data No Data"), 5000));
        assertTrue(ww.deviceDisconnected);
    }
}
