// Stand-in for the QuickSDK host (not QuickSDK's code): logs a throwable's stack trace.
package com.quicksdk.ex;

import android.util.Log;

public class ExUtils {
	private static final String TAG = "quicksdk.ex";

	public static void printThrowableInfo(Throwable t) {
		Log.e(TAG, Log.getStackTraceString(t));
	}
}
