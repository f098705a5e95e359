/*
 * Collects an e-mail address, asks the server to send a verification code and, once that succeeds,
 * hands over to ResetPasswordDialog. The next button goes through onSendCodeClick, which validates
 * the address and allows one send per 60 seconds. sendCheckCode then posts the request with this
 * fragment as the callback. onSuccess and onError handle request types 10, 11 and 12: they clear
 * the matching in-flight flag and the loading dialog, then pass a message code and text to
 * sendMessage. The handler shows that text and, for success codes, closes the dialog and either
 * opens the next screen or calls checkLogin.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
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
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.StringUtils;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.ValidateUtil;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * SDK忘记密码界面
 */
public class ForgetPasswordDialog extends DialogFragment implements ApiTask.HttpCallback {

    /**
     * Host activity, taken from getActivity() in onCreateView and used for resources, toasts,
     * fragment managers and finishing.
     */
    private Activity activity;

    private ClearEditText accountInput;
    /**
     * True while a type 10 request is pending; sendCheckCode sends nothing while it is set, and
     * the type 10 branches of onSuccess and onError clear it.
     */
    private boolean sendingCode;
    /**
     * Time in seconds of the last accepted send, or -1 when no send counts toward the 60-second
     * wait; rejected or failed type 10 responses put it back to -1.
     */
    private long lastSendTime = -1;
    private GMcenter gmCenter;
    /**
     * Guards the 2001 case so ResetPasswordDialog is opened at most once, even if more success
     * messages arrive.
     */
    private boolean codeSent = false;
    /**
     * In-flight flags for type 11 and type 12 responses, cleared in onSuccess and onError.
     */
    private boolean resetting;
    private boolean findingAccount;

    /**
     * Dialog size in dp, converted to pixels with Utils.dip2px in onResume.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 270;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View mView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_forget_password"), null);
        initViews(mView);

        // Must run before DialogFragment sets the returned view as content, because window
        // features cannot be requested afterwards.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity, "game_sdk_MyAnim");   //添加动画

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With cancelable off, the back key and taps outside do not close the dialog; it closes
        // only through the icons or a handled response.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity, dialogWidth), Utils.dip2px(activity, dialogHeight));//设置弹出框大小
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //去除背景全黑问题
        layoutParams.dimAmount = 0f;
        // The dim flag stays set, but with dimAmount at 0 the activity behind is not darkened.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched once the activity exists; the 3001 and 4001 cases of the handler rely on it.
        gmCenter = GMcenter.getInstance(activity);
    }

    private void initViews(View mView) {
        ImageView backView = (ImageView) mView.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        ImageView dismissView = (ImageView) mView.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        TextView titleView = (TextView) mView.findViewById(ResourceHelper.getViewId(activity, "tv_title"));
        accountInput = (ClearEditText) mView.findViewById(ResourceHelper.getViewId(activity, "et_bind_address"));
        Button nextButton = (Button) mView.findViewById(ResourceHelper.getViewId(activity, "btn_next"));
        final TextView serviceView = (TextView) mView.findViewById(ResourceHelper.getViewId(activity, "tv_customer_service"));
        // The customer service line is replaced only when the config supplies a non-empty contact;
        // otherwise the layout's own text stays.
        if (!StringUtils.isEmpty(GMcenter.getConfigInfo().getCustomerService())) {
            serviceView.setText(ResourceHelper.getString(activity, "game_sdk_win_account_kefutext") + " " + GMcenter.getConfigInfo().getCustomerService());
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is dismissed before a fresh LoginDialog is shown in the activity's
                // fragment manager.
                dismissDialog();
                new LoginDialog(true, GMcenter.getConfigInfo()).showInManager(activity.getFragmentManager());
            }
        });
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // Closing also finishes the host activity, not just this dialog.
                activity.finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendCodeClick();
            }
        });
    }


    private void onSendCodeClick() {
        // The trimmed input must pass the e-mail check; otherwise a toast is shown and nothing is
        // sent.
        if (!ValidateUtil.isValidEmail(accountInput.getText().toString().trim())) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_mailerr"));
        } else {
            long time = System.currentTimeMillis() / 1000L;
            // Example: a first send at 1000 s stores 1000. A click at 1030 gives 30 < 60 and shows
            // the wait toast, while a click at 1060 gives 60, sends again and stores 1060. The
            // time is stored before the response arrives.
            if (lastSendTime == -1) {
                lastSendTime = time;
                sendCheckCode();
            } else {
                if (System.currentTimeMillis() / 1000L - lastSendTime < 60) {
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_waitsend"));
                } else {
                    lastSendTime = time;
                    sendCheckCode();
                }
            }
        }
    }

    private void sendCheckCode() {
        // Repeated taps while a request is pending are ignored; the flag is set right after
        // posting.
        if (!sendingCode) {
            LoadingDialog.show(activity, ResourceHelper.getString(activity, "game_sdk_data_loading"));
            // The check-code JSON is built from "checkcode", the raw input and three empty
            // arguments, encoded by Utils.toEncode, then URL-encoded before posting.
            SdkApi.postLoginParams(activity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", activity, accountInput.getText().toString(), "", "", ""))));
            sendingCode = true;
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final String dat = (String) msg.obj;
            switch (msg.what) {
                // Code sent: show the text, then replace this dialog with ResetPasswordDialog for
                // the trimmed address, but only for the first such message.
                case 2001:
                    ToastUtils.show(activity, dat);
                    if (!codeSent) {
                        codeSent = true;
                        dismissDialog();
                        new ResetPasswordDialog(accountInput.getText().toString().trim()).show(activity.getFragmentManager());
                    }
                    break;
                case 2002:
                    ToastUtils.show(activity, dat);
                    break;
                // 3001 and 4001 both close this dialog and ask gmCenter to check the login; their
                // failure codes 3002 and 4002 only show a toast.
                case 3001:
                    ToastUtils.show(activity, dat);
                    dismissDialog();
                    gmCenter.checkLogin();
                    break;
                case 3002:
                    ToastUtils.show(activity, dat);
                    break;
                case 4001:
                    ToastUtils.show(activity, dat);
                    dismissDialog();
                    gmCenter.checkLogin();
                    break;
                case 4002:
                    ToastUtils.show(activity, dat);
                    break;
            }
        }
    };

    /**
     * Wraps a code and its display text in a Message, so callers on any thread reach the handler.
     */
    protected void sendMessage(int what, String dat) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = dat;
        handler.sendMessage(message);
    }

    public void showDialog(FragmentManager fm) {
        // Uses commitAllowingStateLoss, so the fragment can be added even after the activity has
        // saved its state, at the cost of not being restored with that state.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onSuccess(int type, Object data) {
        switch (type) {
            case 10:
                sendingCode = false;
                LoadingDialog.dismiss();
                if (data != null && data.toString().length() > 0) {
                    try {
                        String dat = Utils.jsonDecoder(data.toString());
                        if (dat != null) {
                            JSONObject jsonObject = new JSONObject(dat);
                            // Code 1 gives the sent message with the address appended. Any other
                            // code resets lastSendTime so the user can retry at once, and shows
                            // the unbound-email text when the input contains '@' or the
                            // unbound-phone text otherwise.
                            if (jsonObject.getInt("code") == 1) {
                                sendMessage(2001, ResourceHelper.getString(activity, "game_sdk_win_account_sendsuc") + accountInput.getText().toString());
                            } else {
                                lastSendTime = -1;
                                if (accountInput.getText().toString().indexOf("@") != -1) {
                                    sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_account_emailnobind"));
                                } else {
                                    sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_account_phonenobind"));
                                }
                            }
                        } else {
                            // A null decode result, or any exception while decoding or parsing,
                            // also resets the wait and shows the send error.
                            lastSendTime = -1;
                            sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        lastSendTime = -1;
                        e.printStackTrace();
                        sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_account_senderr"));
                    }
                }
                break;
            case 11:
                resetting = false;
                LoadingDialog.dismiss();
                // Unlike type 10, a null decode result or an exception here ends with only a stack
                // trace and no message.
                if (data != null && data.toString().length() > 0) {
                    try {
                        String dat = Utils.jsonDecoder(data.toString());
                        if (dat != null) {
                            JSONObject jsonObject = new JSONObject(dat);
                            if (jsonObject.getInt("code") == 1) {
                                sendMessage(3001, ResourceHelper.getString(activity, "game_sdk_win_pass_resetsuc"));
                            } else {
                                sendMessage(3002, ResourceHelper.getString(activity, "game_sdk_win_pass_reseterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 12:
                findingAccount = false;
                LoadingDialog.dismiss();
                if (data != null && data.toString().length() > 0) {
                    try {
                        String dat = Utils.jsonDecoder(data.toString());
                        if (dat != null) {
                            JSONObject jsonObject = new JSONObject(dat);
                            if (jsonObject.getInt("code") == 1) {
                                sendMessage(4001, ResourceHelper.getString(activity, "game_sdk_win_pass_findaccountsuc") + accountInput.getText().toString().trim());
                            } else {
                                sendMessage(4002, ResourceHelper.getString(activity, "game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int type, int errorCode) {
        // Only a type 10 failure resets the wait and shows the network error; types 11 and 12 just
        // clear their flag and the loading dialog.
        switch (type) {
            case 10:
                sendingCode = false;
                LoadingDialog.dismiss();
                lastSendTime = -1;
                sendMessage(2002, ResourceHelper.getString(activity, "game_sdk_win_net_error"));
                break;
            case 11:
                LoadingDialog.dismiss();
                resetting = false;
                break;
            case 12:
                LoadingDialog.dismiss();
                findingAccount = false;
                break;
        }
    }
}
