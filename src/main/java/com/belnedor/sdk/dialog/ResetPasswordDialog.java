/*
 * Drives a password reset for one account: the user asks for a verification code, enters it with a
 * new password twice, and submits. Clicks call requestCode or validateInput, which start requests
 * through SdkApi with this object as the callback. onSuccess and onError clear the matching
 * in-flight flag, read the reply, and pass a result code and text to postMessage. The handler
 * turns those codes into toasts. It can also start the 60-second resend countdown, or close the
 * dialog and its activity and call gmCenter.checkLogin. The in-flight flags and lastCodeTime are
 * shared between the click paths and the callbacks to hold back repeat requests.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.ValidateUtil;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/*
 *重置密码界面Fragment
 */
public class ResetPasswordDialog extends DialogFragment implements
        ApiTask.HttpCallback {

    //帐号
    private String account;
    /**
     * Holds seconds since the epoch, not milliseconds, of the last accepted code request. A value
     * of -1 means no earlier request counts against the 60-second wait. The failure paths reset it
     * to -1 so the user may try again at once.
     */
    private long lastCodeTime = -1;// 前次发送验证码时间
    private ClearEditText codeInput, passwordInput, repeatPasswordInput;
    /**
     * codeSending and resetPending are set when their request starts and cleared in onSuccess or
     * onError for the same callback type. A second click while that request is in flight sends
     * nothing.
     */
    private boolean codeSending, resetPending, findAccountPending;
    private Activity activity;     //上下文环境
    private GMcenter gmCenter;

    public ResetPasswordDialog() {
    }

    /**
     * Stores the account in the fragment arguments as well as the field, because onCreateView
     * reads it back from the arguments rather than from the field.
     */
    public ResetPasswordDialog(String account) {
        this.account = account;
        Bundle args = new Bundle();
        args.putString("account", account);
        setArguments(args);
    }

    private int dialogWidth = 350;
    private int dialogHeight = 325;
    private TextView accountText;
    private Button regainCodeButton;

    /**
     * Turns result codes into UI changes in handleMessage, so the callbacks reach views and toasts
     * only through postMessage. msg.obj always carries the text to show.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            switch (msg.what) {
                // A sent code starts the countdown, which keeps the resend button unclickable and
                // counting down for 60 seconds.
                case 2001:// sent suc.
                    ToastUtils.show(activity, message);
                    codeTimer.start();
                    break;
                case 2002:// sent err
                    ToastUtils.show(activity, message);
                    break;
                case 3001:// reset suc.
                    ToastUtils.show(activity, message);
                    // close dialog & back login
                    ResetPasswordDialog.this.dismissDialog();
                    getActivity().finish();
                    gmCenter.checkLogin();
                    break;
                case 3002:// reset err
                    ToastUtils.show(activity, message);
                    break;
                case 4001:// find suc.
                    ToastUtils.show(activity, message);
                    ResetPasswordDialog.this.dismissDialog();
                    getActivity().finish();
                    gmCenter.checkLogin();
                    break;
                case 4002:// find err
                    ToastUtils.show(activity, message);
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // The account is read from the arguments, which only the one-argument constructor sets.
        account = getArguments().getString("account");

        View contentView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_reset_password"), null);

        bindViews(contentView);

        // The title bar is removed and the enter and exit animation style is looked up by name, in
        // the same way as the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper
                .getStyleId(activity, "game_sdk_MyAnim");

        return contentView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume: the dialog cannot be cancelled, and its size is 350 by 325 dp
        // converted to pixels. The dim flag is set with a dim amount of zero, so nothing behind
        // the dialog is darkened.
        getDialog().setCancelable(false);
        getDialog()
                .getWindow()
                .setLayout(Utils.dip2px(activity, dialogWidth),
                        Utils.dip2px(activity, dialogHeight));
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched once the activity exists; the success branches of the handler call checkLogin on
        // it.
        gmCenter = GMcenter.getInstance(activity);

    }

    private ResendTimer codeTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and calls onFinish directly, which restores the resend button text
        // and makes the button clickable again.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer.onFinish();
        }
    }

    //初始化控件
    private void bindViews(View v) {
        ImageView ivBack = (ImageView) v.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        ImageView ivDismiss = (ImageView) v.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        TextView tvTitle = (TextView) v.findViewById(ResourceHelper.getViewId(activity, "tv_title"));
        accountText = (TextView) v.findViewById(ResourceHelper.getViewId(activity, "tv_account"));
        codeInput = (ClearEditText) v.findViewById(ResourceHelper.getViewId(activity, "et_identifying_code"));
        passwordInput = (ClearEditText) v.findViewById(ResourceHelper.getViewId(activity, "et_password"));
        repeatPasswordInput = (ClearEditText) v.findViewById(ResourceHelper.getViewId(activity, "et_repeat_password"));
        Button btnSave = (Button) v.findViewById(ResourceHelper.getViewId(activity, "btn_save"));
        regainCodeButton = (Button) v
                .findViewById(ResourceHelper.getViewId(activity, "btn_regain_code"));
        // 60000 ms in total with a 1000 ms tick. The button shows the remaining whole seconds, so
        // 59999 ms left shows 59.
        codeTimer = new ResendTimer(60 * 1000, 1000);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordDialog.this.dismissDialog();
                // Back returns to a new login dialog built from the current config and shown on
                // the same activity's fragment manager.
                new LoginDialog(true, GMcenter.getConfigInfo()).showInManager(activity.getFragmentManager());
            }
        });
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordDialog.this.dismissDialog();
                // Closing also finishes the host activity, which ends the whole flow.
                activity.finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
        regainCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
    }


    // getcode
    private void requestCode() {
        // The account must pass validation before any code is sent; if it fails, only a toast is
        // shown.
        if (!ValidateUtil.isValidAccount(account)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity,
                    "game_sdk_win_account_mailerr"));
        } else {
            // Times are compared in whole seconds. With lastCodeTime 1000 and a current time of
            // 1045, the difference is 45 < 60, so only the wait hint appears. At 1060 the
            // difference is 60, so a new code is sent and lastCodeTime becomes 1060.
            long currTime = System.currentTimeMillis() / 1000;
            if (lastCodeTime == -1) {
                lastCodeTime = currTime;
                sendCheckCode();
            } else if ((System.currentTimeMillis() / 1000) - lastCodeTime < 60) {
                // show hints.
                ToastUtils.show(activity, ResourceHelper.getString(activity,
                        "game_sdk_win_account_waitsend"));

            } else {
                lastCodeTime = currTime;
                sendCheckCode();
            }
        }
    }

    // 发送验证码
    private void sendCheckCode() {
        // Sends nothing while an earlier code request is in flight; the flag is cleared by
        // callback type 10 in either onSuccess or onError.
        if (!codeSending) {
            // Shows the loading dialog, then posts the check-code JSON after Utils.toEncode and
            // URL encoding. The reply arrives as callback type 10.
            LoadingDialog.show(activity, ResourceHelper.getString(activity,
                    "game_sdk_data_loading"));
            //发送post请求 发送验证码
            SdkApi.postLoginParams(activity, this, URLEncoder.encode(Utils.toEncode(Utils
                    .getCheckCodeJsonInfo("checkcode", activity, account,
                            "", "", ""))));


            codeSending = true;
        }
    }

    //每1秒修改textview 倒计时
    class ResendTimer extends CountDownTimer {

        /**
         * @param millisInFuture    倒计时总时间
         * @param countDownInterval 时间间隔
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the resend label and makes the button clickable; onDestroy also calls this.
            regainCodeButton.setText(ResourceHelper.getString(activity, "game_sdk_win_pass_recheck"));
            regainCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the button on every tick and shows the remaining whole seconds followed by
            // the seconds suffix text.
            regainCodeButton.setClickable(false);
            regainCodeButton.setText(millisUntilFinished / 1000
                    + ResourceHelper.getString(activity, "game_sdk_time_second"));
        }
    }


    // 验证输入信息
    private void validateInput() {
        // Checks run in order and stop at the first failure: empty code, then the password rule,
        // then matching repeat. Both passwords are trimmed first, so "abc123 " and "abc123" count
        // as equal.
        String pass = passwordInput.getText().toString().trim();
        String repeatPass = repeatPasswordInput.getText().toString().trim();
        String codeValue = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(codeValue)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity,
                    "game_sdk_win_account_codenull"));
        } else if (!ValidateUtil.isValidPassword(pass)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity,
                    "game_sdk_win_account_passinfo"));
        } else if (!pass.equals(repeatPass)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity,
                    "game_sdk_win_account_passsureinfo"));
        } else {
            submitReset();
        }
    }

    // 提交修改
    private void submitReset() {
        // The loading dialog is shown before the pending check. A click while a reset is in flight
        // therefore shows it again but sends no second request.
        LoadingDialog.show(activity, "");
        if (!resetPending) {
            // Sends the code, account, password and repeat, each trimmed as in validation. The
            // reply arrives as callback type 11.
            SdkApi.resetPassword(activity, this, codeInput.getText().toString().trim(),
                    account, passwordInput.getText().toString().trim(),
                    repeatPasswordInput.getText().toString().trim());
            resetPending = true;
        }
    }


    // send message
    protected void postMessage(int whatValue, String strValue) {

        // Result texts go through the handler, so toasts and view changes happen in handleMessage
        // rather than in the callback itself.
        Message msg = handler.obtainMessage();
        msg.what = whatValue;
        msg.obj = strValue;
        handler.sendMessage(msg);

    }

    // http ok.
    @Override
    public void onSuccess(int type, Object obj) {
        switch (type) {
            case 10:// send verification code callback
                // The flag and loading dialog are cleared before the reply is read, so any
                // outcome, including an empty reply, allows a new request.
                codeSending = false;
                LoadingDialog.dismiss();
                if (obj != null && obj.toString().length() > 0) {

                    try {

                        // The raw reply is decoded by Utils.jsonDecoder before JSON parsing. A
                        // null result, or any exception while parsing, is treated as a send
                        // failure.
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject json = new JSONObject(result);

                            // code 1 means the code was sent; the toast appends the account to the
                            // sent message.
                            if (json.getInt("code") == 1) {
                                //发送成功

                                postMessage(2001, ResourceHelper.getString(activity, "game_sdk_win_account_sendsuc") + account);

                            } else {
                                // Clears the wait so the next attempt is not blocked. The message
                                // is chosen by whether the account contains an @: the email text
                                // if it does, the phone text if not.
                                lastCodeTime = -1;

                                if (account.indexOf("@") != -1) {
                                    postMessage(
                                            2002,
                                            ResourceHelper.getString(activity,
                                                    "game_sdk_win_account_emailnobind"));
                                } else {
                                    postMessage(
                                            2002,
                                            ResourceHelper.getString(activity,
                                                    "game_sdk_win_account_phonenobind"));
                                }
                            }
                        } else {
                            lastCodeTime = -1;
                            postMessage(2002,
                                    ResourceHelper.getString(activity,
                                            "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        lastCodeTime = -1;
                        e.printStackTrace();
                        postMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr"));
                    }
                }
                break;
            case 11:// reset password callback
                // Reset reply: only code 1 counts as success. Handler case 3001 then closes the
                // dialog and activity, while a null decode result posts nothing.
                resetPending = false;
                LoadingDialog.dismiss();
                if (obj != null && obj.toString().length() > 0) {

                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 1) {

                                postMessage(3001,
                                        ResourceHelper.getString(activity,
                                                "game_sdk_win_pass_resetsuc"));// 提示修改成功
                            } else {

                                postMessage(3002,
                                        ResourceHelper.getString(activity,
                                                "game_sdk_win_pass_reseterr"));// 提示修改失败
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        postMessage(3002, ResourceHelper.getString(activity, "game_sdk_win_pass_reseterr"));
                    }
                }
                break;
            case 12:// 找回账号

                // Account lookup reply: code 1 posts 4001, which closes the flow as a reset does.
                // Any other code posts 4002, and a parse exception shows nothing.
                findAccountPending = false;
                LoadingDialog.dismiss();
                if (obj != null && obj.toString().length() > 0) {
                    try {

                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 1) {

                                postMessage(4001,
                                        ResourceHelper.getString(activity,
                                                "game_sdk_win_pass_findaccountsuc")
                                                + account);// 提示账号已发往xxx
                            } else {

                                postMessage(4002,
                                        ResourceHelper.getString(activity,
                                                "game_sdk_win_pass_findaccounterr"));// 提示找回失败
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    // http error.
    @Override
    public void onError(int type, int status) {
        switch (type) {
            case 10:
                // A network failure for the code request is shown to the user and also clears
                // lastCodeTime, so the user can resend at once.
                codeSending = false;
                LoadingDialog.dismiss();
                lastCodeTime = -1;
                postMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_net_error"));
                break;
            case 11:// reset err
                // For reset and lookup failures, only the loading dialog and the in-flight flag
                // are cleared; no text is shown.
                LoadingDialog.dismiss();
                resetPending = false;
                break;
            case 12:// 找回账号失败
                LoadingDialog.dismiss();
                findAccountPending = false;
                break;
        }

    }

    public void show(FragmentManager manager) {
        // Adds the fragment with its toString as the tag. commitAllowingStateLoss commits even
        // after the activity has saved its state, instead of throwing.
        manager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    //关闭dialog
    public void dismissDialog() {
        // Does nothing when the dialog has not been created or is already gone.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

}
