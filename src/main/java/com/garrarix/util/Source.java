/*
 * Saves the chosen connection type in app preferences and reads it back, and checks for a matching
 * USB device or paired Bluetooth device. setSource and getSource use the same preference file and
 * key, so getSource returns what setSource last wrote. The device checks do not depend on the
 * stored type.
 */
package com.garrarix.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Source 
{
	private static final String NAME = "Garrarix"; 
	
	public static void	setSource(Context context, ConnectionTypes source)
	{
		// Mode 0 opens the preferences as private to this app.
		SharedPreferences mySettings = context.getSharedPreferences(NAME, 0);
		SharedPreferences.Editor prefEditor = mySettings.edit();
		prefEditor.putInt("ConnectionType", source.getID());
		// The ID is kept under "ConnectionType" in the "Garrarix" preferences, which is where
		// getSource reads it back. commit blocks until the write finishes.
		prefEditor.commit();
	}
	
	public static ConnectionTypes	getSource(Context context)
	{
		SharedPreferences mySettings = context.getSharedPreferences(NAME, 0);
		// The stored ID is compared with each constant's ID in turn. When nothing is stored, the
		// default 0 is compared like any other value. An ID that matches none of the four gives
		// null, so callers must handle null.
		return (mySettings.getInt("ConnectionType", 0) == ConnectionTypes.USB.getID()) ? ConnectionTypes.USB
				:	(mySettings.getInt("ConnectionType", 0) == ConnectionTypes.Bluetooth.getID()) ? ConnectionTypes.Bluetooth
				:	(mySettings.getInt("ConnectionType", 0) == ConnectionTypes.BluetoothLE.getID()) ? ConnectionTypes.BluetoothLE
				:	(mySettings.getInt("ConnectionType", 0) == ConnectionTypes.Demo.getID()) ? ConnectionTypes.Demo
				:	null;
	}
	
	public static void	checkForUsbDevice(Context context)
	{
		if (!checkUsb(context))
		{
			//alert for do not have usbDevice
		}
	}
	
	public static Boolean checkUsb(Context context)
    {
    	Boolean deviceFound = false;
        UsbManager _usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = _usbManager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while(deviceIterator.hasNext())
        {
	        UsbDevice device = deviceIterator.next();
	        // A device counts only if both its product ID and vendor ID equal these fixed values.
	        // The first match ends the search, and an empty device list leaves the result false.
	        if(device.getProductId() == 0x6001 && device.getVendorId() == 0x0403)
	        {
	        	deviceFound = true;
	        	break;
	        }
        }
        return deviceFound;
    }
	
	public static void	checkForbluetoothDevice(Context context)
	{
		if (!checkBlueTooth(context))
		{
			//alert for do not have bluetoothdevice
		}
	}
	
	public static Boolean checkBlueTooth(Context context)
    {
		Boolean deviceConnected = false;
		BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
		// Only paired devices are searched, and the name text may appear anywhere in a device's
		// name. No paired devices gives false.
		Set<BluetoothDevice> connectedDevices = _adapter.getBondedDevices();
		if (connectedDevices.size() > 0)
		{
			for(BluetoothDevice device : connectedDevices)
			{
				// a bonded device's name may not be available yet
				if (device.getName() != null && device.getName().contains("Garrarix"))
				{
					deviceConnected = true;
					break;
				}
			}
		}
        return deviceConnected;
    }
}
