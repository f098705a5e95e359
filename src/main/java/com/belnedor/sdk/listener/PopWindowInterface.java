/*
 * Popup window callbacks for closing the window and for the back button.
 */
package com.belnedor.sdk.listener;

public interface PopWindowInterface {

	void closewindow();
	void backbuttonclick();

}
