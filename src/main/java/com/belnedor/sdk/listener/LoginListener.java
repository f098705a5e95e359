/*
 * Callback contract delivering login, login-cancel and logout results as strings.
 */
package com.belnedor.sdk.listener;

public interface LoginListener {

	public void loginSuccessed(String result);
	public void logcancelSuccessed(String result);

	public void logoutSuccessed(String result);

}
