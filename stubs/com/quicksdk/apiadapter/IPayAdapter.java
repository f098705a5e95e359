// Stand-in for the QuickSDK host (not QuickSDK's code): a channel's payment entry points.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public interface IPayAdapter {
	String getPayParams();

	void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo);

	void pay(Activity activity, String quickOrderId, String extrasParams, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);
}
