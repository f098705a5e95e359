/*
 * Dialog that binds a phone number to the logged-in account in two steps: request a verification
 * code, then submit the code with the phone and area code. Both requests go through SdkApi with
 * this dialog as the callback. onSuccess and onError clear the busy flag for their request type,
 * update the resend timer, and post a what code that the handler turns into a toast. Codes 1001
 * and 1002 belong to the code step, and 2001 and 2002 to the bind step. Only 2001 closes the
 * dialog and notifies the listener.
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
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindTelDialog extends DialogFragment implements ApiTask.HttpCallback {

    /**
     * Supplied by the constructor and used for resources, toasts and sizing; it is never refreshed
     * from getActivity.
     */
    private Activity activity;
    private OnAccountManagerListener listener;

    private Spinner areaCodeSpinner;
    private ClearEditText phoneInput, codeInput;

    /**
     * Blocks a second request of the same kind while one is in flight; both onSuccess and onError
     * clear it.
     */
    private boolean sendingCode;
    private boolean binding;
    /**
     * Epoch seconds of the last accepted code request, or -1 when the next request may go out at
     * once. Failures reset it to -1, so a failed send does not start the 60-second wait.
     */
    private long lastSendTime = -1;

    private int width = 350;
    private int height = 270;

    public BindTelDialog(Activity activity, OnAccountManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_bind_tel"), null);
        bindViews(rootView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity, "game_sdk_MyAnim");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume: the back key cannot cancel the dialog, the size is fixed from
        // dp, and the background is transparent. The dim flag is set with a dim amount of 0, so
        // nothing behind is darkened.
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
        ImageView dismissIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        areaCodeSpinner = (Spinner) rootView.findViewById(ResourceHelper.getViewId(activity, "sp_area_code"));
        phoneInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_phone"));
        codeInput = (ClearEditText) rootView.findViewById(ResourceHelper.getViewId(activity, "et_code"));
        Button getCodeButton = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btn_get_code"));
        Button bindButton = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btn_bind"));

        // The spinner lists AccountInfo's country codes, and the selected entry is sent as the
        // area code.
        areaCodeSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, AccountInfo.getCountryCodes()));

        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCheckCode();
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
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
            // The flag and timestamp are set before the request, so rapid taps are stopped by the
            // flag or by the 60-second check.
            sendingCode = true;
            lastSendTime = System.currentTimeMillis() / 1000L;
            LoadingDialog.show(activity, "");
            // Sends action "checkcode" with the session id and mode "2"; the registration dialog
            // sends "1" with no session. The JSON goes through Utils.toEncode and is URL-encoded
            // before posting.
            SdkApi.postLoginParams(activity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", activity, phone, PreferenceStore.getSessionId(activity), "2", getAreaCode()))));
        }
    }

    private void bindPhone() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (phone.length() == 0) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_phonenull"));
        } else if (code.length() == 0) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_codenull"));
        } else if (!binding) {
            binding = true;
            LoadingDialog.show(activity, "");
            // The result arrives as type 7 in onSuccess or onError.
            SdkApi.bindAccount(activity, this, GMcenter.getInstance(activity), code, phone, getAreaCode());
        }
    }

    /**
     * Turns posted what codes into UI actions. 1001, 1002 and 2002 only show the text carried in
     * obj; 2001 shows it, closes the dialog and reports completion with 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                case 1002:
                case 2002:
                    ToastUtils.show(activity, (String) msg.obj);
                    break;
                case 2001:
                    ToastUtils.show(activity, (String) msg.obj);
                    close();
                    listener.OnSettingComplete(1);
                    break;
            }
        }
    };

    private void sendMessage(int what, String dat) {
        handler.sendMessage(handler.obtainMessage(what, dat));
    }

    /**
     * Reads the integer "code" field, first running Utils.jsonDecoder when encoded is true. Any
     * parse failure or missing field yields 0, which callers treat as failure because only 1 means
     * success.
     */
    private int readCode(String data, boolean encoded) {
        try {
            return new JSONObject(encoded ? Utils.jsonDecoder(data) : data).getInt("code");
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
                // When offline, ApiTask reports a success whose body is the localized net-error
                // text, so that text is matched here before parsing.
                if (netError.equals(dat)) {
                    lastSendTime = -1;
                    sendMessage(1002, netError);
                } else if (readCode(dat, true) == 1) {
                    sendMessage(1001, ResourceHelper.getString(activity, "game_sdk_win_account_sendsuc") + phoneInput.getText().toString().trim());
                } else {
                    lastSendTime = -1;
                    sendMessage(1002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr"));
                }
                break;
            case 7:
                binding = false;
                LoadingDialog.dismiss();
                if (netError.equals(dat)) {
                    sendMessage(2002, netError);
                } else if (readCode(dat, false) == 1) {
                    sendMessage(2001, ResourceHelper.getString(activity, "game_sdk_win_bind_tel_success"));
                } else {
                    sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_bind_tel_error"));
                }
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
                sendMessage(1002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr"));
                break;
            case 7:
                binding = false;
                LoadingDialog.dismiss();
                sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_bind_tel_error"));
                break;
        }
    }

    public void showIn(FragmentManager fm) {
        // Adds the dialog in its own transaction tagged with its toString. commitAllowingStateLoss
        // lets this run even after the host has saved its state.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }
}
