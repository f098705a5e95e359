/*
 * Starts a PribetraPlugin payment from the intent's token, agent id, bill number and pay type. It
 * then reports the outcome to GMcenter's pay listener and finishes.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.Information;
import com.pribetra.plugin.api.PribetraPlugin;

/**
 * 汇付宝(pribetra)支付页：把订单交给汇付宝插件，并把结果通知支付回调
 */
public class PribeTraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Declared final so the callback can use it; the success call reports this game order id,
        // not the bill number.
        final String cpOrderId = intent.getStringExtra("cporderid");
        PribetraPlugin.pay(this, intent.getStringExtra("token_id"), intent.getStringExtra("agent_id"),
                intent.getStringExtra("billno"), intent.getStringExtra("paytype"), new PribetraPlugin.PayCallback() {
                    @Override
                    public void onPayResult(String respCode, String message) {
                        // Only RESP_PAID counts as success; every other response code is reported
                        // as payGoBack.
                        if (PribetraPlugin.RESP_PAID.equals(respCode)) {
                            GMcenter.getPayListener().paySuccessed(Information.PAY_SUSECCED, cpOrderId);
                        } else {
                            GMcenter.getPayListener().payGoBack();
                        }
                        finish();
                    }
                });
    }
}
