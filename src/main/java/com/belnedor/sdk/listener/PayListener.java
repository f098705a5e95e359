package com.belnedor.sdk.listener;

public interface PayListener {

	public void paySuccessed(String result, String orders);

	public void payGoBack();
}
