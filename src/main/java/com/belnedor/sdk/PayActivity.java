/*
 * Opens the web cashier dialog for the amount and product name passed in the intent. The activity
 * finishes when payment succeeds, when the player goes back, or when the dialog is dismissed.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.dialog.PayWebDialog;
import com.belnedor.sdk.listener.PayListener;

/**
 * 充值页：按传入的金额(rmb)和商品名(productname)打开收银台，关闭后结束
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The pay listener registered here only finishes this activity and replaces whatever
        // listener GMcenter held before.
        GMcenter.getInstance(this).setPayListeners(new PayListener() {
            @Override
            public void paySuccessed(String message, String orderId) {
                finish();
            }

            @Override
            public void payGoBack() {
                finish();
            }
        });
        PayWebDialog payWebDialog = new PayWebDialog();
        // A missing rmb extra gives an amount of 0, and a missing productname extra gives null.
        payWebDialog.setParams("pay", 1, intent.getFloatExtra("rmb", 0), intent.getStringExtra("productname"),
                "", "", "", "", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
        payWebDialog.showDialog(getFragmentManager());
    }
}
