// Stand-in for the QuickSDK host (not QuickSDK's code): a channel's init/exit entry points.
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
	void checkUpdate(Activity activity);

	boolean isShowExitDialog();

	void init(Activity activity);

	void exit(Activity activity);

	String getChannelSdkVersion();

	String getSdkSubVersion();
}
