package com.Jaldalix.GarraRix.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.db.MemorySlotsDataAccess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class CSVDataWriterTest {

    /**
     * Every file read here starts with this line; its 21 columns fix how many fields each row
     * below it has.
     */
    private static final String HEADER = "Mem Index, Name, Left Front, Right Front, Right Rear, Left Rear, Total Weight, Bite, Cross, "
            + "Cross %, Diag., Diag %, Front Weight, Front %, Rear Weight, Rear %, Left Weight, Left %, Right Weight, Right%, Notes";

    private Host host;
    private WheelWeights page;

    private View view(int id) {
        // Buttons and texts sit in getColorFrag's view or getSettingsFrag's view; findViewById
        // gives null when the id is not in the first, so the second is tried.
        View found = page.pageAdapter.getColorFrag().getView().findViewById(id);
        return found != null ? found : page.pageAdapter.getSettingsFrag().getView().findViewById(id);
    }

    /** The scale page, linked, showing the scale's weights. */
    private void openShowing(double lf, double rf, double lr, double rr, String leftFront) throws Exception {
        host = new Host("Garrarix LS3f", (char) 0x0101);
        // Files from an earlier run would otherwise be read back here; listFiles gives null when
        // the folder does not exist yet, and the loop's guard covers that.
        File[] earlier = new File(host.storage, "Garrarix").listFiles((dir, name) -> name.endsWith(".csv"));
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        page = host.open(WheelWeights.class);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        host.scale.sendWeights(lf, rf, lr, rr);
        // Saving before the first wheel shows the expected text would export stale values.
        assertTrue(host.waitUntil(() -> ((TextView) view(R.id.textViewWheel1)).getText().toString().equals(leftFront), 5000));
    }

    private List<String> read(String name) throws Exception {
        return Files.readAllLines(new File(host.storage, "Garrarix/" + name).toPath());
    }

    /**
     * Save All writes the header, the live row and one row per memory slot, wheels in the
     * header's order (right rear before left rear), quotes doubled, percentages in the chosen
     * decimals; the current-slot button writes <slot>_<name>.csv, "memory" for an unnamed slot.
     */
    @Test
    public void saveAllAndSaveCurrentSlotWriteTheirFiles() throws Exception {
        // The expected row values follow from these weights, for example total
        // 500.26+480+510+495.5 = 1985.76 shown as 1986, and front 500.26+480 = 980.26 shown as
        // 980.
        openShowing(500.26, 480, 510, 495.5, "500");
        view(R.id.buttonSaveToMemory).performClick();
        // The quotes in the name and notes, and the comma in the notes, exercise the CSV quoting
        // in row 2 and in the per-slot file.
        new MemorySlotsDataAccess(page).UpdateSlotNameNotes(1, "Club \"A\"", "dry, \"warm\"");
        view(R.id.imageViewpartial01).performClick();

        view(R.id.SaveAlltoCSVFile).performClick();
        List<String> rows = read("GarrarixWeightDump.csv");
        String weights = "500,480,496,510,1986,15,990,49.9%,996,50.1%,980,49.4%,1006,50.6%,1010,50.9%,976,49.1%,";
        assertEquals(HEADER, rows.get(0));
        assertEquals("Live Data,\"Live\"," + weights + "\"No Notes for live data\"", rows.get(1));
        assertEquals("1,\"Club \"\"A\"\"\"," + weights + "\"dry, \"\"warm\"\"\"", rows.get(2));
        // Rows 2 to 51 are slots 1 to 50; an empty slot has an empty name, zero weights and no
        // notes field.
        assertEquals("50,,0,0,0,0,0,0,0,0.0%,0,0.0%,0,0.0%,0,0.0%,0,0.0%,0,0.0%,", rows.get(51));
        assertEquals(52, rows.size());

        view(R.id.SaveCurrentMemToFile).performClick();
        // The file name keeps the slot name's quotes as typed, while the row inside the file
        // doubles them.
        assertEquals(List.of(HEADER, rows.get(2)), read("1_Club \"A\".csv"));
        // This moves the current slot from 1 to 2, which no save has filled, so its row is all
        // zeros.
        view(R.id.buttonMemoryIncrease).performClick();
        view(R.id.SaveCurrentMemToFile).performClick();
        assertEquals(List.of(HEADER, "2,,0,0,0,0,0,0,0,0.0%,0,0.0%,0,0.0%,0,0.0%,0,0.0%,0,0.0%,"), read("2_memory.csv"));
    }

    /** Once the link is lost, the live row shows "No Data" wheels and 14 empty columns for the rest. */
    @Test
    public void liveRowWithoutDataLeavesTheDistributionColumnsEmpty() throws Exception {
        openShowing(100, 100, 100, 100, "100");
        // Ending the link makes the page replace its weights with No Data; the wait confirms this
        // before the export runs.
        host.scale.endLink();
        assertTrue(host.waitUntil(() -> ((TextView) view(R.id.textViewWheel1)).getText().toString().equals("No Data"), 5000));
        view(R.id.SaveAlltoCSVFile).performClick();
        assertEquals("Live Data,\"Live\",No Data,No Data,No Data,No Data,,,,,,,,,,,,,,,\"No Notes for live data\"",
                read("GarrarixWeightDump.csv").get(1));
    }
}
