// Stand-in for the QuickSDK host (not QuickSDK's code): the game's exit result listener.
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
