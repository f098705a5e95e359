/*
 * A registration form prefills a generated account name, checks the account and password, and
 * posts an encoded request through SdkApi, receiving the answer via ApiTask.HttpCallback for
 * action 14. The reply's code is mapped to a handler message: 200 for success, 400 for an existing
 * account, and 0 for an error. The Handler then shows the matching toast. On success it saves the
 * entered credentials and login type "1", finishes the host activity, and asks GMcenter to check
 * the login. A submitting flag blocks repeat posts until a callback for action 14 clears it.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.ValidateUtil;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterDialog2 extends DialogFragment implements ApiTask.HttpCallback {

    /**
     * Captured in onCreateView; the toasts, preferences and lookups below all rely on it.
     */
    private Activity activity;

    private int width = 350;
    private int height = 270;

    private ImageView backIcon;
    private TextView titleView, noticeView;
    private ClearEditText accountInput, passwordInput;
    private Button registerButton;

    /**
     * True from the moment a request is posted until the action-14 success or error callback
     * arrives.
     */
    private boolean submitting;
    private LoginListener loginListener;
    /**
     * Passed to Utils.getJsonInfo when the request body is built.
     */
    private AccountInfo accountData;

    private GMcenter gmCenter;

    /**
     * A fragment restored by the system is built with this no-arg constructor, so it takes its
     * listener and account data from GMcenter.
     */
    public RegisterDialog2() {
        this(GMcenter.getCenter(null).getLoginListener(), GMcenter.getConfigInfo());
    }

    public RegisterDialog2(LoginListener loginListener, AccountInfo accountData) {
        this.loginListener = loginListener;
        this.accountData = accountData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_one_register"), null);
        bindViews(rootView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity, "game_sdk_MyAnim");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gmCenter = GMcenter.getInstance(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity, width), Utils.dip2px(activity, height));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
    }

    private void bindViews(View rootView) {
        backIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        titleView = (TextView) rootView.findViewById(ResourceHelper.getViewId(activity, "tv_title"));
        noticeView = (TextView) rootView.findViewById(ResourceHelper.getViewId(activity, "tv_notice"));
        accountInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_user_name"));
        passwordInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_password"));
        registerButton = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btn_register"));
        // The name is "NG", then the millisecond time string from index 8 on, then a random int
        // from 0 to 99. Example: time "1234567890123" gives "90123", and random 42.7 truncates to
        // 42, giving "NG9012342".
        String time = System.currentTimeMillis() + "";
        double random = Math.random() * 100;
        accountInput.setText("NG" + time.substring(8, time.length()) + ((int) random));
        // Places the cursor at the end of the prefilled name.
        accountInput.setSelection(accountInput.getText().length());
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, finishes the host activity, then asks GMcenter to check the
                // login again.
                close();
                activity.finish();
                gmCenter.checkLogin();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister(accountInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim());
            }
        });
    }

    private void attemptRegister(final String username, final String password, String confirmPassword) {
        // Checks run in order, account first; the first failure shows its toast and nothing is
        // sent.
        if (!ValidateUtil.isValidAccount(username)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_accinfo"));
        } else if (!ValidateUtil.isValidPassword(password)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_passinfo"));
        } else {
            // Ignores taps while a request is in flight; the flag is set after the post is handed
            // to SdkApi.
            if (!submitting) {
                // The body is built for the "reg" action, encoded by Utils.toEncode, then
                // URL-encoded with URLEncoder's platform default charset.
                String initData = Utils.getJsonInfo("reg", activity, username, password, accountData);
                LoadingDialog.show(activity, "");
                SdkApi.postGameParams(activity, this, URLEncoder.encode(Utils.toEncode(initData)));
                submitting = true;
            }
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the dialog, so toasts and finishing the
     * activity run there whichever thread the callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_error"));
                    break;
                // Message ids are local: 0 for a generic error, 400 for an existing account, 200
                // for success.
                case 400:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_accountexist"));
                    break;
                case 200:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_success"));
                    close();
                    // The input views are still referenced after dismiss, so their text can be
                    // read and saved here.
                    PreferenceStore.saveUserName(activity, accountInput.getText().toString().trim());
                    PreferenceStore.savePassword(activity, passwordInput.getText().toString().trim());
                    PreferenceStore.saveLoginType(activity, "1");
                    activity.finish();
                    gmCenter.checkLogin();
                    break;
            }
        }
    };

    private void handleRegisterResponse(String response) {
        // Stays 0 when the JSON has no integer "code", so bad replies show the generic error.
        // Codes other than 1, -3 and 0 send no message and show no toast.
        int code = 0;
        try {
            code = new JSONObject(response).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code) {
            case 1:
                // A server code of 1 becomes message 200, and -3 becomes 400.
                handler.sendMessage(handler.obtainMessage(200));
                break;
            case -3:
                handler.sendMessage(handler.obtainMessage(400));
                break;
            case 0:
                handler.sendMessage(handler.obtainMessage(0));
                break;
        }
    }

    @Override
    public void onSuccess(int action, Object obj) {
        // Logs the action and the raw reply before it is decoded.
        Utils.E("ACTION_REGISTER_ONE  " + action + "  obj  " + obj);
        switch (action) {
            // Only action 14 is handled here; any other action leaves the submitting flag and the
            // loading dialog untouched.
            case 14: {
                submitting = false;
                LoadingDialog.dismiss();
                // A null or empty body, or an exception while decoding, is reported as the generic
                // error.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        handleRegisterResponse(Utils.jsonDecoder(obj.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(0));
                }
                break;
            }
        }
    }

    @Override
    public void onError(int action, int code) {
        Utils.E("ACTION_REGISTER_ONE  " + action + "  statusCode  " + code);
        switch (action) {
            case 14: {
                // Every error status for action 14 clears the in-flight state and shows the
                // generic error toast.
                submitting = false;
                LoadingDialog.dismiss();
                handler.sendMessage(handler.obtainMessage(0));
                break;
            }
        }
    }

    public void showIn(FragmentManager fm) {
        // commitAllowingStateLoss lets the add proceed after state has been saved, at the risk of
        // the dialog not being restored.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }
}
