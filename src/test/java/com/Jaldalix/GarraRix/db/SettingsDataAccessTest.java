package com.Jaldalix.GarraRix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.Skins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataAccessTest {

    /**
     * What GetSettingsDetails reads back after UpdateSettings: each app mode by its stored name
     * (NONE reads as no mode), skins NONE (0) and RED (1) as RED, and a null mode or skin keeps the
     * stored one.
     */
    @Test
    public void appModesAndSkinsReadBackAsWritten() throws Exception {
        SettingsDataAccess settings = new SettingsDataAccess(new Host("Garrarix LS3f", (char) 0x0101).app);
        Object[][] steps = {
            // written mode, written skin, mode read, skin read
            {AppModes.NONE, Skins.NONE, null, Skins.RED},
            {AppModes.ECONOMY, Skins.INDUSTRIAL, AppModes.ECONOMY, Skins.INDUSTRIAL},
            {AppModes.LEGACY_FULL, null, AppModes.LEGACY_FULL, Skins.INDUSTRIAL},
            {AppModes.DELUXE, Skins.RED, AppModes.DELUXE, Skins.RED},
            {null, Skins.INDUSTRIAL, AppModes.DELUXE, Skins.INDUSTRIAL},
            {AppModes.FULL, Skins.NONE, AppModes.FULL, Skins.RED},
        };
        for (Object[] step : steps) {
            DSSettings written = settings.GetSettingsDetails();
            written.appmode = (AppModes) step[0];
            written.skinID = (Skins) step[1];
            settings.UpdateSettings(written);
            DSSettings read = settings.GetSettingsDetails();
            assertEquals(step[0] + "", step[2], read.appmode);
            assertEquals(step[1] + "", step[3], read.skinID);
        }
    }

    /** The duplicate check finds a stored row and gives the database back: the last user's close closes it. */
    @Test
    public void duplicateCheckReleasesTheDatabase() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        AppDatabase database = AppDatabase.getInstance(host.app);
        assertTrue(new MemorySlotsDataAccess(host.app).Exists(database, "MemorySlots", "id", 1));
        assertFalse(database.isOpen());
    }

    /** UpdateSettings stores a secret code of four characters and keeps the stored one for any other length. */
    @Test
    public void secretCodeOfAnotherLengthIsNotStored() throws Exception {
        SettingsDataAccess settings = new SettingsDataAccess(new Host("Garrarix LS3f", (char) 0x0101).app);
        String[][] steps = {{"1A2B", "1A2B"}, {"12345", "1A2B"}, {"FFF", "1A2B"}};
        for (String[] step : steps) {
            DSSettings written = settings.GetSettingsDetails();
            written.secretCode = step[0];
            settings.UpdateSettings(written);
            assertEquals(step[0], step[1], settings.GetSettingsDetails().secretCode);
        }
    }
}
