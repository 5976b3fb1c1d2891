package com.Jaldalix.GarraRix.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.Jaldalix.GarraRix.db.WeightIndexDataAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Host host;
    private WheelWeights page;
    private View settings;

    /** The scale page of a full scale, linked. */
    private void openLinked() throws Exception {
        host = new Host("Garrarix LS3f", (char) 0x0101);
        page = host.open(WheelWeights.class);
        settings = page.pageAdapter.getSettingsFrag().getView();
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
    }

    private <T extends View> T scaleView(int id) {
        return page.pageAdapter.getColorFrag().getView().findViewById(id);
    }

    private String leftFront() {
        return ((TextView) scaleView(R.id.textViewWheel1)).getText().toString();
    }

    /**
     * Weight resolution, units and partial % decimals are stored and change how the scale
     * page shows the next weights; a skin choice is stored and closes the screen.
     */
    @Test
    public void choicesAreStoredAndChangeTheScalePage() throws Exception {
        openLinked();
        settings.findViewById(R.id.imageViewCross).performClick();
        ViewGroup partials = scaleView(R.id.llWWWeightContainer);
        int[] choices = {0, R.id.imageViewRes05, R.id.imageViewRes01, R.id.imageViewUnitMetric, R.id.imageViewpartial01};
        String[] shown = {"500", "500.5", "500.3", "226.9", "226.9"};
        String[] crossPct = {"49.85%", "49.85%", "49.85%", "49.85%", "49.9%"};
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] != 0) {
                settings.findViewById(choices[i]).performClick();
            }
            host.scale.sendWeights(500.26, 480, 510, 495.5);
            int step = i;
            assertTrue(shown[i], host.waitUntil(() -> leftFront().equals(shown[step])
                    && partials.findViewWithTag(1) != null && ((TextView) partials.findViewWithTag(1)
                    .findViewById(R.id.textViewCurrentPartialPct)).getText().toString().equals(crossPct[step]), 5000));
        }
        DSSettings stored = new SettingsDataAccess(page).GetSettingsDetails();
        assertEquals(3, stored.WeightResolution);
        assertEquals(2, stored.weightUnit);
        assertEquals(1, stored.partialPer);

        settings.findViewById(R.id.imageViewIndustrialSkin).performClick();
        assertEquals(Skins.INDUSTRIAL, new SettingsDataAccess(page).GetSettingsDetails().skinID);
        assertTrue(page.isFinishing());
    }

    /**
     * Each partial is numbered once, in the order picked; the blank line raises the cap to 8;
     * the scale page lists them in that order; Start Over clears the numbers, the stored index and
     * the list, and numbering starts again at 1. On the large-landscape layouts.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void partialsAreNumberedInPickOrderAndStartOverClearsThem() throws Exception {
        openLinked();
        assertTrue(page.pageAdapter.getSettingsFrag()._largeLandscape);
        int[] picks = {R.id.imageViewTotal, R.id.imageViewFront, R.id.imageViewBlank, R.id.imageViewCross,
                R.id.imageViewTotal, R.id.imageViewDiagonal, R.id.imageViewRear, R.id.imageViewLeft, R.id.imageViewRight};
        for (int pick : picks) {
            settings.findViewById(pick).performClick();
        }
        int[] labels = {R.id.textViewTotal, R.id.textViewFront, R.id.textViewBlank, R.id.textViewCross,
                R.id.textViewDiagonal, R.id.textViewRear, R.id.textViewLeft, R.id.textViewRight};
        for (int i = 0; i < labels.length; i++) {
            assertEquals((i + 1) + " ", ((TextView) settings.findViewById(labels[i])).getText().toString());
        }
        host.scale.sendWeights(500, 480, 510, 495);
        ViewGroup partials = scaleView(R.id.llWWWeightContainer);
        assertTrue(host.waitUntil(() -> rowItems(partials).equals(List.of(7, 3, 8, 1, 2, 4, 5, 6)), 5000));

        settings.findViewById(R.id.buttonStartOver).performClick();
        for (int label : labels) {
            assertEquals(" ", ((TextView) settings.findViewById(label)).getText().toString());
        }
        assertTrue(new WeightIndexDataAccess(page).GetAllWeightIndexesIncreasingOrder().isEmpty());
        assertEquals(0, partials.getChildCount());
        settings.findViewById(R.id.imageViewLeft).performClick();
        assertEquals("1 ", ((TextView) settings.findViewById(R.id.textViewLeft)).getText().toString());
    }

    private static List<Object> rowItems(ViewGroup partials) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < partials.getChildCount(); i++) {
            if (partials.getChildAt(i).getTag() instanceof Integer) {
                items.add(partials.getChildAt(i).getTag());
            }
        }
        return items;
    }

    /**
     * After the change dialog's confirmation, the field takes hex digits only, and a fourth
     * makes the secret code the system id: it is stored, frames with the old id are dropped and
     * frames with the new one shown.
     */
    @Test
    public void newSecretCodeBecomesTheSystemId() throws Exception {
        openLinked();
        host.scale.sendWeights(100, 100, 100, 100);
        assertTrue(host.waitUntil(() -> leftFront().equals("100"), 5000));

        settings.findViewById(R.id.buttonChangeCode).performClick();
        // Turned while it asks, the page is laid out anew and the one dialog asks again.
        host.turn("+land");
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonChangeCode).performClick();
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        EditText code = settings.findViewById(R.id.editTextPassword);
        assertTrue(code.isEnabled());
        code.setText("");
        // Typed as a keyboard delivers it: G is no hex digit, so the field keeps three and the code stays.
        code.onCreateInputConnection(new EditorInfo()).commitText("12G4", 1);
        assertEquals("124", code.getText().toString());
        assertEquals("0101", new SettingsDataAccess(page).GetSettingsDetails().secretCode);
        code.setText("");
        code.append("0A0B");
        assertFalse(code.isEnabled());
        assertEquals("0A0B", new SettingsDataAccess(page).GetSettingsDetails().secretCode);

        host.scale.sendWeights(111, 111, 111, 111);
        host.idle(1000);
        assertEquals("100", leftFront());
        host.scale.setSystemId((char) 0x0A0B);
        host.scale.sendWeights(222, 222, 222, 222);
        assertTrue(host.waitUntil(() -> leftFront().equals("222"), 5000));
    }

    /**
     * Car 5 shows Garrarix/customcar.png from external storage, on the settings page and on
     * the scale page at custom_car_width in its aspect ratio; without the file the settings page
     * shows the sedan and the scale page the stock car.
     */
    @Test
    public void customCarShowsThePictureFromStorageOrFallsBack() throws Exception {
        host = new Host("Garrarix LS3f", (char) 0x0101);
        // As on a phone, decoding a missing file gives null (Robolectric's default is a stand-in bitmap).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File picture = new File(host.storage, "Garrarix/customcar.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page = host.open(WheelWeights.class);
        settings = page.pageAdapter.getSettingsFrag().getView();
        ImageView preview = settings.findViewById(R.id.imageViewCustomCarImage);
        assertTrue(host.waitUntil(() -> preview.getDrawable() != null, 5000));

        ViewPager pager = page.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        settings.findViewById(R.id.imageViewCustomCar).performClick();
        assertEquals(5, new SettingsDataAccess(page).GetSettingsDetails().car);
        pager.setCurrentItem(1);
        ImageView carView = scaleView(R.id.imageViewCar);
        Bitmap car = ((BitmapDrawable) carView.getBackground()).getBitmap();
        int width = Integer.parseInt(page.getString(R.string.custom_car_width));
        assertEquals(width, car.getWidth());
        assertEquals(width / 3, car.getHeight());

        assertTrue(picture.delete());
        page = host.open(WheelWeights.class);
        View sedan = page.pageAdapter.getSettingsFrag().getView().findViewById(R.id.relLayoutCustomCar);
        assertTrue(host.waitUntil(() -> sedan.getBackground() != null, 5000));
        assertEquals(R.drawable.settings_sedanside, shadowOf(sedan.getBackground()).getCreatedFromResId());
        carView = scaleView(R.id.imageViewCar);
        assertEquals(R.drawable.stock_car, shadowOf(carView.getBackground()).getCreatedFromResId());
    }
}
