/*
 * Shows the account login dialog, sends the typed credentials to the server and stores the
 * accounts that log in successfully. bindViews wires every control. login() builds an encoded
 * request from the account's stored login type and passes it to SdkApi. The answer comes back
 * through onSuccess or onError, and a successful response is parsed by handleLoginResponse. The
 * main-thread Handler then saves the account, tells the LoginListener, and chains into the notice,
 * identity or tip dialogs before it finishes the host activity. Saved accounts live in preferences
 * as indexed username_N/password_N pairs with a count, mirrored in accountNames.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.data.Information;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.report.EventReporter;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.CryptoUtil;
import com.belnedor.sdk.util.ApiTask.HttpCallback;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.StringUtils;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends DialogFragment implements HttpCallback {

    /**
     * Dialog size in dp; onResume converts both values to pixels with Utils.dip2px before it sizes
     * the window.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 300;

    private EditText accountInput;
    private EditText passwordInput;
    private TextView forgetPasswordText;
    private ImageView qqLoginIcon;
    private ImageView sinaLoginIcon;
    private ImageView wechatLoginIcon;
    private ImageView touristLoginIcon;
    private Button registerButton;
    private ListView accountListView;
    private ImageView autoLoginCheck;
    private Activity activity;
    /**
     * When true, onActivityCreated prefills the fields with the last stored username and password,
     * unless the stored login type is 2, 3 or 4.
     */
    private boolean rememberAccount;
    /**
     * Blocks a second login request while one is in flight; onSuccess and onError for request code
     * 3 set it back to false.
     */
    private boolean loggingIn;
    /**
     * Stored usernames in index order, so entry j matches preference keys username_j and
     * password_j, followed by one extra entry: the "clear account list" label. Code that counts
     * real accounts therefore uses size() - 1.
     */
    private ArrayList<String> accountNames;
    private final int unsetCode = -1;
    private LinearLayout autoLoginLayout,wechatLoginLayout,sinaLoginLayout,touristLoginLayout,qqLoginLayout;
    private AccountInfo userData;

    private LoginListener loginListener;


    /**
     * Runs on the thread that created the fragment. Code 1 finishes a successful login, -1 reports
     * a failure, and 2018 fills the fields from a picked account.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Saves the typed values as the current account; handleLoginResponse puts the
                    // username into message.obj, but this branch reads the input fields.
                    GMcenter.getInstance(activity).setUsername(accountInput.getText().toString());
                    PreferenceStore.saveUserName(activity, accountInput.getText().toString());
                    PreferenceStore.savePassword(activity, passwordInput.getText().toString());

                    // The login type is stored per account under "<account>_logintype"; when it is
                    // missing, type "1" is used, the same default login() uses.
                    String loginType = PreferenceStore.getStringEntry(activity, accountInput.getText().toString() + "_logintype");

                    if(TextUtils.isEmpty(loginType)){
                        loginType = "1";
                    }
                    PreferenceStore.saveLoginType(activity,loginType );
                    int i = 0;
                    boolean isNameExist = false;
                    // 计算总共有多少个账号
                    if (accountNames != null && !accountNames.isEmpty()) {
                        // i starts as the number of saved accounts, leaving out the trailing clear
                        // label, and doubles as the next free index. Example: ["a","b",clear]
                        // gives i = 2. Typing "b" matches at j = 1 and only overwrites password_1.
                        // Typing "c" writes username_2 and password_2 and stores a count of 3.
                        i = accountNames.size() - 1;
                        for (int j = 0; j < i; j++) {
                            if (accountNames.get(j).equals(accountInput.getText().toString())) {
                                PreferenceStore.putStringByKey(activity, "password_" + j,
                                        passwordInput.getText().toString());
                                isNameExist = true;
                            }
                        }
                    }
                    if (!isNameExist) {
                        PreferenceStore.putString(activity, "username_" + i, accountInput.getText().toString());
                        PreferenceStore.putStringByKey(activity, "password_" + i, passwordInput.getText().toString());
                        i++;
                        PreferenceStore.saveUserNum(activity, i);
                    }
                    GMcenter.getInstance(activity).setIsLogin(1);

                    // The success event text is built from a resource string plus the username
                    // just saved.
                    EventReporter.getInstance(activity).report(ResourceHelper.getString(activity, "game_sdk_win_login_back") + PreferenceStore.getUserName(activity));
                    dismissDialog();

                    String isNoTips =  GMcenter.getInstance(activity).getNoTips();
                    // The listener is told about success before any follow-up dialog is chosen.
                    loginListener.loginSuccessed(Information.LOGIN_SUSECCEDS);

                    // When a notice dialog is shown, the host activity is not finished here, and
                    // neither are the identity or tip prompts.
                    if (!showNoticeDialog()) {
                        // With no no-tips setting, prompts appear only if the account is
                        // unchecked, or if it lacks real-name state while authMode is above 1.
                        // With a setting present, any value other than "1" lets
                        // showPostLoginPrompts decide on its own.
                        if (StringUtils.isEmpty(isNoTips)) {
                            int isCheck = userData.getIsCheck();
                            int realNameState = userData.getRealNameState();
                            if (isCheck == 0 || (realNameState == 0 && userData.getAuthMode() > 1)) {
                                showPostLoginPrompts();
                            }
                        } else {
                            if (!isNoTips.equals("1")) {
                                showPostLoginPrompts();
                            }
                        }
                        getActivity().finish();
                    }
                    break;
                case -1:
                    // Failure goes through the same listener method as success, with the error
                    // constant, and the stored session id is cleared.
                    loginListener.loginSuccessed(Information.LOGIN_ERRORS);
                    PreferenceStore.clearSessionId(activity);
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_login_fail"));
                    break;
                case 2018:
                    // obj holds the username chosen in the saved-account list.
                    String account = msg.obj.toString();
                    fillAccount(account);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Uses remember-account mode and the global config object as the account data.
     */
    public LoginDialog() {
        this(true, GMcenter.getConfigInfo());
    }

    public LoginDialog(Boolean remember, AccountInfo userData) {
        this.rememberAccount = remember;
        // The listener is read once, at construction, from the center instance.
        loginListener = GMcenter.getCenter(null).getLoginListener();
        this.userData = userData;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        // The layout, like every view, drawable and string here, is looked up by resource name
        // through ResourceHelper rather than through generated ids.
        View dialogView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_login"), null);
        bindViews(dialogView);
        // The title bar must be removed before the dialog's content is shown, which is why this
        // happens while the view is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (rememberAccount) {
            // For login types 2, 3 and 4 the stored password belongs to another login method, so
            // both fields are left empty instead of prefilled.
            if("4".equals(PreferenceStore.getLoginType(activity))||"3".equals(PreferenceStore.getLoginType(activity))
                    || "2".equals(PreferenceStore.getLoginType(activity))) {
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.setSelection(accountInput.getText().length());
            }else {
                accountInput.setText(PreferenceStore.getUserName(activity));
                passwordInput.setText(PreferenceStore.getPassword(activity));
                accountInput.setSelection(accountInput.getText().length());

            }
        }
        // The list is created here, after bindViews, so the list icon and handler callbacks assume
        // onActivityCreated has already run.
        accountNames = new ArrayList<String>();
        loadAccountList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog cannot be dismissed with Back or an outside touch; the dismiss icon is the
        // only way out without logging in.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity,dialogWidth),Utils.dip2px(activity,dialogHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 with FLAG_DIM_BEHIND keeps the dim flag set but leaves the content
        // behind fully visible.
        windowParams.dimAmount = 0;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    /**
     * 设置控件
     * @param view dialog 的根view
     */
    private void bindViews(View view) {
        ImageView backIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_back"));
        ImageView dismissIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_dismiss"));
        TextView titleText = (TextView) view.findViewById(ResourceHelper.getViewId(this.activity, "tv_title"));
        accountInput = (EditText) view.findViewById(ResourceHelper.getViewId(this.activity, "et_account"));
        ImageView listIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_account_list"));
        passwordInput = (EditText) view.findViewById(ResourceHelper.getViewId(this.activity, "et_password"));
        final ImageView passwordIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_show_password"));
        Button loginButton = (Button) view.findViewById(ResourceHelper.getViewId(this.activity, "btn_login"));
        forgetPasswordText = (TextView) view.findViewById(ResourceHelper.getViewId(this.activity, "tv_forget_password"));
        qqLoginIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_qq_login"));
        sinaLoginIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_sina_login"));
        wechatLoginIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_wechat_login"));
        touristLoginIcon = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_tourist_login"));
        registerButton = (Button) view.findViewById(ResourceHelper.getViewId(this.activity, "tv_register_now"));
        accountListView = (ListView) view.findViewById(ResourceHelper.getViewId(this.activity, "lv_account_list"));
        autoLoginCheck = (ImageView) view.findViewById(ResourceHelper.getViewId(this.activity, "iv_auto_login"));
        autoLoginLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId(this.activity, "ll_auto_login"));
        wechatLoginLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId(this.activity, "ll_wechat_login"));
        sinaLoginLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId(this.activity, "ll_sina_login"));
        touristLoginLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId(this.activity, "ll_tourist_login"));
        qqLoginLayout   = (LinearLayout) view.findViewById(ResourceHelper.getViewId(this.activity, "ll_qq_login"));

        // Each login option appears only when its config switch equals exactly 1; any other value
        // hides it.
        if(GMcenter.getConfigInfo().getTouristLoginSwitch() == 1){
            touristLoginLayout.setVisibility(View.VISIBLE);
        }else {
            touristLoginLayout.setVisibility(View.GONE);
        }

        if(GMcenter.getConfigInfo().getQqLoginSwitch() == 1){
            qqLoginLayout.setVisibility(View.VISIBLE);
        }else {
            qqLoginLayout.setVisibility(View.GONE);
        }

        if(GMcenter.getConfigInfo().getSinaLoginSwitch() == 1){
            sinaLoginLayout.setVisibility(View.VISIBLE);
        }else {
            sinaLoginLayout.setVisibility(View.GONE);
        }

        if(GMcenter.getConfigInfo().getWechatLoginSwitch() == 1){
            wechatLoginLayout.setVisibility(View.VISIBLE);
        }else {
            wechatLoginLayout.setVisibility(View.GONE);
        }

        // The check icon shows the stored auto-login preference; the click handler below flips
        // both the icon and the preference.
        if(PreferenceStore.isAutoLogin(activity)){
            autoLoginCheck.setImageResource(ResourceHelper.getDrawableId(activity,"game_sdk_check"));
        }else {
            autoLoginCheck.setImageResource(ResourceHelper.getDrawableId(activity,"game_sdk_uncheck"));
        }

        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports a cancel to the listener, dismisses the dialog and finishes the
                // host activity.
                loginListener.logcancelSuccessed(Information.LOGCANCEL_SUSECCED);
                dismissDialog();
                getActivity().finish();
            }
        });

        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListView.getVisibility()==View.VISIBLE) {
                    hideAccountList();
                } else {
                    showAccountList();
                }
            }
        });

        passwordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The normal password type is the text class plus the password variation (1 + 128
                // = 129). Any other value counts as "shown", so the next tap hides the text again.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordIcon.setImageResource(ResourceHelper.getDrawableId(activity,"game_sdk_show_password"));

                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
                    passwordIcon.setImageResource(ResourceHelper.getDrawableId(activity,"game_sdk_hide_password"));
                }
            }
        });

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                new ForgetPasswordDialog().showDialog(activity.getFragmentManager());
            }
        });

        touristLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tourist login goes through RegisterDialog2, so it is blocked when registration
                // is closed, just like the register button.
                if(userData.getCloseRegister() == 1){
                    //关闭注册
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_closereg"));
                }else {
                    dismissDialog();
                    new RegisterDialog2(loginListener, userData).showIn(activity.getFragmentManager());
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(userData.getCloseRegister() == 1){
                    //关闭注册
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_closereg"));
                }else {
                    dismissDialog();
                    // A phone register switch of 1 picks phone registration; any other value falls
                    // back to the plain RegisterDialog.
                    if (userData.getPhoneRegisterSwitch() == 1) {
                        new PhoneRegisterDialog(activity, loginListener, userData).showIn(activity.getFragmentManager());
                    }else{
                        new RegisterDialog().showDialog(activity);
                    }
                }
            }
        });

        qqLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openQqLogin();
            }
        });



       sinaLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSinaLogin();
            }
        });

       wechatLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The third-party path runs only if the package checked here is installed.
                // launchThirdPartyApp dismisses the loading dialog shown here before it shows its
                // own.
                if (Utils.isInstallApp(activity, "com.tencent.mm")) {
                    LoadingDialog.show(activity, "");
                    launchThirdPartyApp("weixin");
                } else {
                    ToastUtils.show(activity, ResourceHelper.getString(activity,"game_sdk_win_uninstalled_weixin"));
                }
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }

        });

        autoLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored flag fresh on each tap, so the icon and the preference cannot
                // drift apart.
                boolean autoLogin = PreferenceStore.isAutoLogin(activity);
                if(autoLogin){
                    autoLoginCheck.setImageResource(ResourceHelper.getDrawableId(activity,"game_sdk_uncheck"));
                }else {
                    autoLoginCheck.setImageResource(ResourceHelper.getDrawableId(activity,"game_sdk_check"));
                }
                PreferenceStore.saveAutoLogin(activity,!autoLogin);
            }
        });
    }

    /**
     * 载入已存账号列表
     */
    private void loadAccountList() {

        // Rebuilt from preferences on every showAccountList, so deletions and new saves show
        // without recreating the dialog.
        accountNames.clear();
        int size = PreferenceStore.getUserNum(activity);
        for (int i = 0; i < size; i++) {
            String userName = PreferenceStore.getString(activity,"username_" + i);
            accountNames.add(userName);
        }
        // The trailing label is a real list item; the click handler tells it apart by its position
        // as the last element.
        accountNames.add(ResourceHelper.getString(activity,"game_sdk_win_dialog_clear_account_list"));
        ListSpinnerAdapter adapter = new ListSpinnerAdapter(activity, accountNames);
        accountListView.setAdapter(adapter);

        adapter.setItemClickListener(new ListSpinnerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // 最后一项为清空列表，点击删除所有账号
                if (position == accountNames.size() - 1) {
                    PreferenceStore.clearUserNum(activity);
                    PreferenceStore.clearUserName(activity);
                    PreferenceStore.clearPassword(activity);
                    accountInput.setText("");
                    passwordInput.setText("");
                    accountNames.clear();
                    hideAccountList();
                } else {
                    String account = accountNames.get(position);
                    // Filling goes through the handler as message 2018 rather than calling
                    // fillAccount directly.
                    Message message = new Message();
                    message.what = 2018;
                    message.obj = account;
                    handler.sendMessage(message);
                }
            }
        });

        adapter.setDeleteListener(new ListSpinnerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                PreferenceStore.removeString(activity, "username_" + position);
                // If the removed account is the one in the fields, the fields, current credentials
                // and session id are cleared as well.
                if (accountNames.get(position).equals(accountInput.getText().toString())) {
                    accountInput.setText("");
                    passwordInput.setText("");
                    PreferenceStore.clearUserName(activity);
                    PreferenceStore.clearPassword(activity);
                    PreferenceStore.clearSessionId(activity);
                }
                accountNames.remove(position);
                // Shifts the later accounts down one slot. Example: ["a","b","c",clear] with "b"
                // deleted becomes ["a","c",clear]. At j = 1 it writes username_1 = "c" and
                // password_1 = the old password_2, and the count becomes 2.
                for (int j = position; j < accountNames.size() - 1; j++) {// 其后的账号前移一位
                    PreferenceStore.putString(activity, "username_" + j, accountNames.get(j));
                    PreferenceStore.putStringByKey(activity, "password_" + j, PreferenceStore.getStringValue(activity, "password_" + (j + 1)));
                }
                PreferenceStore.saveUserNum(activity, accountNames.size() - 1);
                hideAccountList();
            }
        });
    }


    /**
     * Closes this dialog and hands "qqlogin" to a web dialog, which does the rest of the login.
     */
    private void openQqLogin() {
        dismissDialog();
        WebDialogFragment web = new WebDialogFragment();
        web.open("qqlogin", null);
        web.showIn(activity.getFragmentManager());
    }

    private void openSinaLogin() {
        dismissDialog();
        WebDialogFragment web = new WebDialogFragment();
        web.open("sinalogin", null);
        web.showIn(activity.getFragmentManager());
    }

    /**
     * 玩家点击登陆按钮之后
     */
    public void login() {

        if (userData.getCloseLogin() == 1) {
            //关闭登陆
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_closelogin"));
        } else {
            // getText().toString() does not return null, so the null checks never fire; the empty
            // checks are what stop a blank submit.
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (account == null || account.equals("") || password == null || password.equals("")) {
                ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_loginerrorinfo"));
            } else {
                // A tap while a request is pending does nothing, without a message.
                if (!loggingIn) {
                    String loginType = PreferenceStore.getStringEntry(activity, accountInput.getText().toString() + "_logintype");
                    if (StringUtils.isEmpty(loginType)) {
                        loginType = "1";
                    }
                    String content;


                    // Type 2 maps to action "sinalogin", 3 to "qqlogin", 4 to "wxlogin", and
                    // anything else, including the default "1", to "login". Each payload is
                    // encoded by Utils.toEncode and then URL-encoded with the platform default
                    // charset.
                    if (loginType.equals("2")) {
                        content =Utils.getJsonInfo("sinalogin", activity, accountInput.getText().toString(), passwordInput.getText().toString(), userData);
                        content = URLEncoder.encode(Utils.toEncode(content));
                    }else if(loginType.equals("3")) {
                        content =Utils.getJsonInfo("qqlogin", activity, accountInput.getText().toString(), passwordInput.getText().toString(), userData);
                        content = URLEncoder.encode(Utils.toEncode(content));
                    }else if(loginType.equals("4")) {
                        content =Utils.getJsonInfo("wxlogin", activity, accountInput.getText().toString(), passwordInput.getText().toString(), userData);
                        content = URLEncoder.encode(Utils.toEncode(content));
                    }else {
                        content = Utils.getJsonInfo("login", activity, accountInput.getText().toString(), passwordInput.getText().toString(), userData);
                        content = URLEncoder.encode(Utils.toEncode(content));
                    }
                    LoadingDialog.show(activity, "");
                    SdkApi.sendParams(activity, this, content);
                    // Set after sendParams returns; if that call reports back at once on this
                    // thread, the reset in onSuccess or onError runs first and this line sets the
                    // flag again.
                    loggingIn = true;
                }
            }
        }
    }
    /**
     * 显示保存的账号
     * @param account 选中的账号
     */
    private void fillAccount(String account) {

        accountInput.setText(account);
        // Places the cursor at the end of the filled account name.
        accountInput.setSelection(account.length());
        // If the account is not found, index stays 0, so the first stored password is filled in.
        int index = 0;
        if (account != "") {
            // The loop keeps the last match, so with duplicate names the password comes from the
            // highest index.
            for (int j = 0; j < accountNames.size(); j++) {
                if (accountNames.get(j).equals(account)) {
                    index = j;
                }
            }
        }
        passwordInput.setText(PreferenceStore.getStringValue(activity, "password_" + index));
        hideAccountList();
    }

    /**
     * 处理账号登陆返回数据
     * @param content 解码后的返回内容
     */
    private void handleLoginResponse(String content) {

        // These defaults remain when parsing fails. If "code" parses as 1 but a later key is
        // missing, the success branch still runs, with the session id null and the other fields 0.
        int code = 0;
        String sessionId = null;
        int ischeck = 0;
        int isshiming = 0;
        int uid = 0;

        try {
            JSONObject jsonObj = new JSONObject(content);
            code = jsonObj.getInt("code");
            sessionId = jsonObj.getString("sessionid");
            ischeck = jsonObj.getInt("ischeck");
            isshiming = jsonObj.getInt("isshiming");
            uid = jsonObj.getInt("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code == 1) {
            // The session id, uid and the check and real-name states are stored before message 1
            // is posted, so the handler and later prompts see them.
            PreferenceStore.saveSessionId(activity, sessionId);
            GMcenter.getInstance(activity).setUid(uid);
            GMcenter.getConfigInfo().setIsCheck(ischeck);
            GMcenter.getConfigInfo().setRealNameState(isshiming);
            Message message = new Message();
            message.what = code;
            message.obj = PreferenceStore.getUserName(activity);
            handler.sendMessage(message);
        } else {
            Utils.E("first Login Error");
        }

    }

    private void hideAccountList() {
        // Does nothing when the list is already hidden.
        if(accountListView.getVisibility()==View.VISIBLE){
            accountListView.setVisibility(View.GONE);

        }
    }

    private void showAccountList() {
        loadAccountList();
        accountListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int requestCode, Object content) {
        switch (requestCode) {
            // Only request code 3 is handled here. The flag and loading dialog are reset before
            // the content is looked at, so an empty response leaves the dialog ready for a retry
            // without any message.
            case 3:
                loggingIn = false;
                LoadingDialog.dismiss();
                if(content != null && content.toString().length() > 0){
                    try{
                        // The network layer can deliver an error text in place of data; it is
                        // caught by comparing with the same resource string and shown as a toast.
                        if (content.toString().equals(ResourceHelper.getString(activity,"game_sdk_win_net_error"))) {
                            ToastUtils.show(activity, ResourceHelper.getString(activity,"game_sdk_win_net_error"));
                        } else {
                            String jsonStr = Utils.jsonDecoder(content.toString());
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            int code = jsonObj.getInt("code");
                            // The code is checked here on the decoded JSON and again in
                            // handleLoginResponse; the floating view is attached once, after a
                            // successful parse.
                            if (code == 1) {
                                handleLoginResponse(jsonStr);
                                if(!FloatView.getInstance(activity).isAdded()){
                                    FloatView.getInstance(activity).attachToWindow();
                                }
                            } else {
                                Message message = new Message();
                                message.what = -1;
                                handler.sendMessage(message);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any decode or JSON failure is reported through the handler as message
                        // -1, the same path as a server error code.
                        handler.sendEmptyMessage(-1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCode, int errorId) {
        switch (requestCode) {
            // A failed login request only resets the busy flag and the loading dialog; no message
            // is shown here.
            case 3:
                loggingIn = false;
                LoadingDialog.dismiss();
                break;
            default:
                break;
        }
    }


    private void launchThirdPartyApp(String way) {
        LoadingDialog.dismiss();

        // If the helper app is present, it is started through an explicit component with a "sign"
        // extra and the requested "way", and the answer returns to the host activity under request
        // code 1000.
        if (Utils.isInstallApp(activity, "com.cy.sdk.nig52")) {
            ComponentName comp = new ComponentName("com.cy.sdk.nig52", "com.cy.sdk.nig52.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.putExtra("sign", CryptoUtil.encode("yyjiasdk".getBytes()));
            intent.putExtra("way", way);
            LoadingDialog.show(activity, "");
            activity.startActivityForResult(intent, 1000);
            dismissDialog();
        } else {
            // Otherwise the bundled APK is copied in 1 KB chunks from the classpath asset into
            // app-private storage, and the package installer is opened on it. If the copy fails,
            // the method returns without prompting.
            try (InputStream in = activity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
                 FileOutputStream out = activity.openFileOutput("MediatorSDK.apk", Context.MODE_WORLD_READABLE)) {
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
                in.close();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            File file = new File(activity.getFilesDir().getPath() + "/" + "MediatorSDK.apk");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            activity.startActivity(intent);

        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void showInManager(FragmentManager fm) {
        // Adds the dialog with a tag unique to this instance. commitAllowingStateLoss lets the add
        // go through even after the host saved its state, but then the add is not kept if that
        // state is restored.
        fm.beginTransaction().add(this, LoginDialog.this.toString()).commitAllowingStateLoss();
    }

    private boolean showNoticeDialog() {
        boolean resultVal = true;
        // A notice is shown only when its status is 1 and its URL is non-empty; the return value
        // tells the success handler whether to stop there.
        if (userData.getNoticeStatus() == 1 && !StringUtils.isEmpty(userData.getNoticeUrl())) {
            new NoticeDialog().showIn(activity, false);
        } else {
            resultVal = false;
        }
        return resultVal;
    }


    private void showPostLoginPrompts() {
        // The identity dialog takes priority. The login tip is considered only when identity auth
        // is not needed, and each dialog is skipped once its preference flag says it was already
        // opened.
        if (GMcenter.getConfigInfo().getRealNameState() == 0 && GMcenter.getConfigInfo().getAuthMode() > 1 && !PreferenceStore.isIdentityAuthOpen(activity)) {
            new IdentityAuthDialog().show(GMcenter.getInstance(activity).getActivity());
        }else {
            if (GMcenter.getConfigInfo().getIsCheck() == 0 && GMcenter.getConfigInfo().getBindState() > 1 && !PreferenceStore.isSafeNoticeOpen(activity)) {
                new LoginTipDialog().showIn(GMcenter.getInstance(activity).getActivity());
            }
        }
    }

}
