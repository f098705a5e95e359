/*
 * Callback contract delivering a logout result as an int code.
 */
package com.belnedor.sdk.listener;

public interface LogoutListener {

	public void logoutSuccessed(int code);

}
