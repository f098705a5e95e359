// Stand-in for the QuickSDK host (not QuickSDK's code): the host's error collector; logs the error.
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
	private static final String TAG = "quicksdk.ex";

	public static void reportError(Throwable t, ExNode node) {
		Log.e(TAG, "error in " + node, t);
	}
}
