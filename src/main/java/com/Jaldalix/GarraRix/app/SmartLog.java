package com.Jaldalix.GarraRix.app;

import android.util.Log;

/**
 * Logging for the parsing and scale screens: tagged messages, and the firmware trace lines
 * (fwLog) under AppLog's tag.
 */
public class SmartLog {

	public static void i(String tag, String message){
		Log.i(tag, message);
	}

	public static void fwLog(String line){
		Log.i(AppLog.TAG, line);
	}

}
