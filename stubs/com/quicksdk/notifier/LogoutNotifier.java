// Stand-in for the QuickSDK host (not QuickSDK's code): the game's logout result listener.
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
