// Stand-in for the QuickSDK host (not QuickSDK's code): a channel's extra functions.
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface IExtendAdapter {
	String callFunction(Activity activity, int funcCode);

	boolean isFunctionSupported(int funcCode);
}
