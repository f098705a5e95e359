/*
 * Callback contract that receives the newly selected bar position as an int.
 */
package com.belnedor.sdk.listener;

public interface ActionBarlistener {
	void changeBar(final int position);
}
