/*
 * Payment callbacks: success with a result and order id, or a return to the game.
 */
package com.belnedor.sdk.listener;

public interface PayListener {

	public void paySuccessed(String result, String orderId);

	public void payGoBack();
}
