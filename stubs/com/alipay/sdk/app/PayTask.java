// Stand-in for the Alipay payment service (not Alipay's code): answers "user cancelled" (6001) in Alipay's result string form,
// unless a test has set the next resultStatus with setNextResultStatus (e.g. "9000" = paid). Called on a background thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "alipay.stand-in";
	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	/** Tests only: the resultStatus the next pay() answers. */
	public static synchronized void setNextResultStatus(String status) {
		nextResultStatus = status;
	}

	private static synchronized String takeResultStatus() {
		String status = nextResultStatus == null ? "6001" : nextResultStatus;
		nextResultStatus = null;
		return status;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = takeResultStatus();
		Log.d(TAG, "pay " + orderInfo + " -> " + status);
		String memo = "6001".equals(status) ? "user cancelled" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
