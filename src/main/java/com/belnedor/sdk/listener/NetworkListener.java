/*
 * Callback that receives a network result string and returns a string in reply.
 */
package com.belnedor.sdk.listener;

public interface NetworkListener {
	String giveJson(String result);
}
