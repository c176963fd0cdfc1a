/*
 * Sends messages to Android's error log under the tag "Quizi" while DEBUG is true.
 */
package com.raltafen.quizi.util;

import android.util.Log;

/**
 * Debug logging for the whole app. Callable from any thread; a null message is logged as "null".
 */
public class Debugger {

	private static final String TAG = "Quizi";
	private static final boolean DEBUG = true;

	public static void debugE(String msg) {

		if (DEBUG) {

			Log.e(TAG, String.valueOf(msg));
		}
	}
}
