/*
 * Acts as the process-wide entry point a game uses for the SDK. getInstance builds one shared
 * instance, and its constructor binds the floating-view service, reads the app id and channel, and
 * requests the remote configuration. Network replies come back through the ApiTask.HttpCallback
 * methods onSuccess and onError. These fill the static AccountInfo and post messages to mHandle,
 * which turns init and login results into listener calls, toasts and dialogs. Login runs through
 * checkLogin, which either opens LoginActivity or replays saved credentials, and handleLoginResult
 * stores the returned session. Payment, role reporting, splash, floating view and exit helpers all
 * read the shared configInfo, so getInstance must run first, and onCreate supplies the Activity
 * that dialogs and preferences use.
 */
package com.belnedor.sdk.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.sdk.QbSdk;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.dialog.ExitDialog;
import com.belnedor.sdk.dialog.IdentityAuthDialog;
import com.belnedor.sdk.dialog.LoginTipDialog;
import com.belnedor.sdk.dialog.NoticeDialog;
import com.belnedor.sdk.dialog.PayWebDialog;
import com.belnedor.sdk.report.EventReporter;
import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.data.ClientInfo;
import com.belnedor.sdk.data.Information;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.LogoutListener;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.CryptoUtil;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.StartupChecker;
import com.belnedor.sdk.util.StringUtils;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the HTTP callback itself, so every request issued with this instance as callback
 * reports back into onSuccess or onError by action number.
 */
public final class GMcenter implements ApiTask.HttpCallback {
    /**
     * The single shared instance; only getInstance sets it and nothing in this class resets it, so
     * exitGame and onDestroy leave it in place.
     */
    private static GMcenter mCenter = null;
    /**
     * Set to 1 on every getInstance call and back to 0 by onDestroy, exitGame and SystemExit.
     */
    public static int isinit = 0;
    /**
     * Guards the StartupChecker run shared by onCreate and checkLogin: 0 until one of them has
     * started the update check, then 1 for the rest of this instance's life.
     */
    private int ischeck = 0;

    private Activity mActivity;            // 当前Activity

    /**
     * Static and set only from getApplicationContext in the constructor, so it outlives any
     * Activity; used for preferences, network calls and the service binding.
     */
    private static Context mContext;        // 程序context对象

    /**
     * The context passed to the first getInstance call; checkLogin casts it to Activity when
     * onCreate never supplied one, so in that case that first context must be an Activity.
     */
    private Context mCurrentContext;

    private LoginListener loginListener;    // 登录接口

    private LogoutListener logoutListener;    // 注销接口

    /**
     * 1 after a successful login or a completed WeChat callback, 0 after logout; gates
     * showFloatingView and the third-party branch of checkLogin.
     */
    private int isLogin;                    // 是否登录
    private String username = null;    // 用户名（取平台用户名）

    /**
     * Saved username and password, loaded from preferences by login and checkLogin and passed into
     * the login request parameters.
     */
    private String savedUserName = null;
    private String password;
    private String loginType;            // 当前账号类型

    /**
     * Per-account prompt setting from PreferenceStore: empty lets the config flags decide whether
     * the login notice appears, "1" suppresses it, and any other value shows it.
     */
    private String noTips;            // 此账号下次不提示

    private Dialog dialog = null;
    private ImageView splashView;
    private LinearLayout linear;

    private ClientInfo roleInfo;
    /**
     * Static configuration built in the constructor and then filled by server replies;
     * getConfigInfo exposes it, and it stays null until the first getInstance.
     */
    private static AccountInfo configInfo;

    private String moreappUrl;            //更多游戏链接
    private String bbsUrl;                //论坛链接
    private String paylogUrl;            //充值记录链接

    /**
     * Static pay callback read by getPayListener and by the pay dialog's dismiss handler; each
     * accepted full pay call and each setPayListeners call replaces it.
     */
    private static PayListener payListeners;    // 支付接口

    private PayListener payListener;
    private InitListener initListener;
    private ExitGameListener exitGameListener;
    private FloatViewService mFloatViewService;

    private int uid;
    /**
     * Set to 1 when bindService was called without throwing, not when the connection arrives;
     * exitGame resets it to 0.
     */
    private int isconnectionservice = 0;//是否连接服务
    /**
     * Time of the last accepted checkLogin call, used as a 500 ms guard by checkLogin and by the
     * full pay method; only checkLogin updates it.
     */
    private long clickTime = 0; // 防止登录及支付是短时间多次点击
    /**
     * 是否执行登录操作 true为正在执行
     */
    private boolean isDoLogin;

    /**
     * The pay dialog in use; each accepted full pay call replaces it with a new PayWebDialog.
     */
    private PayWebDialog payWayDialog;

    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Utils.E("mHandle " + msg.what);

            switch (msg.what) {
                case Information.LOGIN_SUSECCED:// 登录成功
                    // Third-party login types "2", "3" and "4" report the stored third-party name;
                    // other types report the username that handleLoginResult put into msg.obj.
                    if ("4".equals(PreferenceStore.getLoginType(mContext)) || "3".equals(PreferenceStore.getLoginType(mContext)) || "2".equals(PreferenceStore.getLoginType(mContext))) {
                        EventReporter.getInstance(mContext).report(ResourceHelper.getString(mActivity, "game_sdk_win_login_back") + PreferenceStore.getThirdPartName(mContext));
                    } else {
                        EventReporter.getInstance(mContext).report(ResourceHelper.getString(mActivity, "game_sdk_win_login_back") + msg.obj.toString());
                    }
                    setIsLogin(1);
                    if (loginListener != null) {// 自定义登录接口监听
                        loginListener.loginSuccessed(Information.LOGIN_SUSECCEDS);
                    }
                    // The notice dialog takes priority: when it is shown, the login notice is
                    // skipped for this login. With noTips empty, the notice appears when isCheck
                    // is 0, or when realNameState is 0 and authMode is above 1. For example,
                    // isCheck 1, realNameState 0 and authMode 2 still show it, and showLoginNotice
                    // then picks IdentityAuthDialog unless that preference is already open.
                    if (!showNoticeDialog()) {
                        if (StringUtils.isEmpty(noTips)) {
                            int isCheck = configInfo.getIsCheck();
                            int realNameState = configInfo.getRealNameState();

                            if (isCheck == 0 || (realNameState == 0 && configInfo.getAuthMode() > 1)) {
                                try {
                                    showLoginNotice();
                                } catch (Exception e2) {
                                    // 出现异常时本次登录不提示
                                }
                            }
                        } else {
                            // Any non-empty value other than "1" shows the notice without
                            // consulting the config flags.
                            if (!noTips.equals("1")) {// 本次登录提示
                                try {
                                    showLoginNotice();
                                } catch (Exception e2) {
                                    // 出现异常时本次登录不提示
                                }
                            }
                        }
                    }
                    break;
                case Information.LOGIN_ERROR:// 登录失败
                    if (loginListener != null) {// 自定义登录接口监听
                        loginListener.loginSuccessed(Information.LOGIN_ERRORS);
                    }
                    ToastUtils.show(mContext, ResourceHelper.getString(mActivity, "game_sdk_win_login_fail"));
                    // Drops the stored session so the next checkLogin opens the login page instead
                    // of retrying automatic login.
                    clearSessionId();
                    break;
                // Reports success to the listener without setting isLogin or showing any notice.
                case -4:
                    if (loginListener != null) {
                        loginListener.loginSuccessed(Information.LOGIN_SUSECCEDS);
                    }
                    break;
                // onSuccess sends this when the login reply text equals the localized
                // network-error string.
                case -2:// 网络错误
                    ToastUtils.show(mContext, ResourceHelper.getString(mActivity, "game_sdk_win_net_error"));
                    break;
                case Information.INITSUCCESSED:// 收到后台数据
                    if (initListener != null) {
                        // An app id of 0 turns even a successful config reply into
                        // CODE_GET_APP_ID_ERROR, naming the 52NIG_APPID manifest key in the
                        // message.
                        if (configInfo.getAppId() == 0) {
                            initListener.onFailure(Information.CODE_GET_APP_ID_ERROR, String.format(ResourceHelper.getString(mContext, "game_sdk_get_appid_error"), "52NIG_APPID"));
                        } else {
                            initListener.onSuccess(0);
                        }
                    }

                    break;
                case Information.INITFAILURE:
                    if (initListener != null) {
                        if (configInfo.getAppId() == 0) {
                            initListener.onFailure(Information.CODE_GET_APP_ID_ERROR, String.format(ResourceHelper.getString(mContext, "game_sdk_get_appid_error"), "52NIG_APPID"));
                        } else {
                            // Passes on the error code in arg1 and the text in obj, as set by
                            // onSuccess or onError.
                            initListener.onFailure(msg.arg1, (String) msg.obj);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows the server notice when noticeStatus is 1 and a notice URL is present, and returns
     * whether it did so, so the login handler can skip the login notice.
     */
    private boolean showNoticeDialog() {
        boolean isNeedShowNoticeDialog = false;
        if (configInfo.getNoticeStatus() == 1 && !StringUtils.isEmpty(configInfo.getNoticeUrl())) {
            NoticeDialog dialog = new NoticeDialog();
            dialog.showIn(mActivity, false);
            isNeedShowNoticeDialog = true;
        }
        return isNeedShowNoticeDialog;
    }

    /**
     * Shows at most one dialog. Identity auth comes first, when realNameState is 0, authMode
     * exceeds 1 and isIdentityAuthOpen is false. Otherwise the safety tip shows, when isCheck is
     * 0, bindState exceeds 1 and isSafeNoticeOpen is false. logout resets both flags, so either
     * dialog can return on the next login.
     */
    public void showLoginNotice() {
        if (getConfigInfo().getRealNameState() == 0 && getConfigInfo().getAuthMode() > 1 && !PreferenceStore.isIdentityAuthOpen(mContext)) {
            new IdentityAuthDialog().show(mActivity);
        } else if (getConfigInfo().getIsCheck() == 0 && getConfigInfo().getBindState() > 1 && !PreferenceStore.isSafeNoticeOpen(mContext)) {
            new LoginTipDialog().showIn(mActivity);
        }
    }

    /**
     * Keeps the bound FloatViewService; on connect it attaches whatever mActivity is at that
     * moment, which is still null if onCreate has not run yet.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mFloatViewService = ((FloatViewService.FloatViewBinder) service).getService();
            Utils.E("onServiceConnected");
            mFloatViewService.attachActivity(mActivity);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Utils.E("onServiceDisconnected");
            mFloatViewService = null;
        }
    };

    /**
     * 私有构造函数
     */
    private GMcenter(Context context) {
        super();
        Utils.E("GMcenter");
        // Keeps the application context statically and the caller's context separately; the
        // service binding starts before configInfo exists.
        mContext = context.getApplicationContext();
        mCurrentContext = context;
        ApplicationInfo ai;
        startService();
        try {
            ai = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            String channelName = getChannel(mContext);
            // With no channel entry in the APK, the channel defaults to "1" before
            // Utils.checkCoopId converts it.
            if (channelName.equals("")) {
                channelName = "1";
            }
            int coopId = Utils.checkCoopId(channelName);
            // Reads the app id and debug flag from manifest meta-data; a debug_type of 1 turns on
            // Utils.sDebug.
            int appId = Utils.checkInt(ai.metaData.get("52NIG_APPID"));
            int debugType = Utils.checkInt(ai.metaData.get("debug_type"));
            Utils.sDebug = debugType == 1;
            configInfo = new AccountInfo("", appId, coopId);

            // Requests the login key with this instance as callback, so the reply lands in
            // onSuccess or onError; their action 23 branches parse the config fields and fire the
            // init listener.
            String params = Utils.toEncode(Utils.getJsonInfo("getloginkey", mContext, "", "", configInfo));
            String encodedParams = URLEncoder.encode(params);
            SdkApi.getLoginKey(mContext, this, "", encodedParams);
            // 预加载x5内核
            try {
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                    @Override
                    public void onViewInitFinished(boolean arg0) {
                    }

                    @Override
                    public void onCoreInitFinished() {
                    }
                };
                QbSdk.initX5Environment(mContext, cb);
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private GMcenter() {
    }

    /**
     * Binds rather than starts the floating-view service through the application context, so the
     * service lives as long as the binding; skipped when a service is already connected.
     */
    private void startService() {
        Utils.E("startService");
        if (mFloatViewService == null) {
            try {
                Intent intent = new Intent(mContext, FloatViewService.class);
                mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                isconnectionservice = 1;
            } catch (Exception e) {
                Utils.E("startService " + e.toString());
            }
        }
    }

    /**
     * Returns the Activity last given to onCreate, or null before that.
     */
    public Activity getActivity() {
        Utils.E("getActivity");
        if (mActivity != null) {
            return mActivity;
        }
        return null;
    }

    /**
     * Returns the context given to the first getInstance call.
     */
    public Context getContext() {
        Utils.E("getContext");
        if (mCurrentContext != null) {
            return mCurrentContext;
        }
        return null;
    }

    /**
     * Returns the existing instance without creating one, so it yields null until getInstance has
     * run; the context argument is not read.
     */
    public static GMcenter getCenter(Context context) {
        Utils.E("getCenter");
        if (mCenter == null) {
            synchronized (GMcenter.class) {
                if (mCenter == null) {
                }
            }
        }
        return mCenter;
    }

    /**
     * 单例模式中获取唯一的实例
     */
    public static GMcenter getInstance(Context context) {
        // Creates the instance on the first call using double-checked locking; later calls ignore
        // their context, and every call sets isinit to 1.
        Utils.E("getInstance");
        if (mCenter == null) {
            synchronized (GMcenter.class) {
                if (mCenter == null) {
                    mCenter = new GMcenter(context);
                }
            }
        }
        isinit = 1;
        return mCenter;
    }


    /**
     * @param activity 主Activity
     */
    public void onCreate(Activity activity) {
        // A null activity keeps the previous one. The StartupChecker update runs once per
        // instance, shared with checkLogin through ischeck; an IOException is logged and still
        // marks the check as done.
        Utils.E("onCreate");
        if (activity != null) {
            mActivity = activity;
        }
        if (ischeck == 0 && mActivity != null) {
            StartupChecker checker = new StartupChecker(mActivity);
            try {
                checker.startUpdate(configInfo.getAppId(), configInfo.getCoopId());
            } catch (IOException e) {
                e.printStackTrace();
            }
            ischeck = 1;
        }
    }

    /**
     * 主Activity的onResume
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {

    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {

    }

    public void onDestroy(Activity activity) {
        Utils.E("onDestroy");
        // Removes the floating view from the given activity and clears isinit, but keeps the
        // service bound and the instance alive.
        if (mFloatViewService != null) {
            mFloatViewService.removeFloatView(activity);
        }
        isinit = 0;
    }

    public void onActivityResult(Activity activity, final int requestCode,
                                 final int resultCode, final Intent data) {
        Utils.E("onActivityResult");
        Utils.E("requestCode = " + requestCode + " ,resultCode = " + resultCode);
        // Only request code 1000 is handled: the loading dialog closes and the result goes to
        // thirdPartyLogin, which always ends by calling checkLogin.
        if (requestCode == 1000) {
            LoadingDialog.dismiss();
            thirdPartyLogin(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return;
    }

    public int checkPermission(String permission, int pid, int uid) {
        return 0;
    }

    public boolean isCheckPermission(String permission, int pid, int uid) {
        return false;
    }

    /**
     * open login page
     */
    public void login(Activity activity, LoginListener loginListener) {
        // Stores the listener before the closeLogin check, so even a blocked login replaces the
        // previous listener.
        Utils.E("login:" + configInfo.getCloseLogin());
        this.loginListener = loginListener;
        if (configInfo.getCloseLogin() == 1) {
            Utils.E("login CLOSE");
            ToastUtils.show(mActivity, ResourceHelper.getString(mActivity, "game_sdk_win_account_closelogin"));
            return;
        } else {
            Utils.E("login OPEN");
            // Loads the saved credentials and noTips setting and clears the current username;
            // LoginActivity starts from the activity argument, while the closed-login toast uses
            // mActivity.
            this.savedUserName = PreferenceStore.getUserName(mActivity);
            this.password = PreferenceStore.getPassword(mActivity);
            // 读取本地保存的此账号下次不提示设置
            setNoTips(PreferenceStore.getNoTips(mActivity));
            setUsername(null);
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public String getSdkVersion() {
        return "5.4";
    }

    /**
     * 默认参数的充值方法
     */
    public void pay(Context context) {
        // Uses a fixed test amount of 0.01 and a fixed product name; app id and coop id come from
        // configInfo, so getInstance must have run.
        Intent intent = new Intent();
        intent.putExtra("rmb", 0.01f);// 金额
        intent.putExtra("productname", "TestProduct"); // 商品名称
        intent.putExtra("appid", configInfo.getAppId());
        intent.putExtra("coopid", configInfo.getCoopId());
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * 指定参数的充值方法
     */
    public void pay(Context context, float amount, String productName) {
        // Same as the no-argument version but with caller-supplied amount and product; no
        // listener, time guard or closePay check applies on this path.
        Intent intent = new Intent();
        intent.putExtra("rmb", amount);// 金额
        intent.putExtra("productname", productName); // 商品名称
        intent.putExtra("appid", configInfo.getAppId());
        intent.putExtra("coopid", configInfo.getCoopId());
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param amount      金额
     * @param productName 游戏商品名称
     * @param payListener 支付回调接口
     */
    public void pay(Context context, float amount, String productName,
                    String extra1, String extra2, String extra3, String extra4,
                    PayListener payListener) {
        Utils.E("PAY: " + configInfo.getClosePay());
        Utils.E("configInfo: " + configInfo.toString());
        // Returns silently within 500 ms of the last checkLogin call, since only checkLogin
        // updates clickTime. For example, checkLogin at 10,000 ms followed by pay at 10,300 ms
        // does nothing.
        if ((System.currentTimeMillis() - clickTime) < 500) {
            return;
        }
        if (configInfo.getClosePay() == 1) {
            Utils.E("PAY CLOSE");
            ToastUtils.show(mActivity, ResourceHelper.getString(mActivity, "game_sdk_win_account_closepay"));
            return;

        } else {
            Utils.E("PAY OPEN");
            // The new listener replaces the static one before the dialog exists.
            payListeners = payListener;

            Utils.E("PAY NEW");
            // The dismiss handler reads payListeners when the dialog closes, so it reports to
            // whichever listener is current then, not necessarily the one passed here.
            PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    payListeners.payGoBack();
                }
            };
            // An open dialog is dismissed first; either way a fresh PayWebDialog is created, so no
            // settings carry over between payments.
            if(payWayDialog!=null&&payWayDialog.getDialog()!=null){
                payWayDialog.dismissDialog();
                payWayDialog = new PayWebDialog();
            }else{
                payWayDialog = new PayWebDialog();
            }
            payWayDialog.setParams("pay", 1, amount, productName, extra1, extra2, extra3, extra4, onDismissListener);
            // Shown through mActivity's fragment manager, so onCreate must have supplied an
            // Activity.
            payWayDialog.showDialog(mActivity.getFragmentManager());
        }
    }

    /**
     * 检查是否已经自动登陆.
     */
    public void checkLogin() {
        Utils.E("checkLogin");

        // Drops repeated calls within 500 ms; for example, calls at 2,000 and 2,400 ms run only
        // once. Each accepted call records its time.
        if ((System.currentTimeMillis() - clickTime) < 500) {
            return;
        } else {
            clickTime = System.currentTimeMillis();
        }
        // Same one-time update check as onCreate, for games that call checkLogin without passing
        // an Activity to onCreate first.
        if(ischeck == 0 && mActivity != null){
            StartupChecker checker = new StartupChecker(mActivity);
            try {
                checker.startUpdate(configInfo.getAppId(), configInfo.getCoopId());
            } catch (IOException e) {
                e.printStackTrace();
            }
            ischeck = 1;
        }
        // When the server has closed login, only a toast is shown and no request is sent.
        if (configInfo.getCloseLogin() == 1) {
            Utils.E("checkLogin CLOSE");
            ToastUtils.show(mActivity, ResourceHelper.getString(mActivity, "game_sdk_win_account_closelogin"));
            return;
        } else {
            Utils.E("checkLogin OPEN");
            String sessionid = PreferenceStore.getSessionId(mActivity);//用户session id
            setLoginType(PreferenceStore.getLoginType(mActivity));
            Utils.E("LoginType = " + PreferenceStore.getLoginType(mActivity));
            this.savedUserName = PreferenceStore.getUserName(mActivity);//用户名
            this.password = PreferenceStore.getPassword(mActivity);//密码
            setNoTips(PreferenceStore.getNoTips(mActivity));
            // An empty saved type falls back to "1", the plain account login; an unknown type
            // builds the same request as "1".
            if (StringUtils.isEmpty(loginType)) {//登录方式为空，则默认为普通登录方式
                setLoginType("1");
            }
            String params;
            // Builds the encoded request for the saved login type; type "4" also carries the saved
            // third-party id and name.
            if (loginType.equals("2")) {
                params = Utils.toEncode(Utils.getJsonInfo("sinalogin", mContext, savedUserName, password, configInfo));
                params = URLEncoder.encode(params);
            } else if (loginType.equals("3")) {
                params = Utils.toEncode(Utils.getJsonInfo("qqlogin", mContext, savedUserName, password, configInfo));
                params = URLEncoder.encode(params);
            } else if (loginType.equals("4")) {
                params = Utils.toEncode(Utils
                        .getJsonInfo("wxlogin", mContext, savedUserName, password, configInfo,
                                PreferenceStore.getThirdPartId(mContext),
                                PreferenceStore.getThirdPartName(mContext)));
                params = URLEncoder.encode(params);
            } else if (loginType.equals("1")) {
                params = Utils.toEncode(Utils.getJsonInfo("login", mContext, savedUserName, password, configInfo));
                params = URLEncoder.encode(params);
            } else {
                params = Utils.toEncode(Utils.getJsonInfo("login", mContext, savedUserName, password, configInfo));
                params = URLEncoder.encode(params);
            }

            // The login page opens when there is no saved session or auto-login is off in
            // preferences. The mCurrentContext cast needs the first getInstance context to be an
            // Activity when onCreate was never called.
            if (StringUtils.isEmpty(sessionid) || !PreferenceStore.isAutoLogin(mContext)) {
                // 弹出登录页面手动登录  session id 为空  或者上次注销后 执行这里
                if (mActivity != null) {
                    login(mActivity, loginListener);
                } else {
                    login((Activity) mCurrentContext, loginListener);
                }

            } else {// 自动登录
                // 登录请求未返回前不重复请求
                if (!isDoLogin) {
                    // Third-party accounts not yet logged in during this run go back through
                    // LoginActivity. Otherwise the saved credentials are sent, and isDoLogin
                    // blocks further requests until the action 3 branch of onSuccess or onError
                    // clears it.
                    if (("4".equals(PreferenceStore.getLoginType(mContext)) || "3".equals(PreferenceStore.getLoginType(mContext)) || "2".equals(PreferenceStore.getLoginType(mContext))) && isLogin == 0) {  //显第三方登陆
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));

                    } else {//自动登陆
                        SdkApi.sendParams(mContext, this, params);
                        isDoLogin = true;
                    }
                }
            }
        }
    }


    /**
     * 解析登录结果，保存session id和用户信息
     *
     * @param str 请求结果
     */
    private void handleLoginResult(String str) {
        // code starts at 567, so an unparseable reply, which leaves it unchanged, falls into the
        // failure branch; only code 1 counts as success.
        String sessionid = null;
        String username = null;
        int code = 567, uid = 0;

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(str);
            code = Utils.checkInt(jsonObj.get("code"));
            uid = Utils.checkInt(jsonObj.get("uid"));   // 获取uid
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.E("handleLoginResult object Error = " + e.getMessage());
        }

        if (code == 1) {
            // 如果code为1，则代表登录成功
            try {
                if (jsonObj == null)
                    jsonObj = new JSONObject(str);
                // The first missing field throws and stops the reads after it; the success path
                // still continues with whatever values were read, including null ones.
                sessionid = Utils.checkEmpty(jsonObj.get("sessionid"));
                username = Utils.checkEmpty(jsonObj.get("username"));
                // 更新配置信息
                configInfo.setIsCheck(Utils.checkInt(jsonObj.get("ischeck")));
                configInfo.setRealNameState(Utils.checkInt(jsonObj.get("isshiming")));

            } catch (JSONException e) {
                e.printStackTrace();
                Utils.E("sessionId Error = " + e.getMessage());
            }
            // Saves the session for later auto-login and records the current login type under the
            // key username plus "_logintype".
            PreferenceStore.saveSessionId(mActivity, sessionid);
            PreferenceStore.putStringEntry(mActivity,
                    username + "_logintype", PreferenceStore.getLoginType(mActivity));
            Utils.E(username + "_logintype");
            Utils.E("LoginType = " + PreferenceStore.getLoginType(mActivity));
            setUsername(username);
            setUid(uid);

            // what carries the server code, 1, and obj carries the stored username that the
            // handler uses in its report text.
            Message msg = new Message();
            msg.what = code;
            msg.obj = PreferenceStore.getUserName(mActivity);
            mHandle.sendMessage(msg);

        } else {// login fail
            Utils.E("LOGIN_ERROR");
            // The handler shows a failure toast, notifies the listener and clears the stored
            // session.
            Message msg = new Message();
            msg.what = Information.LOGIN_ERROR;
            mHandle.sendMessage(msg);
        }
    }

    /**
     * 获取sid的
     *
     * @return encode sessionid
     */
    public String getSid() {
        // URL-encodes the stored session id as UTF-8; the empty default is returned only if that
        // encoding fails.
        Utils.E("getSid");
        String sessionID = "";
        try {
            sessionID = URLEncoder.encode(PreferenceStore.getSessionId(mActivity), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Utils.E("getSid Error =" + e.getMessage());
        }
        return sessionID;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 获取登录接口
     */
    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * 注销接口
     */
    public void logout() {
        // Clears the session locally before sending the server logout, and resets both per-login
        // dialog flags. loginListener must be set: any exception, including one from a null
        // listener, goes to the failure call, which also needs the listener.
        Utils.E("logout");
        try {
            PreferenceStore.clearSessionId(mActivity);
            logoutServer(PreferenceStore.getUserName(mActivity));
            setIsLogin(0);
            setUsername(null);
            PreferenceStore.saveIdentityAuthOpen(mContext, false);
            PreferenceStore.saveSafeNoticeOpen(mContext, false);
            loginListener.logoutSuccessed(Information.LOGOUT_SUSECCED);
            hideFloatingView(mActivity);
        } catch (Exception e) {
            loginListener.logoutSuccessed(Information.LOGOUT_FAILED);
        }
    }

    private void clearSessionId() {
        PreferenceStore.clearSessionId(mActivity);
    }

    /**
     * 获取注销接口
     */
    public LogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * 是否已登录
     *
     * @return 1表示已登录，0表示未登录
     */
    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * 获取用户名
     *
     * @return 用户名（平台用户名）
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * 注销服务端
     */
    public void logoutServer(String userName) {
        // Sends the logout request for the given username with this instance as callback.
        SdkApi.logout(mContext, this, userName);
    }


    public void getbarUrl() {// 获取论坛
        // Requests the community links for the app id; the action 5 branch of onSuccess stores
        // bbsUrl, moreappUrl and paylogUrl from a reply with code 1.
        SdkApi.getBarUrl(mContext, this, configInfo.getAppId() + "");
    }

    /**
     * 提交角色信息
     */
    public void submitRoleInfo(String serverId, String serverName, String roleId,
                               String roleLevel, String roleName, String roleCreateTime) {
        // Replaces roleInfo on every call and sends it with the URL-encoded session from getSid,
        // so a session must already be stored.
        Utils.E("submitRoleInfo");
        roleInfo = new ClientInfo();
        roleInfo.setAppId(configInfo.getAppId());//APPID
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleCreateTime(roleCreateTime);
        SdkApi.submitRoleInfo(mContext, this, roleInfo, getSid());
    }

    public String getMoreappUrl() {
        return moreappUrl;
    }

    public void setMoreappUrl(String moreappUrl) {
        this.moreappUrl = moreappUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getPaylogUrl() {
        return paylogUrl;
    }

    public void setPaylogUrl(String paylogUrl) {
        this.paylogUrl = paylogUrl;
    }

    /**
     * @return 基础参数
     */
    public static AccountInfo getConfigInfo() {
        // Static, so it is readable without an instance, but it returns null before the first
        // getInstance.
        return configInfo;
    }

    /**
     * 获取支付接口
     *
     * @return 支付接口
     */
    public static PayListener getPayListener() {
        return payListeners;
    }

    /**
     * 设置支付接口
     */
    public void setPayListeners(PayListener payListener) {
        GMcenter.payListeners = payListener;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * 获取渠道号
     *
     * @param context context
     * @return 渠道号
     */
    public static String getChannel(Context context) {
        // Scans the installed APK as a zip file for a marker entry and returns the name part after
        // the first underscore; an IOException only logs and yields "".
        String resultData = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry whose name contains yyjiachannel wins, and the scan stops there.
                if (entryName.indexOf("yyjiachannel") != -1) {
                    resultData = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps everything after the first underscore: entry "META-INF/yyjiachannel_12" gives
        // "12", "META-INF/yyjiachannel_12_x" gives "12_x", and a name with no underscore, or no
        // matching entry at all, gives "".
        String[] channelData = resultData.split("_");
        if (channelData != null && channelData.length >= 2) {
            resultData = resultData.substring(channelData[0].length() + 1);
        } else {
            resultData = "";
        }
        return resultData;
    }

    /**
     * 设置初始化回调
     */
    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public InitListener getInitListener() {
        return this.initListener;
    }

    public void setExitGameListener(ExitGameListener exitGameListener) {
        this.exitGameListener = exitGameListener;
    }

    public ExitGameListener getExitGameListener() {
        return this.exitGameListener;
    }

    /**
     * 此账号下次不提示
     */
    public String getNoTips() {
        return noTips;
    }

    /**
     * 设置此账号下次不提示
     */
    public void setNoTips(String noTips) {
        this.noTips = noTips;
    }

    @Override
    public void onSuccess(int action, Object response) {
        // Dispatches on the request's action number; only actions 3, 5 and 23 are handled, and
        // other replies are ignored.
        switch (action) {
            case 3:
                // Cleared first, so a new automatic login can be sent even if the parsing below
                // fails.
                isDoLogin = false;
                if (response != null && response.toString().length() > 0) {
                    try {
                        // A reply equal to the localized network-error text becomes message -2;
                        // any other reply is decoded with Utils.jsonDecoder before
                        // handleLoginResult parses it.
                        if (response.toString().equals(ResourceHelper.getString(mActivity, "game_sdk_win_net_error"))) {
                            Message msg = new Message();
                            msg.what = -2;
                            mHandle.sendMessage(msg);
                        } else {
                            handleLoginResult(Utils.jsonDecoder(response.toString()));
                        }
                    } catch (Exception e) {
                        // Errors reaching this catch are only logged, so the login listener gets
                        // no callback in that case.
                        e.printStackTrace();
                        Utils.E("Login Result Failure = " + e.getMessage());
                    }
                }
                break;

            case 5:
                if (response != null && response.toString().length() > 0) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(response.toString());
                        int code = Utils.checkInt(jsonObj.get("code"));
                        // Links change only when code is 1; other codes keep the previous values.
                        if (code == 1) {
                            setBbsUrl(Utils.checkEmpty(jsonObj.get("bbsUrl")));
                            setMoreappUrl(Utils.checkEmpty(jsonObj.get("moreappUrl")));
                            setPaylogUrl(Utils.checkEmpty(jsonObj.get("paylogUrl")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 23:
                if (response != null && response.toString().length() > 0) {
                    JSONObject json_o;

                    try {
                        // Copies each server switch into configInfo in order; a missing key throws
                        // into the catch block, leaving the fields set before it already changed.
                        json_o = new JSONObject(response.toString());

                        configInfo.setBbsSwitch(Utils.checkInt(json_o.get("bbs"))); // 是否显示论坛
                        configInfo.setCustomerService(Utils.checkEmpty(json_o.get("kefu")));
                        configInfo.setTouristLoginSwitch(Utils.checkInt(json_o.get("oneregister"))); // 是否开启一键注册
                        configInfo.setPhoneRegisterSwitch(Utils.checkInt(json_o.get("phoneregister"))); // 是否开启手机注册
                        configInfo.setManageSwitch(Utils.checkInt(json_o.get("manage")));
                        configInfo.setMoreAppSwitch(Utils.checkInt(json_o.get("moreapp"))); // 是否显示更多游戏
                        configInfo.setPackSwitch(Utils.checkInt(json_o.get("pack")));
                        configInfo.setPayLogSwitch(Utils.checkInt(json_o.get("paylog")));//是否显示充值记录
                        configInfo.setQqAppId(Utils.checkEmpty(json_o.get("qq_appid")));//	qq的APPID
                        configInfo.setQqAppKey(Utils.checkEmpty(json_o.get("qq_appsecret")));//qq的APPSECRET
                        configInfo.setSinaAppKey(Utils.checkEmpty(json_o.get("sina_appid")));//新浪微博的APPID
                        configInfo.setSinaAppSecret(Utils.checkEmpty(json_o.get("sina_appsecret")));//新浪微博的APPSECRET
                        configInfo.setThirdLoginSwitch(Utils.checkInt(json_o.get("thirdstatus")));//是否开启第三方登陆
                        configInfo.setQqLoginSwitch(Utils.checkInt(json_o.get("qqlogin")));//是否开启qq登陆
                        configInfo.setSinaLoginSwitch(Utils.checkInt(json_o.get("weibologin")));//是否开启新浪登陆
                        configInfo.setWechatLoginSwitch(Utils.checkInt(json_o.get("weixinlogin")));//是否开启微信登陆
                        configInfo.setCloseLogin(Utils.checkInt(json_o.get("closelogin")));//是否关闭登录
                        configInfo.setClosePay(Utils.checkInt(json_o.get("closepay")));//是否关闭支付
                        configInfo.setCloseRegister(Utils.checkInt(json_o.get("closereg")));//是否关闭注册
                        configInfo.setRealNameState(Utils.checkInt(json_o.get("isshiming")));//是否已实名
                        configInfo.setAuthMode(Utils.checkInt(json_o.get("isopenshiming")));//是否开启实名认证
                        configInfo.setNoticeStatus(Utils.checkInt(json_o.get("gonggaostatus")));//公告状态
                        configInfo.setNoticeUrl(Utils.checkEmpty(json_o.get("gonggaourl")));//	公告URL
                        configInfo.setBindState(Utils.checkInt(json_o.get("isbandingphone")));//是否绑定手机

                        //是否显示客服中心
                        configInfo.setShowCustomerServiceCenter(json_o.getBoolean("isShowCustomerServiceCenter"));

                        Message msg = new Message();
                        msg.what = Information.INITSUCCESSED;
                        mHandle.sendMessage(msg);
                    } catch (Exception e) {
                        Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  " + e.toString());
                        e.printStackTrace();
                        // On failure, tourist login, phone registration, management and pay log
                        // are switched on, then CODE_SERVER_RETURN_DATA_ERROR goes to the init
                        // listener.
                        configInfo.setTouristLoginSwitch(1);
                        configInfo.setPhoneRegisterSwitch(1);
                        configInfo.setManageSwitch(1);
                        configInfo.setPayLogSwitch(1);
                        Message message = mHandle.obtainMessage();
                        message.obj = ResourceHelper.getString(mContext, "game_sdk_server_return_data_error");
                        message.arg1 = Information.CODE_SERVER_RETURN_DATA_ERROR;// 错误码
                        message.what = Information.INITFAILURE;
                        mHandle.sendMessage(message);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onError(int action, int statusCode) {
        Utils.E("onError  " + action + "  " + statusCode);
        switch (action) {
            case 3:
                // A failed login request only releases the isDoLogin guard; no listener call or
                // toast follows.
                isDoLogin = false;
                break;
            case 23:
                // Uses the same fallback switches as a malformed config reply, but reports
                // CODE_NET_TIME_OUT; statusCode is only logged.
                configInfo.setTouristLoginSwitch(1);
                configInfo.setPhoneRegisterSwitch(1);
                configInfo.setManageSwitch(1);
                configInfo.setPayLogSwitch(1);
                Message message = mHandle.obtainMessage();
                message.what = Information.INITFAILURE;
                message.arg1 = Information.CODE_NET_TIME_OUT;// 错误码
                message.obj = ResourceHelper.getString(mContext, "game_sdk_net_time_out");// 错误信息
                mHandle.sendMessage(message);
                break;
            default:
                break;
        }
    }

    public void showSplash() {
        // Builds a full-screen image from the belnedor_splash drawable; the dialog is created on
        // the first call only and shown again on later calls.
        splashView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        splashView.setLayoutParams(layoutParams);
        splashView.setBackgroundResource(ResourceHelper.getIdByName(mContext, "drawable", "belnedor_splash"));
        splashView.setVisibility(View.VISIBLE);
        linear = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        linear.setLayoutParams(layoutParams2);
        linear.addView(splashView);
        if (dialog == null) {
            dialog = new Dialog(mContext, ResourceHelper.getIdByName(mContext, "style", "game_sdk_plugin_splash"));
            dialog.setContentView(linear);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setGravity(Gravity.TOP);
            // Uses TYPE_TOAST from KitKat on and TYPE_PHONE before it: a window type not tied to
            // an Activity token, which a dialog built on the application context needs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
        if (dialog.getWindow() != null) {
            dialog.show();
        }
    }

    public void closeSplash() {
        // Dismisses the splash after 1000 ms on a new Timer thread; if showSplash never ran,
        // dialog is null and nothing happens.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000);
    }

    /**
     * 启动悬浮窗
     */
    public void showFloatingView(Activity activity) {
        Utils.E("showFloatingView");
        // Shows the view only when bindService was issued, the service has connected and a login
        // has set isLogin to 1; otherwise it does nothing.
        if (isconnectionservice == 1 && mFloatViewService != null && isLogin == 1) {
            mFloatViewService.showFloatView(activity);
        }
    }

    public void hideFloatingView(Activity activity) {
        // Hides the view without unbinding, so showFloatingView can bring it back.
        if (mFloatViewService != null) {
            mFloatViewService.hideFloatView(activity);
        }
    }

    public static void SystemExit() {
        // Clears isinit, then ends the process with status 0; the catch covers exceptions
        // System.exit itself can throw, such as a SecurityException.
        Utils.E("SystemExit");
        try {
            isinit = 0;
            System.exit(0);

        } catch (Exception e) {

        }
    }

    /**
     * 显示退出对话框
     */
    public void exitDialog(Activity activity) {
        ExitDialog dialog = new ExitDialog();
        dialog.showDialog(activity);
    }

    public void exitGame(Activity activity) {
        Utils.E("exitGame");
        // Both branches unbind the connection and clear the service reference. Calling this again
        // when the connection is no longer bound makes unbindService throw, which is only logged,
        // and skips the isinit reset.
        try {
            if (mFloatViewService != null) {
                Utils.E("exitGame222");
                mFloatViewService.removeFloatView(activity);
                mFloatViewService.stopSelf();
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isconnectionservice = 0;
            } else {
                Utils.E("exitGame3333");
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isconnectionservice = 0;
            }
            isinit = 0;
        } catch (Exception e) {
            Utils.E("exitGame:" + e.toString());
        }
    }

    /**
     * On RESULT_OK with action onComplete and a non-empty uid, it stores a type "4" account, marks
     * isLogin as 1, and later checkLogin sends the wxlogin request. The saved username and
     * logintype key use "wx_" plus the first 12 uid characters, while the in-memory username keeps
     * the full uid. The uid must have at least 12 characters, or substring throws.
     */
    private void thirdPartyLogin(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results skip storage but still reach checkLogin, which auto-logs in
        // with an earlier session or opens the login page without one.
        if (resultCode == Activity.RESULT_OK) {
            String action = data.getStringExtra("action");
            String uid = data.getStringExtra("uid");
            // 微信授权成功，返回uid字符串
            if ("onComplete".equals(action) && !StringUtils.isEmpty(uid)) {
                if (action.equals("onComplete")) {
                    setLoginType("4");
                    setUsername("wx_" + uid);
                    // 取编码结果前12位作为密码保存
                    PreferenceStore.savePassword(mActivity, CryptoUtil.encode(uid.getBytes()).substring(0, 12));
                    PreferenceStore.saveSessionId(mActivity, CryptoUtil.encode(uid.getBytes()));
                    PreferenceStore.saveUserName(mActivity, "wx_" + uid.substring(0, 12));
                    PreferenceStore.saveLoginType(mActivity, "4");
                    PreferenceStore.putStringEntry(mActivity, "wx_" + uid.substring(0, 12) + "_logintype", "4");
                    PreferenceStore.saveThirdPartId(mActivity, uid);
                    setIsLogin(1);
                    Utils.E("thirdPartyLogin onComplete");
                }
            }
        }
        //页面回跳进行二次登陆
        checkLogin();
        Utils.E("thirdPartyLogin End");
    }
}
