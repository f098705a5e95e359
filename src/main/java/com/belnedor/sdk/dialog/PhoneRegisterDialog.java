/*
 * Dialog for registering an account by phone: the player requests a verification code, then
 * submits phone, code and password. Requests go through SdkApi with this dialog as the callback.
 * onSuccess and onError clear the busy flag, manage the 60-second resend timer, and post a what
 * code to the handler. On success (what 200), the handler stores the credentials and login type
 * "1", finishes the host activity and asks GMcenter to check login. The back icon reopens the
 * login dialog instead.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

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

import org.json.JSONObject;

/**
 * 手机号注册
 */
public class PhoneRegisterDialog extends DialogFragment implements ApiTask.HttpCallback {

    /**
     * Replaced by getActivity in onCreateView, so the null set by the no-argument constructor is
     * gone once views exist.
     */
    private Activity activity;
    /**
     * Passed to Utils.getPhoneJsonInfo with each registration request.
     */
    private AccountInfo accountData;

    private Spinner areaCodeSpinner;
    private ClearEditText phoneInput, codeInput, passwordInput;

    /**
     * Busy flags for the code and register requests; onSuccess and onError clear the one for their
     * type.
     */
    private boolean sendingCode;
    private boolean submitting;
    /**
     * Epoch seconds of the last accepted code request, or -1. Resetting it to -1 after a failed
     * send lets the player retry at once instead of waiting out 60 seconds.
     */
    private long lastSendTime = -1;

    private int width = 350;
    private int height = 300;

    /**
     * Builds the dialog with no activity or listener, using GMcenter's config as the account data.
     */
    public PhoneRegisterDialog() {
        this(null, null, GMcenter.getConfigInfo());
    }

    public PhoneRegisterDialog(Activity activity, LoginListener loginListener, AccountInfo accountData) {
        this.activity = activity;
        this.accountData = accountData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Taken here so a dialog made with the no-argument constructor still has a context for
        // resources and toasts.
        activity = getActivity();
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_phone_register"), null);
        bindViews(rootView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity, "game_sdk_MyAnim");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume blocks cancelling with the back key, sizes the dialog from dp, clears the
        // background and keeps the dim amount at 0.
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
        ImageView backIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        areaCodeSpinner = (Spinner) rootView.findViewById(ResourceHelper.getViewId(activity, "sp_area_code"));
        phoneInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_phone"));
        codeInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_code"));
        Button getCodeButton = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btn_get_code"));
        passwordInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_password"));
        Button registerButton = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btn_register"));

        areaCodeSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, AccountInfo.getCountryCodes()));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fresh login dialog before dismissing this one, so the player is not left
                // without a dialog.
                new LoginDialog(true, GMcenter.getConfigInfo()).showInManager(activity.getFragmentManager());
                close();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCheckCode();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    private String getAreaCode() {
        return areaCodeSpinner.getSelectedItem() == null ? "" : areaCodeSpinner.getSelectedItem().toString();
    }

    private void sendCheckCode() {
        String phone = phoneInput.getText().toString().trim();
        if (phone.length() == 0) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_phonenull"));
        } else if (lastSendTime != -1 && System.currentTimeMillis() / 1000L - lastSendTime < 60) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_waitsend"));
        } else if (!sendingCode) {
            sendingCode = true;
            lastSendTime = System.currentTimeMillis() / 1000L;
            LoadingDialog.show(activity, "");
            // Same checkcode request as phone binding, but with an empty session id and mode "1".
            SdkApi.postLoginParams(activity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", activity, phone, "", "1", getAreaCode()))));
        }
    }

    private void attemptRegister() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (phone.length() == 0) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_phonenull"));
        } else if (code.length() == 0) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_codenull"));
        } else if (!ValidateUtil.isValidPassword(password)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_passinfo"));
        } else if (!submitting) {
            // The "phonereg" payload goes through Utils.toEncode and URL encoding, like the code
            // request.
            String initData = Utils.getPhoneJsonInfo("phonereg", activity, phone, password, code, getAreaCode(), accountData);
            submitting = true;
            LoadingDialog.show(activity, "");
            SdkApi.postUserParams(activity, this, URLEncoder.encode(Utils.toEncode(initData)));
        }
    }

    /**
     * What codes: 0 is a generic failure, 400 means the account exists and 200 is success; 1001
     * and 1002 show the text carried in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_error"));
                    break;
                case 400:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_accountexist"));
                    break;
                case 200:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_success"));
                    // Stores the phone as the user name, together with the password and login type
                    // "1". It then finishes the host activity before GMcenter checks the login.
                    close();
                    PreferenceStore.saveUserName(activity, phoneInput.getText().toString().trim());
                    PreferenceStore.savePassword(activity, passwordInput.getText().toString().trim());
                    PreferenceStore.saveLoginType(activity, "1");
                    activity.finish();
                    GMcenter.getInstance(activity).checkLogin();
                    break;
                case 1001:
                case 1002:
                    ToastUtils.show(activity, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Always decodes with Utils.jsonDecoder; an unparsable body or a missing code field returns 0.
     */
    private int readCode(String data) {
        try {
            return new JSONObject(Utils.jsonDecoder(data)).getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onSuccess(int type, Object data) {
        String dat = data == null ? "" : data.toString();
        String netError = ResourceHelper.getString(activity, "game_sdk_win_net_error");
        switch (type) {
            case 10:
                sendingCode = false;
                LoadingDialog.dismiss();
                // When offline, ApiTask delivers the localized net-error text as a successful
                // response, so it is matched before parsing. The timer is reset so the player can
                // retry.
                if (netError.equals(dat)) {
                    lastSendTime = -1;
                    handler.sendMessage(handler.obtainMessage(1002, netError));
                } else if (readCode(dat) == 1) {
                    handler.sendMessage(handler.obtainMessage(1001, ResourceHelper.getString(activity, "game_sdk_win_account_sendsuc") + phoneInput.getText().toString().trim()));
                } else {
                    lastSendTime = -1;
                    handler.sendMessage(handler.obtainMessage(1002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr")));
                }
                break;
            case 16:
                submitting = false;
                LoadingDialog.dismiss();
                if (netError.equals(dat)) {
                    handler.sendMessage(handler.obtainMessage(1002, netError));
                    break;
                }
                // Maps the server code to a handler what code. 1 becomes 200 (success) and -3
                // becomes 400 (account exists). Anything else, including the 0 from a parse
                // failure, becomes 0 (generic error).
                int code = readCode(dat);
                handler.sendMessage(handler.obtainMessage(code == 1 ? 200 : code == -3 ? 400 : 0));
                break;
        }
    }

    @Override
    public void onError(int type, int status) {
        switch (type) {
            case 10:
                sendingCode = false;
                lastSendTime = -1;
                LoadingDialog.dismiss();
                // A failed code request always resets the timer; the HTTP status is not shown.
                handler.sendMessage(handler.obtainMessage(1002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr")));
                break;
            case 16:
                submitting = false;
                LoadingDialog.dismiss();
                // A failed registration request shows the generic registration error.
                handler.sendMessage(handler.obtainMessage(0));
                break;
        }
    }

    public void showIn(FragmentManager fm) {
        // Adds the fragment under its toString tag. commitAllowingStateLoss allows showing it even
        // after the host has saved its state.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }
}
