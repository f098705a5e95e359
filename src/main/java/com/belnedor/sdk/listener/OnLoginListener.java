package com.belnedor.sdk.listener;

/**
 * 登陆回调接口类
 */
public interface OnLoginListener {

	/**
	 * 登陆成功后回调
	 * @param userId	登陆用户id
	 * @param sessionId	登陆后的token
	 * @param userName	登陆用户名
	 */
	void OnLoginComplete(final String userId, final String sessionId, final String userName);

	/**
	 * 登陆失败后回调
	 */
	void OnLoginFailed();

	/**
	 * 用户登陆步骤被取消后回调
	 */
	void OnLoginCancel();
}
