package com.belnedor.sdk.listener;

/**
 * 显示状态回调
 */
public interface ShowListener {

	/**
	 * 显示时的回调
	 */
	void onShow();
	/**
	 * 隐藏时的回调
	 */
	void onHide();
}
