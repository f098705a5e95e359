// Stand-in for the QuickSDK host (not QuickSDK's code): the app's configuration, read from the application's manifest meta-data
// (set by QuickSdkApplication.onCreate). Keys: any key for getConfigValue (e.g. "quicksdk_channel_name"),
// "quicksdk_channel_type" (int) for getChannelType, "quicksdk_product_code" for getProductCode; "" / 0 when absent.
package com.quicksdk.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppConfig {
	private static final String TAG = "quicksdk.config";
	private static final AppConfig instance = new AppConfig();

	private Bundle metaData;

	public static AppConfig getInstance() {
		return instance;
	}

	public void init(Context context) {
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no application info", e);
		}
	}

	public String getConfigValue(String key) {
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public int getChannelType() {
		try {
			return Integer.parseInt(getConfigValue("quicksdk_channel_type"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getProductCode() {
		return getConfigValue("quicksdk_product_code");
	}
}
