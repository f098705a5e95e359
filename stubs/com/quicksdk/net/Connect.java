// Stand-in for the QuickSDK host (not QuickSDK's code): completes a channel login by handing the user to the game's notifier.
package com.quicksdk.net;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

public class Connect {
	private static final String TAG = "quicksdk.connect";
	private static final Connect instance = new Connect();

	public static Connect getInstance() {
		return instance;
	}

	/** notifier: the login or the switch-account notifier (SwitchAccountNotifier extends LoginNotifier). */
	public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
		Log.d(TAG, "login uid=" + (userInfo == null ? null : userInfo.getUID()));
		if (notifier != null) {
			notifier.onSuccess(userInfo);
		}
	}
}
