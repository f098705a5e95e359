// Stand-in for the SMC wallet payment client (not the vendor's code): answers on the main thread with
// {"transStatus": code, "msg": desc}; unpaid (TransStatus.PROCESSING "00") unless a test has set the next code
// with setNextTransStatus (e.g. "01" = SUCC).
package com.zaltedex.smc.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaltedex.smc.sdk.callback.IDispatcherCallback;
import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.common.enums.TransStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SMCPaymentClient {
	private static final String TAG = "SMCPaymentClient";
	private static String nextTransStatus;

	/** Tests only: the transStatus code the next performPay answers. */
	public static synchronized void setNextTransStatus(String code) {
		nextTransStatus = code;
	}

	private static synchronized String takeTransStatus() {
		String code = nextTransStatus == null ? TransStatus.PROCESSING.getCode() : nextTransStatus;
		nextTransStatus = null;
		return code;
	}

	public static void performPay(Activity activity, final IDispatcherCallback callback, JSONObject order, Stage stage) {
		Log.d(TAG, "performPay " + stage + " " + order);
		String code = takeTransStatus();
		TransStatus status = TransStatus.getByCode(code);
		final JSONObject result = new JSONObject();
		try {
			result.put(Constant.RETURN_KEY_TRANS_STATUS, code);
			result.put(Constant.RETURN_KEY_MSG, status == null ? "" : status.getDesc());
		} catch (JSONException e) {
			Log.e(TAG, "result", e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(result.toString());
			}
		});
	}
}
