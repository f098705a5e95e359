// Stand-in for the Heepay ("pribetra") payment plug-in (not Heepay's code): answers on the main thread with "-1" (not paid)
// unless a test has set the next code with setNextRespCode (e.g. RESP_PAID "01").
package com.pribetra.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PribetraPlugin {
	private static final String TAG = "PribetraPlugin";
	public static final String RESP_PAID = "01";
	private static String nextRespCode;

	public interface PayCallback {
		void onPayResult(String respCode, String message);
	}

	/** Tests only: the code the next pay answers. */
	public static synchronized void setNextRespCode(String code) {
		nextRespCode = code;
	}

	private static synchronized String takeRespCode() {
		String code = nextRespCode == null ? "-1" : nextRespCode;
		nextRespCode = null;
		return code;
	}

	public static void pay(Activity activity, String tokenId, String agentId, String billNo, String payType, final PayCallback callback) {
		Log.d(TAG, "pay billno=" + billNo + " paytype=" + payType + " agent=" + agentId);
		final String code = takeRespCode();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(code, RESP_PAID.equals(code) ? "paid" : "not paid");
			}
		});
	}
}
