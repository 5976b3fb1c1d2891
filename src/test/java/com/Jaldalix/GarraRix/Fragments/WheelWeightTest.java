/*
 * Robolectric tests of the scale page, WheelWeights, and its colour, sunlight and settings
 * fragments. Each test opens the page through Host, which fakes the paired scale, waits for the
 * link, and sends weight and battery frames. It then clicks views and reads the shown text, the
 * drawables' resource ids and the stored rows through the data-access classes. @Config screen
 * qualifiers select the large-landscape and large-upright layouts, and the default gives the small
 * one. The helpers at the end turn places, partial rows, slots and dialog colours into strings, so
 * each check compares whole values; dialogs are fetched as ShadowDialog's latest, so each read
 * must follow its button press.
 */
package com.Jaldalix.GarraRix.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;
import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.db.AppDatabase;
import com.Jaldalix.GarraRix.db.MemoryIndexDataAccess;
import com.Jaldalix.GarraRix.db.MemorySlotsDataAccess;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import host.Host;

/** The scale page's partials, rotation, zeroing, memory slots and name and notes, on each layout the code picks. */
@RunWith(RobolectricTestRunner.class)
public class WheelWeightTest {

    /** The picked items in the picked order, their sums, shares, Total with Bite, a blank row; memory hidden in slot 0. */
    @Test
    public void partialsFollowThePickedOrderWithSumsSharesAndBite() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = linked(host);
        View settings = ww.pageAdapter.getSettingsFrag().getView();
        // The click order becomes the display order, which matches the order of the expected rows
        // below, blank line included.
        for (int item : new int[]{R.id.imageViewRight, R.id.imageViewTotal, R.id.imageViewCross, R.id.imageViewBlank,
                R.id.imageViewLeft, R.id.imageViewDiagonal, R.id.imageViewRear, R.id.imageViewFront}) {
            settings.findViewById(item).performClick();
        }
        // Frames run LF, RF, LR, RR. So Left is 500+520=1020 and its share is 1020/1990 = 51.26%;
        // Cross is RF+LR = 1000, Diag. is LF+RR = 990, and the Bite of 30 equals 520 − 490 here.
        host.scale.sendWeights(500, 480, 520, 490);
        View page = ww.pageAdapter.getColorFrag().getView();
        ViewGroup partials = page.findViewById(R.id.llWWWeightContainer);
        // Slot 1 of the bundled database is empty: its total is 0, so its shares show 0, not NaN.
        List<String> expected = Arrays.asList(
                "Right 970 48.74% | Memory 0 0.00%",
                "Total Bite: 30 1990 | Memory 0 0",
                "Cross 1000 50.25% | Memory 0 0.00%",
                "",
                "Left 1020 51.26% | Memory 0 0.00%",
                "Diag. 990 49.75% | Memory 0 0.00%",
                "Rear 1010 50.75% | Memory 0 0.00%",
                "Front 980 49.25% | Memory 0 0.00%");
        // Waits without asserting and then asserts, so a timeout fails showing both full lists.
        host.waitUntil(() -> rows(partials).equals(expected), 5000);
        assertEquals(expected, rows(partials));

        // The sunlight page builds its own rows as it steps to slot 0, where the memory columns hide.
        View sunlight = ww.pageAdapter.getSunlightFrag().getView();
        ViewGroup sunlightPartials = sunlight.findViewById(R.id.llWWWeightContainer);
        // One press steps the starting slot 1 down to 0.
        sunlight.findViewById(R.id.buttonMemoryDecrease).performClick();
        assertEquals("0", text(sunlight, R.id.textViewMemorySlot));
        assertEquals(View.GONE, sunlight.findViewById(R.id.textViewWWMemory1).getVisibility());
        assertTrue(host.waitUntil(() -> rows(sunlightPartials).equals(expected), 5000));
        // Only the visible text is searched, so this checks that the memory cells are hidden,
        // whatever their text holds.
        assertFalse(Host.visibleText(sunlightPartials).contains("Memory"));
    }

    /** Each press turns the car 90° and moves labels, live and memory values and battery icons one place round. */
    @Test
    public void rotateMovesLabelsValuesMemoryAndBatteriesRoundTheCar() throws Exception {
        Host host = new Host("Garrarix LS3d", (char) 0x0101); // DELUXE: a battery icon for each wheel
        // Starts the app rather than opening the page, and waits up to 15 s for the scale page to
        // come up.
        host.start();
        WheelWeights ww = host.waitFor(WheelWeights.class, 15000);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        View page = ww.pageAdapter.getColorFrag().getView();
        host.scale.sendWeights(500, 480, 520, 490);
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWheel1).equals("500"), 5000));
        // Stores 500, 480, 520, 490 in slot 1, giving the memory column values to move round.
        page.findViewById(R.id.buttonSaveToMemory).performClick();
        // 80, 15, 5 and 255 give green, yellow, red and no icon for LF, RF, LR and RR.
        host.scale.sendBatteries(80, 15, 5, 255);
        host.scale.sendWeights(510, 470, 530, 480);
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWWMemory1).equals("500")
                && text(page, R.id.textViewWheel1).equals("510"), 5000));

        // At 0° the four places hold LF, RF, RR, LR; each press moves every wheel one place on.
        String[] wheel = {"LF 510 500 green", "RF 470 480 yellow", "RR 480 490 -", "LR 530 520 red"};
        // Press 4 brings the car back to where it started, so the loop covers a full turn.
        for (int press = 0; press <= 4; press++) {
            StringBuilder expected = new StringBuilder();
            for (int place = 0; place < 4; place++) {
                // Adding 4 keeps the index non-negative; after one press the first place holds
                // wheel (0−1+4)%4 = 3, LR.
                expected.append(wheel[(place - press + 4) % 4]).append('\n');
            }
            assertEquals("after " + press + " presses", expected.toString(), places(page));
            // No press follows the last check.
            if (press < 4) {
                page.findViewById(R.id.imageViewWWRotateButton).performClick();
            }
        }
    }

    /** No keeps the zero; Yes stores the raw readings (0 for a wheel without data), so the same frame nets to 0. */
    @Test
    public void zeroPadsStoresRawReadingsOnlyOnYes() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = linked(host);
        View page = ww.pageAdapter.getColorFrag().getView();
        host.scale.sendWeights(512, 480, 520, 490);
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWheel1).equals("512"), 5000));

        // No closes the dialog, leaves every stored zero at 0.0 and keeps the button usable.
        assertFalse(answer(page, R.id.buttonZero, R.color.red_screen, R.id.buttonZeroPadsNo).isShowing());
        assertTrue(page.findViewById(R.id.buttonZero).isEnabled());
        assertEquals("0.0 0.0 0.0 0.0", zeros(ww));

        // Yes stores this frame's readings as the zero of each wheel.
        answer(page, R.id.buttonZero, R.color.red_screen, R.id.buttonZeroPads);
        assertEquals("512.0 480.0 520.0 490.0", zeros(ww));
        host.scale.sendWeights(512, 480, 520, 490);
        // The same frame now nets to 0 everywhere; the batteries show '-' since no battery frame
        // was sent.
        assertTrue(host.waitUntil(() -> places(page).equals("LF 0 0 -\nRF 0 0 -\nRR 0 0 -\nLR 0 0 -\n"), 5000));

        // -20000 is the pads' "No Data"; the sunlight page zeroes with its own dialog.
        host.scale.sendWeights(520, -20000, 530, 490);
        // RF shows No Data, so the next zero must store 0 for it.
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWheel2).equals("No Data"), 5000));
        answer(ww.pageAdapter.getSunlightFrag().getView(), R.id.buttonZero, R.color.sunlight_bg, R.id.buttonZeroPads);
        // RF stores 0.0 in place of −20000, and the other wheels store their raw readings.
        assertEquals("520.0 0.0 530.0 490.0", zeros(ww));
    }

    /** − and + stay within 0..50, and the slot is remembered when the screen opens again. */
    @Test
    public void memorySlotStepsStayWithin0To50AndAreRemembered() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        View page = ww.pageAdapter.getColorFrag().getView();
        // Slot 1 is where the count starts.
        assertEquals("1", text(page, R.id.textViewMemorySlot));
        // Two presses from 1 stop at 0, the floor.
        click(host, page, R.id.buttonMemoryDecrease, 2);
        assertEquals("0", text(page, R.id.textViewMemorySlot));
        assertEquals(0, new MemoryIndexDataAccess(ww).GetLastSlotIndex());

        // The index is written straight to the database; reopening the page checks that it is read
        // back.
        new MemoryIndexDataAccess(ww).UpdateSlotIndex(49);
        ww = host.open(WheelWeights.class);
        View reopened = ww.pageAdapter.getColorFrag().getView();
        assertEquals("49", text(reopened, R.id.textViewMemorySlot));
        // Two presses from 49 stop at 50, the ceiling.
        click(host, reopened, R.id.buttonMemoryIncrease, 2);
        assertEquals("50", text(reopened, R.id.textViewMemorySlot));

        // A further reopen shows that the clamped step was stored too.
        ww = host.open(WheelWeights.class);
        assertEquals("50", text(ww.pageAdapter.getColorFrag().getView(), R.id.textViewMemorySlot));
    }

    /** Save writes an empty slot at once, a slot that holds weights only after the overwrite dialog's Yes. */
    @Test
    public void saveToMemoryAsksBeforeOverwritingASlot() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = linked(host);
        View page = ww.pageAdapter.getColorFrag().getView();
        host.scale.sendWeights(500, 480, 520, 490);
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWheel1).equals("500"), 5000));
        page.findViewById(R.id.buttonSaveToMemory).performClick();
        // Slot 1 was empty, so the save wrote at once without a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("500.0 480.0 520.0 490.0", slot(ww, 1));
        // Places run LF, RF, RR, LR, so the memory column repeats the live values in that order.
        assertTrue(host.waitUntil(() -> places(page).equals("LF 500 500 -\nRF 480 480 -\nRR 490 490 -\nLR 520 520 -\n"), 5000));
        // The check of the empty slot gave the database back: with the page's loads through, it is closed.
        FutureTask<Void> loads = new FutureTask<>(() -> null);
        // The serial executor runs tasks in turn, so this empty task finishes only after the
        // page's queued loads.
        AsyncTask.SERIAL_EXECUTOR.execute(loads);
        loads.get(10, TimeUnit.SECONDS);
        // Lets the main-thread callbacks of those loads run before the database is checked.
        host.idle(100);
        assertFalse(AppDatabase.getInstance(ww).isOpen());

        host.scale.sendWeights(505, 485, 525, 495);
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWheel1).equals("505"), 5000));
        // The sunlight page's save asks with its own layout; No leaves slot 1 unchanged.
        Dialog dialog = answer(ww.pageAdapter.getSunlightFrag().getView(), R.id.buttonSaveToMemory, R.color.sunlight_bg, R.id.buttonOverwriteNo);
        assertEquals("Memory 1 already holds weights. Overwrite it?", text(dialog.getWindow().getDecorView(), R.id.textViewMemonryfullMessage));
        assertEquals("500.0 480.0 520.0 490.0", slot(ww, 1));

        // Yes overwrites slot 1, and the memory column follows on the page.
        answer(page, R.id.buttonSaveToMemory, R.color.red_screen, R.id.buttonOverwrite);
        assertEquals("505.0 485.0 525.0 495.0", slot(ww, 1));
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWWMemory1).equals("505"), 5000));

        // The screen rebuilt (a change of language) while the dialog shows: it asks once again.
        page.findViewById(R.id.buttonSaveToMemory).performClick();
        // Kept so the rebuilt page's dialog can be told apart from it.
        Dialog asked = ShadowDialog.getLatestDialog();
        WheelWeights rebuilt = (WheelWeights) host.turn("+fr");
        Dialog askedAgain = ShadowDialog.getLatestDialog();
        assertNotSame(asked, askedAgain);
        // Only one dialog other than the first shows, so the rebuilt page asks once and not twice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown != asked && shown.isShowing()).count());
        askedAgain.findViewById(R.id.buttonOverwriteNo).performClick();
        // After that No, the rebuilt page's own save button still raises a dialog in the red
        // layout.
        answer(rebuilt.pageAdapter.getColorFrag().getView(), R.id.buttonSaveToMemory, R.color.red_screen, R.id.buttonOverwriteNo);
    }

    /** ECONOMY: two pages in the industrial skin (restyled page and dialogs) and slots up to 10. */
    @Test
    public void economyOpensTwoIndustrialPagesWithSlotsUpTo10() throws Exception {
        Host host = new Host("Garrarix LS3e", (char) 0x0101);
        // Stored before the start, so two presses test the ceiling of 10.
        new MemoryIndexDataAccess(host.app).UpdateSlotIndex(9);
        host.start();
        WheelWeights ww = host.waitFor(WheelWeights.class, 15000);
        // Two pages and no sunlight fragment.
        assertEquals(2, ww.pageAdapter.getCount());
        assertNull(ww.pageAdapter.getSunlightFrag());
        View page = ww.pageAdapter.getColorFrag().getView();
        assertEquals(colour(R.color.industrial_text), ((TextView) page.findViewById(R.id.textViewMemorySlot)).getCurrentTextColor());
        assertEquals(R.drawable.zero_button_red_screen_s2, resId(page.findViewById(R.id.buttonZero).getBackground()));
        assertEquals(R.drawable.red_background_partial_s2, resId(page.findViewById(R.id.partial_background).getBackground()));

        // From 9, two presses stop at 10.
        click(host, page, R.id.buttonMemoryIncrease, 2);
        assertEquals("10", text(page, R.id.textViewMemorySlot));
        assertEquals(10, new MemoryIndexDataAccess(ww).GetLastSlotIndex());

        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        host.scale.sendWeights(500, 480, 520, 490);
        assertTrue(host.waitUntil(() -> text(page, R.id.textViewWheel1).equals("500"), 5000));
        page.findViewById(R.id.buttonSaveToMemory).performClick();
        // This press meets the slot the previous press filled, so the overwrite dialog shows, in
        // the industrial layout.
        answer(page, R.id.buttonSaveToMemory, R.color.industrial_bg, R.id.buttonOverwriteNo);
        answer(page, R.id.buttonZero, R.color.industrial_bg, R.id.buttonZeroPadsNo);

        View notes = openNotes(host, ww, page);
        assertEquals(colour(R.color.industrial_bg), ((ColorDrawable) notes.getBackground()).getColor());
        // The notes dialog names the current slot, here 10.
        assertEquals("Memory: 10", text(notes, R.id.NN_MemoryIndexText));
        notes.findViewById(R.id.NN_buttonCancel).performClick();
    }

    /** Small layouts: the notes button's dialog filters the name; Save stores name and notes, Cancel nothing. */
    @Test
    public void notesDialogSavesAFilteredNameAndCancelStoresNothing() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = linked(host);
        View page = ww.pageAdapter.getColorFrag().getView();
        View notes = openNotes(host, ww, page);
        assertEquals(colour(R.color.red_screen), ((ColorDrawable) notes.getBackground()).getColor());
        assertEquals("Memory: 1", text(notes, R.id.NN_MemoryIndexText));
        ((TextView) notes.findViewById(R.id.NN_editTextName)).setText("Car|1\\/?*<\":> at the track");
        ((TextView) notes.findViewById(R.id.NN_editTextNotes)).setText("Soft rear: 2/3");
        // Save drops | \ / ? * < " : > and cuts the name to 15 characters, so "Car1 at the track"
        // becomes "Car1 at the tra".
        notes.findViewById(R.id.NN_buttonSave).performClick();
        assertEquals("Car1 at the tra|Soft rear: 2/3", nameNotes(ww, 1));

        // Reopening loads the stored name into the field.
        notes = openNotes(host, ww, page);
        assertEquals("Car1 at the tra", text(notes, R.id.NN_editTextName));
        ((TextView) notes.findViewById(R.id.NN_editTextName)).setText("Other");
        // Cancel discards the edit to "Other".
        notes.findViewById(R.id.NN_buttonCancel).performClick();
        assertEquals("Car1 at the tra|Soft rear: 2/3", nameNotes(ww, 1));
        host.scale.sendWeights(500, 480, 520, 490);
        // The next weight frame refreshes the page, which then shows the stored name.
        assertTrue(host.waitUntil(() -> text(page, R.id.MemoryName).equals("Car1 at the tra"), 5000));
    }

    /** Large landscape: the inline fields store as edited, the save button stores, the clear dialog's Yes empties. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void largeLandscapeFieldsStoreAsEditedAndClearEmptiesThem() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        assertTrue(host.app.isScreenLarge());
        WheelWeights ww = host.open(WheelWeights.class);
        View page = ww.pageAdapter.getColorFrag().getView();
        View sunlight = ww.pageAdapter.getSunlightFrag().getView();
        // No notes button, since this layout edits name and notes inline.
        assertNull(page.findViewById(R.id.ButtonEditNotes));
        assertTrue(host.waitUntil(() -> text(page, R.id.NN_MemoryIndexText).equals("Memory: 1")
                && text(sunlight, R.id.NN_MemoryIndexText).equals("Memory: 1"), 5000));
        host.idle(500); // the slot's loads, which refill the fields, are through
        TextView name = page.findViewById(R.id.NN_editTextName);
        // Stored as typed: / * : are dropped and the name is cut to 15 characters, giving
        // "Mycarisquick an".
        name.setText("My/car*is:quick and light");
        ((TextView) page.findViewById(R.id.NN_editTextNotes)).setText("Wet setup");
        assertEquals("Mycarisquick an|Wet setup", nameNotes(ww, 1));

        // The sunlight page has its own fields for the same slot; the colour page's save writes its own back.
        ((TextView) sunlight.findViewById(R.id.NN_editTextName)).setText("Sun");
        // The sunlight name alone is written, together with that page's empty notes.
        assertEquals("Sun|", nameNotes(ww, 1));
        // The colour page's save writes its own name and notes back over them.
        page.findViewById(R.id.NN_buttonSaveNotes).performClick();
        assertEquals("Mycarisquick an|Wet setup", nameNotes(ww, 1));

        answer(page, R.id.NN_buttonClear, R.color.red_screen, R.id.buttonClearNotesYes);
        assertEquals("|", nameNotes(ww, 1));
        // The clear also empties the shown field, not just the stored slot.
        assertEquals("", name.getText().toString());
    }

    /** A large screen held upright shows the plain page, whose slot steps work without the inline fields. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    public void largeScreenUprightStepsTheSlot() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        assertTrue(host.app.isScreenLarge());
        WheelWeights ww = host.open(WheelWeights.class);
        View page = ww.pageAdapter.getColorFrag().getView();
        // The upright large layout has no inline fields.
        assertNull(page.findViewById(R.id.NN_editTextName));
        // One press from 1 reaches 2, then two presses reach 0.
        click(host, page, R.id.buttonMemoryIncrease, 1);
        click(host, page, R.id.buttonMemoryDecrease, 2);
        assertEquals(0, new MemoryIndexDataAccess(ww).GetLastSlotIndex());
    }

    /** The industrial skin, picked in Settings, restyles the large-landscape page and its dialogs. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void industrialSkinRestylesTheLargeLandscapePage() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        // Picking the skin closes the page, so it is opened again to see the restyled layout.
        ww.pageAdapter.getSettingsFrag().getView().findViewById(R.id.imageViewIndustrialSkin).performClick();
        assertTrue(ww.isFinishing());
        ww = host.open(WheelWeights.class);
        View page = ww.pageAdapter.getColorFrag().getView();
        // Each element takes its industrial large-landscape drawable.
        assertEquals(R.drawable.black_background_s2_lrgland, resId(page.findViewById(R.id.weight_background).getBackground()));
        assertEquals(R.drawable.arrow_red_screen_s2_lrgland, resId(page.findViewById(R.id.ivRotateCarArrow).getBackground()));
        assertEquals(R.drawable.save_notes_button_red_screen_s2_lrgland, resId(page.findViewById(R.id.NN_buttonSaveNotes).getBackground()));

        answer(page, R.id.buttonZero, R.color.industrial_bg, R.id.buttonZeroPadsNo);
        answer(page, R.id.NN_buttonClear, R.color.industrial_bg, R.id.buttonClearNotesNo);
        // The sunlight page keeps its sunlight layout for the dialog under the industrial skin.
        answer(ww.pageAdapter.getSunlightFrag().getView(), R.id.NN_buttonClear, R.color.sunlight_bg, R.id.buttonClearNotesNo);
    }

    private static WheelWeights linked(Host host) {
        WheelWeights ww = host.open(WheelWeights.class);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        return ww;
    }

    /**
     * Idling 100 ms after each click lets the step and its stored index finish before the next
     * click.
     */
    private static void click(Host host, View page, int id, int times) {
        for (int i = 0; i < times; i++) {
            page.findViewById(id).performClick();
            host.idle(100);
        }
    }

    /** Presses the button, checks which layout its dialog has (by its colour) and answers with the reply button. */
    private static Dialog answer(View page, int button, int layoutColour, int reply) {
        page.findViewById(button).performClick();
        // The latest shown dialog, so this must run right after the press that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(colour(layoutColour), colour(dialog));
        dialog.findViewById(reply).performClick();
        return dialog;
    }

    private static View openNotes(Host host, WheelWeights ww, View page) {
        page.findViewById(R.id.ButtonEditNotes).performClick();
        // Lets the dialog fragment's transaction commit before it is looked up by its tag.
        host.idle(100);
        return ((DialogFragment) ww.getSupportFragmentManager().findFragmentByTag("NameNotes")).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each place round the car, 1 to 4: label, live value, memory value, battery icon. */
    private static String places(View page) {
        // Rows are places 1 to 4; columns are label, live value, memory value and battery icon.
        int[][] ids = {
                {R.id.textViewWheel1Label, R.id.textViewWheel1, R.id.textViewWWMemory1, R.id.imageViewBattery1},
                {R.id.textViewWheel2Label, R.id.textViewWheel2, R.id.textViewWWMemory2, R.id.imageViewBattery2},
                {R.id.textViewWheel3Label, R.id.textViewWheel3, R.id.textViewWWMemory3, R.id.imageViewBattery3},
                {R.id.textViewWheel4Label, R.id.textViewWheel4, R.id.textViewWWMemory4, R.id.imageViewBattery4}};
        StringBuilder shown = new StringBuilder();
        for (int[] place : ids) {
            shown.append(text(page, place[0])).append(' ').append(text(page, place[1])).append(' ')
                    .append(text(page, place[2])).append(' ')
                    .append(icon(((ImageView) page.findViewById(place[3])).getDrawable())).append('\n');
        }
        return shown.toString();
    }

    /** The partial rows (borders left out): name, current value and share | memory name, value and share. */
    private static List<String> rows(ViewGroup partials) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < partials.getChildCount(); i++) {
            View row = partials.getChildAt(i);
            // Only Integer-tagged children count, which leaves the borders out; a row without a
            // name view is the blank line, kept as "".
            if (row.getTag() instanceof Integer) {
                rows.add(row.findViewById(R.id.textViewPartialName) == null ? "" : String.join(" ",
                        text(row, R.id.textViewPartialName), text(row, R.id.textViewCurrentValue),
                        text(row, R.id.textViewCurrentPartialPct), "|", text(row, R.id.textViewMemoryName),
                        text(row, R.id.textViewMemoryValue), text(row, R.id.textViewMemoryPct)).trim());
            }
        }
        return rows;
    }

    private static String zeros(WheelWeights ww) {
        DSMemorySlots zero = new ZeroWheelValuesDataAccess(ww).GetZeroWheelWeightDetails();
        // Order LF, RF, LR, RR, as in the weight frames.
        return zero.leftFront + " " + zero.rightFront + " " + zero.leftRear + " " + zero.rightRear;
    }

    private static String slot(WheelWeights ww, int index) {
        DSMemorySlots slot = new MemorySlotsDataAccess(ww).GetSlotDetails(index);
        return slot.leftFront + " " + slot.rightFront + " " + slot.leftRear + " " + slot.rightRear;
    }

    private static String nameNotes(WheelWeights ww, int index) {
        DSMemorySlots slot = new MemorySlotsDataAccess(ww).GetSlotDetails(index);
        return slot.name + "|" + slot.notes;
    }

    private static String icon(Drawable battery) {
        int id = resId(battery);
        // Any drawable outside the four battery icons reads as "?", so an unexpected icon fails
        // the comparison visibly.
        return id == R.drawable.green_circle ? "green" : id == R.drawable.yellow_circle ? "yellow"
                : id == R.drawable.red_circle ? "red" : id == R.drawable.transparent_battery ? "-" : "?";
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int colour(int colourId) {
        return RuntimeEnvironment.getApplication().getColor(colourId);
    }

    /** The background colour of the dialog's layout, which tells the red, sunlight and industrial layouts apart. */
    private static int colour(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The first child of the content frame is the dialog layout's root, whose ColorDrawable
        // background colour is read.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }
}
