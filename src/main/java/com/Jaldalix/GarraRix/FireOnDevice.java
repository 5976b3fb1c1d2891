/*
 * Listener that BaseScaleActivity reaches through fireOnDeviceValue; it calls goDemoMode when demo
 * mode is chosen.
 */
package com.Jaldalix.GarraRix;

import com.Jaldalix.GarraRix.DataStructure.BatteryPacket;
import com.Jaldalix.GarraRix.DataStructure.PadPacket;

public interface FireOnDevice {
	 void UpdatePadValues(PadPacket packet);
	 void UpdateBatteryValues(BatteryPacket packet);
	 void removeAllPartialViews();
	 void goDemoMode();
	 void notifyDeviceDisconnected();
	 void notifyBadSysID();

}
