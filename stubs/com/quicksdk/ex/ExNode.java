// Stand-in for the QuickSDK host (not QuickSDK's code): the step an error was reported from.
package com.quicksdk.ex;

public enum ExNode {
	INIT, EXIT, LOGIN, LOGOUT, PAY
}
