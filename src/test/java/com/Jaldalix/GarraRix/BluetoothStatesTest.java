package com.Jaldalix.GarraRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.TextView;

import com.Jaldalix.GarraRix.Utility.StorageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

/** Bluetooth off, no paired scale, and the legacy scale that connects to the phone. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStatesTest {

    /** Opens the scale page with Bluetooth off and checks the app asks to turn it on. */
    private static ShadowActivity.IntentForResult enableRequest(Host host) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ShadowActivity.IntentForResult request = shadowOf(host.open(WheelWeights.class)).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(55, request.requestCode);
        return request;
    }

    /** Bluetooth off: the app asks to turn it on; once the user says yes, it links to the scale. */
    @Test
    public void bluetoothOffAsksToTurnItOnThenLinks() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        ShadowActivity.IntentForResult request = enableRequest(host);
        assertFalse(host.scale.isLinked());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(host.current()).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        assertFalse(StorageFactory.demoMode);
    }

    /** Bluetooth off and the user says no: demo mode, whose weights show. */
    @Test
    public void refusingBluetoothSwitchesToDemoMode() throws Exception {
        Host host = new Host("Garrarix LS3f", (char) 0x0101);
        ShadowActivity.IntentForResult request = enableRequest(host);

        shadowOf(host.current()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(StorageFactory.demoMode);
        assertFalse(StorageFactory.btStartRequested);
        assertTrue(host.waitUntil(() -> leftFront(host).equals("500"), 5000));
    }

    /** No paired "Garrarix LS…" device: the pairing-error dialog, whose Demo Mode button switches to demo mode. */
    @Test
    public void noPairedScaleOffersDemoMode() throws Exception {
        Host host = new Host("Headset", (char) 0x0101);
        host.open(WheelWeights.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bluetooth pairing error", shadowOf(dialog).getTitle().toString());

        assertEquals("Demo Mode", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(StorageFactory.demoMode);
        assertTrue(host.waitUntil(() -> leftFront(host).equals("500"), 5000));
    }

    private static String leftFront(Host host) {
        TextView wheel = ((WheelWeights) host.current()).pageAdapter.getColorFrag().getView().findViewById(R.id.textViewWheel1);
        return wheel.getText().toString();
    }

    /** The legacy scale connects to the phone, which listens for it; its weights show. */
    @Test
    public void legacyScaleIsListenedForAndItsWeightsShow() throws Exception {
        Host host = new Host("Garrarix LS3", (char) 0x0101);
        WheelWeights ww = host.open(WheelWeights.class);
        TextView leftFront = ww.pageAdapter.getColorFrag().getView().findViewById(R.id.textViewWheel1);
        assertTrue(host.waitUntil(host.scale::isLinked, 5000));
        host.scale.sendWeights(321, 300, 300, 300);
        assertTrue(host.waitUntil(() -> leftFront.getText().toString().equals("321"), 5000));
    }
}
