/*
 * Callback contract reporting whether a game exit succeeded, failed or was cancelled.
 */
package com.belnedor.sdk.listener;

public interface ExitGameListener {
	public void onSuccess();
	
	public void onFailure();
	
	public void onCancel();
}
