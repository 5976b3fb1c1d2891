package com.Jaldalix.GarraRix.app;

import android.util.Log;

/**
 * Sends every message to the Android log under one tag, so filtering on "JaldaLix" catches
 * them all.
 */
public class AppLog {
	public static final String TAG = "JaldaLix";

	public static void e(String logMessage){
		Log.e(TAG,logMessage);
	}

	public static void i(String logMessage){
		Log.i(TAG,logMessage);
	}

}
