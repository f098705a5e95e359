/*
 * Initialization result callback: a code on success, a code plus message on failure.
 */
package com.belnedor.sdk.listener;

public interface InitListener {

	void onSuccess(int code);
	
	void onFailure(int code, String msg);
}
