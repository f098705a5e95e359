/*
 * Hosts the login dialog and hands every activity result to GMcenter, then closes itself.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.dialog.LoginDialog;

/**
 * 登录页：承载登录对话框，并把第三方登录（requestCode 1000）的结果交给GMcenter
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown only on a fresh start, so a recreated activity does not add a second
        // copy.
        if (savedInstanceState == null) {
            new LoginDialog(true, GMcenter.getConfigInfo()).showInManager(getFragmentManager());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GMcenter.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        // Finishes after any result, whatever its request code.
        finish();
    }
}
