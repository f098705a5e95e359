/*
 * Account-management callbacks: settings finished with an int command, or the user logged out.
 */
package com.belnedor.sdk.listener;

public interface OnAccountManagerListener {

	/**
	 * 设置完成后回调
	 */
	public void OnSettingComplete(int cmd);

	public void OnLogout();
}
