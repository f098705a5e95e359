// Stand-in for the Youni wallet's pay service (not the vendor's code), the IYouniPayApi a test binds for the component
// com.quararex.youni.wallet / com.quararex.youni.sdk.PayService. pay() answers the registered callbacks with
// {"transStatus": code, "msg": desc, "orderNo": the order's orderNo}: unpaid ("00") unless a test has set the next code
// with setNextTransStatus (e.g. "01" = paid).
package com.quararex.youni.wallet;

import com.quararex.youni.sdk.IBizCallback;
import com.quararex.youni.sdk.IYouniPayApi;
import com.zaltedex.smc.sdk.common.enums.TransStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class YouniWallet extends IYouniPayApi.Stub {
    private static String nextTransStatus;
    /** The registered callbacks by id. */
    public final Map<Long, IBizCallback> callbacks = new ConcurrentHashMap<Long, IBizCallback>();
    /** The last order paid and the package that asked. */
    public volatile String lastOrder, lastPackage;
    private final AtomicLong ids = new AtomicLong();

    /** Tests only: the transStatus code the next pay answers. */
    public static synchronized void setNextTransStatus(String code) {
        nextTransStatus = code;
    }

    private static synchronized String takeTransStatus() {
        String code = nextTransStatus == null ? TransStatus.PROCESSING.getCode() : nextTransStatus;
        nextTransStatus = null;
        return code;
    }

    @Override
    public long registerCallback(IBizCallback callback) {
        long id = ids.incrementAndGet();
        callbacks.put(id, callback);
        return id;
    }

    @Override
    public void pay(String orderJson, String packageName) {
        lastOrder = orderJson;
        lastPackage = packageName;
        String code = takeTransStatus();
        TransStatus status = TransStatus.getByCode(code);
        try {
            String answer = new JSONObject().put("transStatus", code).put("msg", status == null ? "" : status.getDesc())
                    .put("orderNo", new JSONObject(orderJson).optString("orderNo")).toString();
            for (IBizCallback callback : new ArrayList<IBizCallback>(callbacks.values())) {
                callback.onComplete(answer);
            }
        } catch (JSONException | android.os.RemoteException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void unregisterCallback(long callbackId) {
        callbacks.remove(callbackId);
    }
}
