// Stand-in for the QuickSDK host (not QuickSDK's code): the host's Application; hands the app context to AppConfig.
package com.quicksdk;

import android.app.Application;

import com.quicksdk.utility.AppConfig;

public class QuickSdkApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.getInstance().init(this);
	}
}
