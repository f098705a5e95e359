/*
 * Registers a new account from the account, password and repeat-password inputs. On success it
 * saves the credentials and returns to LoginDialog. onClick sends the register button to register,
 * which validates the fields in order and posts a "reg" request with this fragment as the
 * callback. For type 16, onSuccess decodes the payload, and handleRegisterResponse turns the
 * server code into a handler message. The handler shows the toast and, on success, stores the
 * username and password, opens LoginDialog, saves login type "1" and dismisses this dialog. The
 * back icon also returns to LoginDialog.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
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

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.PreferenceStore;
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
 * SDK 注册界面
 */
public class RegisterDialog extends DialogFragment implements View.OnClickListener, ApiTask.HttpCallback {

    private Activity activity;

    private ImageView backView;
    private ClearEditText accountInput;
    private ClearEditText passwordInput;
    private ClearEditText repeatPasswordInput;
    private Button registerButton;

    /**
     * Dialog size in dp, converted with Utils.dip2px in onResume.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 300;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View mView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_common_register"), null);
        initViews(mView);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so the back key and outside taps do not close it; it closes only through
        // the back icon or a successful registration.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity, dialogWidth), Utils.dip2px(activity, dialogHeight));//设置弹出框大小
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //去除背景全黑问题
        layoutParams.dimAmount = 0f;
        // The dim flag is kept, but with dimAmount at 0 the screen behind is not darkened.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    private void initViews(View mView) {
        backView = (ImageView) mView.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        accountInput = (ClearEditText) mView.findViewById(ResourceHelper.getViewId(activity, "et_account"));
        passwordInput = (ClearEditText) mView.findViewById(ResourceHelper.getViewId(activity, "et_password"));
        repeatPasswordInput = (ClearEditText) mView.findViewById(ResourceHelper.getViewId(activity, "et_repeat_password"));
        registerButton = (Button) mView.findViewById(ResourceHelper.getViewId(activity, "btn_register"));

        backView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Views are told apart by resolving each id by name at click time.
        if (viewId == ResourceHelper.getViewId(activity, "iv_back")) {//点击“X”返回到登录界面
            new LoginDialog(true, GMcenter.getConfigInfo()).showInManager(getFragmentManager());
            PreferenceStore.saveLoginType(activity, "1");
            dismissDialog();
        } else if (viewId == ResourceHelper.getViewId(activity, "btn_register")) {//点击注册按钮
            String username = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String repeatPassword = repeatPasswordInput.getText().toString().trim();
            register(username, password, repeatPassword);
        }
    }

    private void register(String username, String password, String repeatPassword) {
        // The checks run in order and stop at the first failure with its own toast: the account
        // rule, then the password rule, then an exact match with the trimmed repeat; the loading
        // dialog is shown and the request posted only when all pass.
        if (!ValidateUtil.isValidAccount(username)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_accinfo"));
        } else if (!ValidateUtil.isValidPassword(password)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_passinfo"));
        } else if (!password.equals(repeatPassword)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_passsureinfo"));
        } else {
            LoadingDialog.show(activity, "");
            // The JSON from Utils.getJsonInfo is encoded with Utils.toEncode and then URL-encoded;
            // the response comes back through onSuccess or onError with type 16.
            SdkApi.postUserParams(activity, this, URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("reg", activity, username, password, GMcenter.getConfigInfo()))));
        }
    }

    /**
     * Runs result handling on the Looper of the thread that created the fragment; what 0 is
     * success and what 1 is account already taken.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_success"));
                    // The credentials are read again from the input fields at this point.
                    PreferenceStore.saveUserName(activity, accountInput.getText().toString());
                    PreferenceStore.savePassword(activity, passwordInput.getText().toString());
                    new LoginDialog(true, GMcenter.getConfigInfo()).showInManager(activity.getFragmentManager());
                    PreferenceStore.saveLoginType(activity, "1");
                    dismissDialog();
                    break;
                case 1:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_accountexist"));
                    break;
            }
        }
    };

    /**
     * 注册返回码处理
     */
    private void handleRegisterResponse(String data) {
        // 233 is only a fallback that matches no case, so unparsable JSON or a missing code leads
        // to no message.
        int code = 233;
        try {
            JSONObject jsonObject = new JSONObject(data);
            code = jsonObject.getInt("code");
            // Reading sessionid throws when the key is absent, but code is already set by then, so
            // the switch still sees the server code.
            jsonObject.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Codes other than 1 and -3 produce no message; the loading dialog was already dismissed
        // in onSuccess.
        switch (code) {
            case 1:// 注册成功
                Message successMsg = new Message();
                successMsg.what = 0;
                handler.sendMessage(successMsg);
                break;
            case -3:// 账号已存在
                Message accountExistsMsg = new Message();
                accountExistsMsg.what = 1;
                handler.sendMessage(accountExistsMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int type, Object data) {
        switch (type) {
            case 16:
                // The loading dialog is closed before parsing; a null or empty payload ends here
                // with no toast.
                LoadingDialog.dismiss();
                //注册返回码
                if (data != null && data.toString().length() > 0) {
                    try {
                        String dat = Utils.jsonDecoder(data.toString());
                        handleRegisterResponse(dat);
                    } catch (Exception e) {
                        // JSON errors are caught inside handleRegisterResponse, so this catch
                        // covers failures in Utils.jsonDecoder and other runtime errors.
                        e.printStackTrace();
                        ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_register_error"));
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int type, int errorCode) {
        switch (type) {
            case 16:
                // A network error only closes the loading dialog; no message is shown.
                LoadingDialog.dismiss();
                break;
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void showDialog(Activity activity) {
        // Unlike ExitDialog, the activity is not stored here; onCreateView takes it from
        // getActivity().
        show(activity.getFragmentManager(),this.toString());
    }

}
