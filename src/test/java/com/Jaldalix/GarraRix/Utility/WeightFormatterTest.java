package com.Jaldalix.GarraRix.Utility;

import static org.junit.Assert.assertEquals;

import com.Jaldalix.GarraRix.Fragments.ActivityBaseFragment;
import com.Jaldalix.GarraRix.WheelWeights;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class WeightFormatterTest {

    /**
     * The weight display rules, the same in the scale page's toWeightDisplay and the CSV export's
     * WeightFormatter: the two error values before any unit conversion, values within 0.1 of 0
     * shown as 0, whole / half / tenths, 10000 and over whole whatever the resolution.
     */
    @Test
    public void weightsShowByTheErrorValuesUnitAndResolution() throws Exception {
        ActivityBaseFragment page = new Host("Garrarix LS3f", (char) 0x0101).open(WheelWeights.class).pageAdapter.getColorFrag();
        WeightFormatter formatter = new WeightFormatter();
        float kg = 2.20462f;
        Object[][] cases = {
            // resolution, units, pounds, shown
            {3, kg, -20000.0, "No Data"},
            {3, kg, -10000.0, "----"},
            {1, 1f, 12.5, "13"},
            {3, 1f, -0.04, "0.0"},
            {3, 1f, -0.1, "-0.1"},
            {2, 1f, 12.3, "12.5"},
            {2, 1f, 12.2, "12.0"},
            {3, 1f, 500.26, "500.3"},
            {3, kg, 500.26, "226.9"},
            {3, 1f, 9999.94, "9999.9"},
            {3, 1f, 10000.0, "10000"},
            {2, kg, 33069.3, "15000"},
            {0, 1f, 5.0, "invalid resolution"},
        };
        for (Object[] c : cases) {
            StorageFactory.weightResolution = (Integer) c[0];
            StorageFactory.unitsOfWeight = (Float) c[1];
            assertEquals(c[2] + " at " + c[0], c[3], page.toWeightDisplay((Double) c[2]));
            assertEquals(c[2] + " at " + c[0], c[3], formatter.toWeightDisplay((Double) c[2]));
        }
    }
}
