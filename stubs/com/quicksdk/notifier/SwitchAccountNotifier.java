// Stand-in for the QuickSDK host (not QuickSDK's code): the game's switch-account result listener (same three answers as login).
package com.quicksdk.notifier;

public interface SwitchAccountNotifier extends LoginNotifier {
}
