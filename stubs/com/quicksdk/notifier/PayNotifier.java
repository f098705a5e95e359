// Stand-in for the QuickSDK host (not QuickSDK's code): the game's pay result listener.
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onCancel(String cpOrderID);

	void onFailed(String cpOrderID, String message, String trace);
}
