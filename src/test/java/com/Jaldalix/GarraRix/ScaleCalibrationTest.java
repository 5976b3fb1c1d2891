package com.Jaldalix.GarraRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.ScaleStandIn.Frame;

@RunWith(RobolectricTestRunner.class)
public class ScaleCalibrationTest {

    /** How many of the scale's frames (heartbeats left out) the test has checked. */
    private int seen;

    /**
     * Holding the settings page's checkerboard and footer, Yes, then Start, Zero, Calibrate
     * and Done on the default pad LF, each frame seen at the scale.
     */
    @Test
    public void calibratesThePadStepByStepFromTheSettingsPage() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights scalePage = host.open(WheelWeights.class);
        // Zeros go in as LF 10, RF 20, LR 30, RR 40. The expected net readings trace as
        // 500-10=490, 480-20=460, RR 495-40=455 and LR 510-30=480.
        new ZeroWheelValuesDataAccess(scalePage).UpdateZeroValues(10, 20, 30, 40);
        ScaleCalibrationActivity cal = openCalibration(host, scalePage);
        host.scale.sendWeights(500, 480, 510, 495);
        assertTrue(host.waitUntil(() -> Host.visibleText(cal.findViewById(R.id.llCalibrate1).getRootView())
                .startsWith("Scale calibration\nLF\n 490 \nRF\n 460 \nRR\n 455 \nLR\n 480 \n"), 5000));

        cal.findViewById(R.id.buttonStartCalibration).performClick();
        // Pad 0 is LF. The three bytes 0x013880 read as 80000, the default weight in hundredths of
        // a pound, in the same way that 95.5 goes out as 9550 further down.
        assertFrame(host, 130, 0, 0x01, 0x38, 0x80);
        assertEquals(View.GONE, cal.findViewById(R.id.llCalibrate1).getVisibility());
        assertEquals(View.VISIBLE, cal.findViewById(R.id.llCalibrate2).getVisibility());

        cal.findViewById(R.id.buttonCZero).performClick();
        assertFrame(host, 128, 0);
        // Zero clears only the selected pad's stored zero: LF drops to 0 while RF, LR and RR keep
        // 20, 30 and 40.
        DSMemorySlots zeros = new ZeroWheelValuesDataAccess(cal).GetZeroWheelWeightDetails();
        assertArrayEquals(new double[]{0, 20, 30, 40},
                new double[]{zeros.leftFront, zeros.rightFront, zeros.leftRear, zeros.rightRear}, 0);

        cal.findViewById(R.id.buttonCalibrate).performClick();
        assertFrame(host, 129, 0);
        cal.findViewById(R.id.buttonCalibrationDone).performClick();
        // Done's payload repeats its own id, 132, instead of a pad number. After Done the first
        // panel is back, ready for another pad.
        assertFrame(host, 132, 132);
        assertEquals(View.VISIBLE, cal.findViewById(R.id.llCalibrate1).getVisibility());
        assertEquals(View.GONE, cal.findViewById(R.id.llCalibrate2).getVisibility());
    }

    /** The dialog opens only while both are held; No closes it, and the next hold opens it again. */
    @Test
    public void onlyHoldingBothOpensTheDialogAndNoClosesIt() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        View settings = host.open(WheelWeights.class).pageAdapter.getSettingsFrag().getView();
        View top = settings.findViewById(R.id.top_checkerboard);
        View footer = settings.findViewById(R.id.imageViewFooter);
        // The checkerboard is pressed and released before the footer is pressed, so the two are
        // never held together and no dialog may appear.
        touch(top, MotionEvent.ACTION_DOWN);
        touch(top, MotionEvent.ACTION_UP);
        touch(footer, MotionEvent.ACTION_DOWN);
        assertNull(ShadowDialog.getLatestDialog());

        // The footer is still down, so pressing the checkerboard now makes both held and opens the
        // dialog.
        touch(top, MotionEvent.ACTION_DOWN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonCalibrationNo).performClick();
        assertFalse(dialog.isShowing());
        // Answering No must leave no started activity queued on the application.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // Lifting and pressing the checkerboard again while the footer stays down must open a new
        // dialog object, not show the closed one again.
        touch(top, MotionEvent.ACTION_UP);
        touch(top, MotionEvent.ACTION_DOWN);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCalibrationNo).performClick();
    }

    /**
     * The screen keeps the scale page's rotation; a tap selects the pad drawn there, also after
     * Rotate; the pad stays locked from Start until Done.
     */
    @Test
    public void aTapSelectsThePadDrawnThereUntilStartLocksIt() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights scalePage = host.open(WheelWeights.class);
        // Rotating on the scale page first shows that the calibration screen takes over that
        // rotation: position 1 is labelled LR, not LF.
        scalePage.pageAdapter.getColorFrag().getView().findViewById(R.id.imageViewWWRotateButton).performClick();
        ScaleCalibrationActivity cal = openCalibration(host, scalePage);
        TextView label1 = cal.findViewById(R.id.textViewWheel1Label);
        assertEquals("LR", label1.getText().toString());

        cal.findViewById(R.id.imageViewCalRotate).performClick();
        assertEquals("RR", label1.getText().toString());
        host.scale.sendWeights(500, 480, 510, 495);
        TextView weight1 = cal.findViewById(R.id.textViewCWeight1);
        // After a second rotation, position 1 shows RR. Its reading is the RR argument, 495,
        // unchanged because no zeros are stored in this test.
        assertTrue(host.waitUntil(() -> weight1.getText().toString().equals(" 495 "), 5000));
        // Tapping position 2's weight selects the pad drawn there, which is pad 3 according to the
        // Start frame below.
        cal.findViewById(R.id.textViewCWeight2).performClick();
        cal.findViewById(R.id.buttonStartCalibration).performClick();
        assertFrame(host, 130, 3, 0x01, 0x38, 0x80);

        // While calibration runs the pad is locked, so this tap is ignored and Zero still goes to
        // pad 3. Once Done unlocks it, the same tap on RR selects pad 2.
        label1.performClick();
        cal.findViewById(R.id.buttonCZero).performClick();
        assertFrame(host, 128, 3);
        cal.findViewById(R.id.buttonCalibrationDone).performClick();
        assertFrame(host, 132, 132);
        label1.performClick();
        cal.findViewById(R.id.buttonStartCalibration).performClick();
        assertFrame(host, 130, 2, 0x01, 0x38, 0x80);
    }

    /**
     * Outside 90-1010 lb, or empty, Start shows the message and sends nothing; in kg the weights
     * show in kg and the entered weight goes out in pounds.
     */
    @Test
    public void startChecksTheRangeAndSendsKilogramsAsPounds() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        WheelWeights scalePage = host.open(WheelWeights.class);
        ScaleCalibrationActivity cal = openCalibration(host, scalePage);
        EditText weight = cal.findViewById(R.id.editTextCalibrationWeight);
        // An empty field, a lone point, 89.9 and 1010.1 are each rejected by Start. The toast is
        // reset so that each pass of the loop checks its own message.
        for (String wrong : new String[]{"", ".", "89.9", "1010.1"}) {
            weight.setText(wrong);
            cal.findViewById(R.id.buttonStartCalibration).performClick();
            assertEquals(cal.getString(R.string.invalid_calibration_value), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertEquals(View.VISIBLE, cal.findViewById(R.id.llCalibrate1).getVisibility());
        // The idle gives any stray frame time to arrive before the test checks that nothing but
        // heartbeats was sent.
        host.idle(300);
        assertTrue(sent(host).isEmpty());

        host.open(WheelWeights.class).pageAdapter.getSettingsFrag().getView()
                .findViewById(R.id.imageViewUnitMetric).performClick();
        ScaleCalibrationActivity calKg = host.open(ScaleCalibrationActivity.class);
        EditText weightKg = calKg.findViewById(R.id.editTextCalibrationWeight);
        // After switching to metric, the reopened screen shows the default weight in kg: 800 lb is
        // about 362.9 kg, shown as 363.
        assertEquals("363", weightKg.getText().toString());
        host.scale.sendWeights(500, 480, 510, 495);
        TextView lf = calKg.findViewById(R.id.textViewCWeight1);
        // 500 lb divided by 2.20462 is about 226.8, shown rounded as 227.
        assertTrue(host.waitUntil(() -> lf.getText().toString().equals(" 227 "), 5000));

        // 40.8 kg is about 89.95 lb, just under the 90 lb floor, so it is rejected even though it
        // looks reasonable in kg.
        weightKg.setText("40.8");
        calKg.findViewById(R.id.buttonStartCalibration).performClick();
        assertEquals(calKg.getString(R.string.invalid_calibration_value), ShadowToast.getTextOfLatestToast());
        weightKg.setText("100");
        calKg.findViewById(R.id.buttonStartCalibration).performClick();
        // 100 kg goes out as 0x00561E, which is 22046, meaning 220.46 lb in hundredths.
        assertFrame(host, 130, 0, 0x00, 0x56, 0x1E);
    }

    /** The weight field takes only digits and the point from the keyboard, so Start parses a number. */
    @Test
    public void theWeightFieldTakesOnlyNumbers() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        ScaleCalibrationActivity cal = openCalibration(host, host.open(WheelWeights.class));
        EditText weight = cal.findViewById(R.id.editTextCalibrationWeight);
        touch(weight, MotionEvent.ACTION_DOWN);
        weight.setText("");
        // The field drops minus, A and X. The keys 9, 5, point and 5 remain, which gives 95.5.
        for (int key : new int[]{KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A,
                KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_5}) {
            weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("95.5", weight.getText().toString());
        cal.findViewById(R.id.buttonStartCalibration).performClick();
        // 95.5 lb is sent as 0x00254E, which is 9550 hundredths of a pound.
        assertFrame(host, 130, 0, 0x00, 0x25, 0x4E);
    }

    /** On a large landscape screen the _ll settings page opens the _ll calibration screen, which works the same. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void largeLandscapeCalibratesOnItsOwnLayout() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        // The Config qualifiers give a 1280 by 800 dp landscape screen, which the app must count
        // as large.
        assertTrue(host.app.isScreenLarge());
        ScaleCalibrationActivity cal = openCalibration(host, host.open(WheelWeights.class));
        // calibration.xml scrolls, calibration_ll doesn't
        assertFalse(((View) cal.findViewById(R.id.llCalibrate1).getParent()).getParent() instanceof ScrollView);
        cal.findViewById(R.id.buttonStartCalibration).performClick();
        assertFrame(host, 130, 0, 0x01, 0x38, 0x80);
        cal.findViewById(R.id.buttonCalibrationDone).performClick();
        assertFrame(host, 132, 132);
    }

    /** Holds the settings page's top checkerboard and footer together, then answers the dialog Yes. */
    private static ScaleCalibrationActivity openCalibration(Host host, WheelWeights scalePage) {
        View settings = scalePage.pageAdapter.getSettingsFrag().getView();
        // Both views get ACTION_DOWN with no UP, so they count as held at the same time, which is
        // what opens the dialog.
        touch(settings.findViewById(R.id.top_checkerboard), MotionEvent.ACTION_DOWN);
        touch(settings.findViewById(R.id.imageViewFooter), MotionEvent.ACTION_DOWN);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCalibrationYes).performClick();
        // Waits for the new activity and for the scale link, so the caller can send weights and
        // check frames straight away.
        ScaleCalibrationActivity cal = host.waitFor(ScaleCalibrationActivity.class, 5000);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        return cal;
    }

    private static void touch(View view, int action) {
        // Sends one event at (1, 1) with its down time and event time both set to now. Callers
        // pair DOWN and UP themselves.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The frames other than heartbeats that the scale got. */
    private static List<Frame> sent(Host host) {
        // Works on a new list, so removeIf never touches the list that receivedFrames returns.
        List<Frame> frames = new ArrayList<>(host.scale.receivedFrames());
        frames.removeIf(frame -> frame.id == 134);
        return frames;
    }

    /** Waits for the scale to get one more frame, which must be this one. */
    private void assertFrame(Host host, int id, int... payload) {
        // Waits until more frames exist than have been checked, then takes the next one by index,
        // so each frame is checked once and in order.
        assertTrue(host.waitUntil(() -> sent(host).size() > seen, 5000));
        Frame frame = sent(host).get(seen++);
        int[] got = new int[frame.payload.length];
        for (int i = 0; i < got.length; i++) {
            // Masking with 0xff reads each byte as 0 to 255, so 0x80 compares as 128 rather than
            // -128.
            got[i] = frame.payload[i] & 0xff;
        }
        assertEquals(id, frame.id);
        assertArrayEquals(payload, got);
    }
}
