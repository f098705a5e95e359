/*
 * Shows server-hosted pages (more apps, payment log, gift pack, account management, forum,
 * customer service) or the QQ and Sina OAuth authorization pages in a full-screen dialog built
 * around a WebView, choosing the page from the type passed to open(). The WebViewClient inspects
 * every URL by substring and turns matches into handler messages, external-app intents, a dialer,
 * APK downloads or OAuth token requests. OAuth codes start an asynchronous chain through SdkApi
 * whose answers return to onSuccess/onError by request id. For QQ, 31 parses the token and
 * requests the openid, 32 parses the openid and requests user info, and 35 posts the login. For
 * Sina, 17 parses token and uid and requests user info, and 36 posts the login. Posted messages
 * are handled on the handler, which stores login state through GMcenter and PreferenceStore,
 * reports payments and dismisses the dialog. open() must run before the dialog is shown, because
 * onActivityCreated reads pageType.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.Information;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.ApkDownloader;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialogFragment extends DialogFragment implements ApiTask.HttpCallback {

    /**
     * Message codes passed to postResult and the handler. Only qqLoginCode, sinaLoginCode,
     * logoutCode, dismissCode, orderSuccessCode, orderCallbackCode and errorCode have a case in
     * handleMessage, so a message posted with any other code falls through the switch and does
     * nothing there.
     */
    final int pribetraWxOrderCode = 1001;
    final int wxPayCode = 1002;
    final int sinaLoginCode = 2001;
    final int qqLoginCode = 2002;
    final int pribetraZfbPayCode = 3001;
    final int orderSuccessCode = 4001;
    final int orderCallbackCode = 4002;
    final int alipayCode = 5001;
    final int alipayResultCode = 5002;
    final int tel18PayCode = 5003;
    final int zalteDexCode = 6001;
    final int zaltedexUrlCode = 6002;
    final int dismissCode = 7001;
    final int orderPaidCode = 8001;
    final int quickPayCancelCode = 8002;
    final int logoutCode = 9001;
    /**
     * Set from getActivity() in onCreateView, so it is null until the view has been created.
     */
    private Context context;
    /**
     * Set only in onActivityCreated; the handler's logout case and the close button depend on it
     * being set by then.
     */
    private GMcenter gmCenter;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set by open() before the fragment is shown; buildUrl calls pageType.equals, so a null value
     * throws when the WebView is configured.
     */
    private String pageType;// 页面类型 moreapp payorder pack manage bbs sinalogin qqlogin customerService

    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Holds the token from the latest QQ (request 31) or Sina (request 17) response; it is passed
     * to the user-info calls and sent as the second value of the login message, which is saved as
     * both password and session id.
     */
    private String accessToken;

    private boolean visible = true;

    /**
     * Each flag is set when its request goes out and cleared in onSuccess/onError for that request
     * id, so a code seen again by onLoadResource or another URL override does not send a second
     * request while one is pending.
     */
    private boolean qqTokenRequested, openIdRequested, sinaTokenRequested;
    /**
     * Cleared on the first history update so the WebView history is wiped once; the first page
     * recorded becomes the bottom of the back stack, and goBack then dismisses instead of stepping
     * back past it.
     */
    private boolean clearHistoryPending = true;

    /**
     * Loaded as the page body by onReceivedError.
     */
    private final String notFoundPage = "Page not found !";
    /**
     * Read from preferences in buildUrl and also used there to mask the id in the logged URL.
     */
    private String sessionId;

    private String payOrderId;


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. msg.obj is the two-item list built by postResult, read as index 0
     * and 1.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ArrayList<String> data = null;
            switch (msg.what) {
                // Index 0 is the QQ openid and index 1 the access token, as posted from onSuccess
                // case 35.
                case qqLoginCode:// qq
                    data = (ArrayList<String>) msg.obj;
                    onQqLoginResult(data.get(0), data.get(1));
                    break;
                case dismissCode:
                    dismissDialog();
                    break;
                // Index 0 is the Sina uid and index 1 the access token, as posted from onSuccess
                // case 36.
                case sinaLoginCode:// sina
                    data = (ArrayList<String>) msg.obj;
                    onSinaLoginResult(data.get(0), data.get(1));
                    break;
                // Posted when a loaded URL contains op=logout; the SDK logs out and the dialog
                // closes.
                case logoutCode:
                    gmCenter.logout();
                    dismissDialog();
                    break;
                // Sent by onSuccess/onError on any failure in the OAuth chain; closes the dialog
                // and shows the login-failure toast.
                case errorCode:
                    dismissDialog();
                    ToastUtils.show(context, ResourceHelper.getString(context, "game_sdk_win_account_loginfail"));
                    break;
                // Both codes report through the pay listener: orderSuccessCode reports
                // PAY_SUSECCED and orderCallbackCode reports PAY_FAILED, each with index 0 as the
                // order id. The callback path posts null there, so a failed report carries a null
                // id.
                case orderSuccessCode:// 支付结果
                case orderCallbackCode:
                    data = (ArrayList<String>) msg.obj;
                    if (GMcenter.getPayListener() != null) {
                        GMcenter.getPayListener().paySuccessed(msg.what == orderSuccessCode ? Information.PAY_SUSECCED : Information.PAY_FAILED, data.get(0));
                    }
                    dismissDialog();
                    break;

            }
        }
    };

    /**
     * Inflates the layout by resource name through ResourceHelper, so layout and view ids are
     * resolved at run time rather than through R.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(ResourceHelper.getLayoutId(context,
                "game_sdk_dialog_webview"), null);
        bindViews(view);
        // The no-title feature has to be requested before the dialog's content view is installed;
        // DialogFragment installs the returned view only after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Runs after onCreateView, so context and the bound views exist; GMcenter is fetched, the
     * title is set, and then the page is loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        gmCenter = GMcenter.getInstance(context);

        setTitle(pageType);

        configureWebView();
    }

    /**
     * The key listener is attached here because the dialog exists by onStart.
     */
    @Override
    public void onStart() {

        super.onStart();
        // 处理返回事件
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Reacts on key release only, so one back press finishes a LoginActivity host
                // once. Returning false leaves the dialog's default back handling in place, so the
                // dialog is still cancelled.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (getActivity() instanceof LoginActivity) {
                        getActivity().finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Makes the dialog window fill the screen with a transparent background and zero dim, so only
     * the page layout is visible; done here because the dialog window exists by onResume.
     */
    @Override
    public void onResume() {

        super.onResume();
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        getDialog().getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 一定要设置Flag_dim_behind，要不然dim不生效
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Replaces the current page when the fragment is destroyed; webView is bound in
        // onCreateView.
        webView.loadUrl("");
    }

    /**
     * Looks up the header, back button, title, close button, WebView and progress bar by name and
     * wires the two buttons.
     */
    private void bindViews(View view) {

        RelativeLayout topView = (RelativeLayout) view.findViewById(ResourceHelper.getViewId(context, "rl_top"));
        FrameLayout backView = (FrameLayout) view.findViewById(ResourceHelper.getViewId(context, "fl_back"));
        titleView = (TextView) view.findViewById(ResourceHelper.getViewId(context, "tv_title"));
        ImageView dismissView = (ImageView) view.findViewById(ResourceHelper.getViewId(context, "iv_dismiss"));
        webView = (WebView) view.findViewById(ResourceHelper.getViewId(context, "web_view"));
        progressBar = (ProgressBar) view.findViewById(ResourceHelper.getViewId(context, "progress_bar"));
        topView.setBackgroundColor(Color.parseColor("#0086ff"));
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        dismissView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the OAuth pages, closing also finishes the host activity and re-runs
                // checkLogin before the dialog is dismissed; on other pages it only dismisses.
                if (pageType.equals("qqlogin") || pageType.equals("sinalogin")) {
                    getActivity().finish();
                    gmCenter.checkLogin();
                }
                dismissDialog();
            }
        });
    }

    /**
     * Enables JavaScript, popups, DOM storage and file access, fits wide pages to the screen
     * without zoom buttons, loads the start URL and installs the clients that drive all URL
     * handling.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configureWebView() {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        settings.setSupportZoom(true);
        // buildUrl chooses the start page from pageType.
        webView.loadUrl(buildUrl());
        // The progress callback is empty; the progress bar is driven by onPageStarted and
        // onPageFinished.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Computes every substring index up front and then runs two stages. Payment and logout
            // markers post handler messages whatever happens next, and a URL can post more than
            // one. Then exactly one branch runs: the QQ schemes, the alipays scheme, the weixin
            // pay scheme, or everything else. Returning true means the URL was handled here and
            // the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.E("FloatView WebView = " + url);
                int downloadIndex = url.indexOf(".apk");
                int authorizationIndex = url.indexOf("code=");
                int stateIndex = url.indexOf("state=");
                int alipayCallbackIndex = url.indexOf("zfb_callback-cporderid");
                int alipayLoginIndex = url.indexOf("wapcashier_pure_login");
                int alipayResultIndex = url.indexOf("result=success");
                int alipayCloseIndex = url.indexOf("op=close");
                int exitLoginIndex = url.indexOf("op=logout");
                int outTradeNoIndex = url.indexOf("out_trade_no");
                // Compared with 0 below, so it only matters when the URL starts with the API
                // prefix.
                int callbackUrlIndex = url.indexOf("http://api.gamehub.example/sdkapi.php?sdkversion=5.4&");
                int alipayIndex = url.indexOf("_alipay");
                int alipayOrderIndex = url.indexOf("quickpay_alipay");
                int zaltedexIndex = url.indexOf("quickpay_zaltedex");
                int pribetraWxIndex = url.indexOf("quickpay_heepaywx");
                int pribetraZfbIndex = url.indexOf("quickpay_heepayzfb");
                int pay18Index = url.indexOf("http://quickpay_18zfwx:");
                int qqIndex = url.indexOf("mqqopensdkapi");
                int qq2Index = url.indexOf("mqqwpa://im/chat?chat_type=wpa");
                // Works as a flag only: 1 when the URL starts with tel:, otherwise -1.
                int telIndex = -1;
                if (url.startsWith("tel:")) {
                    telIndex = 1;
                }
                int wxhIndex = url.indexOf("https://wx.tenpay.com/");
                int wxIndex = url.indexOf("weixin://wap/pay");
                int alipaysIndex = url.indexOf("alipays://platformapi");
                int quickpayIndex = url.indexOf("quickpay_");

                // 调用客户端的相应方法
                if (pribetraWxIndex != -1) { // 微信支付后回调
                    postResult(pribetraWxOrderCode, url, null);
                }
                if (pribetraZfbIndex != -1) { // 汇付宝支付宝支付后回调
                    postResult(pribetraZfbPayCode, url, null);
                }

                if (zaltedexIndex != -1) { // 盛付通支付后回调
                    postResult(zalteDexCode, url, null);
                }
                if (alipayOrderIndex != -1) { // 支付宝支付后回调
                    postResult(alipayCode, url, null);
                }
                // op=logout anywhere in the URL triggers logoutCode.
                if (exitLoginIndex != -1) {
                    postResult(logoutCode, url, null);
                }
                if (pay18Index != -1) { // 18支付
                    postResult(tel18PayCode, url, null);
                }

                boolean result = false;
                // Hands the URL to any app that accepts it as data. If no app can take it, the
                // exception is swallowed, result stays false, and the WebView tries to load the
                // URL itself.
                if (qqIndex != -1 || qq2Index != -1) { // QQ登录或者在线客服请求
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        context.startActivity(intent);
                        result = true;
                    } catch (Exception e) {
                    }
                } else if (alipaysIndex != -1) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    result = true;
                    try {
                        context.startActivity(intent);
                        result = true;
                    } catch (Exception e) {
                        ToastUtils.showLong(context, ResourceHelper.getString(context, "game_sdk_win_pay_weixin_alipay_low_version"));
                    }
                } else if (wxIndex != -1) { // 微信H5手机支付
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    result = true;
                    try {
                        context.startActivity(intent);
                        result = true;
                        hideDialog();
                    } catch (Exception e) {
                        ToastUtils.showLong(context, ResourceHelper.getString(context, "game_sdk_win_pay_weixin_alipay_low_version"));
                    }
                } else {

                    // Matches only when the marker sits past index 0. On result=success it reports
                    // payOrderId as a successful order and dismisses, on result=fail it only
                    // dismisses, and in every case the dialog is hidden; processing then continues
                    // below.
                    if (url.indexOf("ac=chkwxh5order") > 0) {
                        if (url.indexOf("result=success") > 0) {
                            postResult(orderSuccessCode, payOrderId, null);
                            WebDialogFragment.this.dismissDialog();
                        } else if (url.indexOf("result=fail") > 0) {
                            WebDialogFragment.this.dismissDialog();
                        }
                        hideDialog();
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    if (telIndex != -1) { // 打客服电话的请求
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        result = true;
                    } else {
                        // 支付宝回调处理
                        if (alipayCallbackIndex != -1 && alipayOrderIndex == -1 && zaltedexIndex == -1
                                && alipayLoginIndex == -1) {
                            if (alipayResultIndex != -1) {
                                // The order id sits between the marker and &out_trade_no=. For
                                // example
                                // ...zfb_callback-cporderid-A123&out_trade_no=9&result=success
                                // gives A123; without &out_trade_no= it is the rest of the URL.
                                String orderid = url
                                        .split("zfb_callback-cporderid-")[1]
                                        .split("&out_trade_no=")[0];
                                postResult(orderSuccessCode, orderid, null);
                            } else if (callbackUrlIndex == 0) {
                                postResult(orderCallbackCode, null, null);
                            }
                        }

                        // The shared ApkDownloader gets a new listener on each download, so only
                        // the latest download's completion dismisses this dialog.
                        if (downloadIndex != -1) {
                            ApkDownloader downloader = ApkDownloader
                                    .getInstance(context);
                            downloader.setListener(new ApkDownloader.DownloadListener() {

                                @Override
                                public void onFinished() {
                                    dismissDialog();
                                }

                                @Override
                                public void onProgress(int i) {
                                }

                            });
                            long id = downloader.download(context, url);
                            // download returns -1 when the download could not be started.
                            if (id == -1) {
                                ToastUtils.show(context, ResourceHelper.getString(context, "game_sdk_win_tool_down_error"));
                            } else {
                                // The file name is the text between the last slash and .apk, with
                                // .apk added again; for example a URL ending in /dl/game.apk gives
                                // game.apk.
                                String apkName = url;
                                int slashIndex = url.lastIndexOf("/");
                                apkName = apkName.substring(slashIndex + 1,
                                        url.indexOf(".apk"));
                                apkName = apkName + ".apk";
                                ToastUtils.show(context, ResourceHelper.getString(context, "game_sdk_win_tool_down_ing") + " " + apkName);
                            }
                        } else if (authorizationIndex == -1) {
                            // 支付页面的请求由本页面拦截
                            if (!(alipayOrderIndex == -1 && zaltedexIndex == -1 && pribetraWxIndex == -1
                                    && pribetraZfbIndex == -1 && pay18Index == -1)) {
                                return true;
                            } else if (quickpayIndex != -1) {
                                return true;
                            }
                        } else if (stateIndex != -1) {
                            String code = url.substring(authorizationIndex + 5, stateIndex);
                            if (!qqTokenRequested) {
                                try {
                                    // Sends the encoded app id, the app key, the grant type, the
                                    // encoded redirect URI and the code; the answer arrives in
                                    // onSuccess or onError because this fragment is passed as the
                                    // callback.
                                    SdkApi.getAccessToken(context,
                                            WebDialogFragment.this,
                                            URLEncoder
                                                    .encode(GMcenter.getConfigInfo().getQqAppId(),
                                                            "UTF-8"),
                                            GMcenter.getConfigInfo().getQqAppKey(),
                                            URLEncoder.encode("authorization_code",
                                                    "UTF-8"),
                                            URLEncoder.encode(
                                                    "http://api.gamehub.example/sdkapi.php",
                                                    "UTF-8"), code);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Set after sending, so the same redirect caught again by
                                // onLoadResource does not request a second token.
                                qqTokenRequested = true;
                            }
                        } else {
                            if (!sinaTokenRequested) {
                                String code = url.substring(authorizationIndex + 5);
                                try {
                                    SdkApi.getTokenByCode(context,
                                            WebDialogFragment.this,
                                            URLEncoder.encode(GMcenter.getConfigInfo().getSinaAppKey(),
                                                    "UTF-8"),
                                            URLEncoder.encode(GMcenter.getConfigInfo().getSinaAppSecret(),
                                                    "UTF-8"),
                                            URLEncoder.encode("authorization_code",
                                                    "UTF-8"),
                                            "http://api.gamehub.example/sdkapi.php?sdkversion=5.4&",
                                            URLEncoder.encode(code, "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sinaTokenRequested = true;
                            }
                        }
                        // For the remaining URLs the result comes from the default client
                        // behaviour, which lets the WebView load the URL.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return result;
            }

            // Any load error shows a network toast and replaces the page with the plain not-found
            // text.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                ToastUtils.show(context, ResourceHelper.getString(context, "game_sdk_win_tool_networkerr"));
                view.loadData(notFoundPage, "text/html", "UTF-8");
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Also watches sub-resource requests for a QQ code, so a code that appears in a
            // resource URL rather than a navigation still starts the token request. It is guarded
            // by the same flag as the navigation path.
            @Override
            public void onLoadResource(WebView view, String url) {

                int authorizationIndex = url.indexOf("code=");
                int stateIndex = url.indexOf("state=");
                if (authorizationIndex != -1) {
                    if (stateIndex != -1) {
                        // 截取code
                        String code = url.substring(authorizationIndex + 5, stateIndex);
                        if (!qqTokenRequested) {
                            try {
                                SdkApi.getAccessToken(context,
                                        WebDialogFragment.this, URLEncoder.encode(
                                                GMcenter.getConfigInfo().getQqAppId(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQqAppKey(), URLEncoder
                                                .encode("authorization_code", "UTF-8"),
                                        URLEncoder.encode(
                                                "http://api.gamehub.example/sdkapi.php",
                                                "UTF-8"), code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            qqTokenRequested = true;
                        }
                    } else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }

            // Shows the progress bar for each page load; onPageFinished hides it again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                url.endsWith(".apk");

                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.E("onPageFinished:" + url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // Clears history once, on the first history entry after the dialog opens.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean f) {
                Utils.E("doUpdateVisitedHistory:" + url);
                super.doUpdateVisitedHistory(view, url, f);
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }
            }
        });
    }

    /**
     * Must be called before showIn, because onActivityCreated reads pageType for the title and the
     * start URL.
     */
    public void open(String pageType, PopupWindow.OnDismissListener dismissListener) {

        // 打开的网页类型
        this.pageType = pageType;
        this.dismissListener = dismissListener;
    }



    /**
     * 调用客户端的方法
     *
     * @param which
     */
    protected void postResult(int which, String data1, String data2) {

        Message msg = handler.obtainMessage();
        msg.what = which;
        List<String> data = new ArrayList<String>();
        data.add(data1);
        data.add(data2);
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Reads the session id from the private preferences file abc under sessionid, which is null
     * when absent, and appends it as text. For pack, the result is the base URL followed by
     * &ac=pack&sessionid=S&appid=A&coopid=C; because the base already ends with &, the URL
     * contains &&. An unknown page type leaves the base URL unchanged.
     */
    private String buildUrl() {

        String baseUrl = "http://api.gamehub.example/sdkapi.php?sdkversion=5.4&";
        String url = baseUrl;

        SharedPreferences setting = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
        sessionId = setting.getString("sessionid", null);
        if (pageType.equals("moreapp")) { // 获取更多应用的Url
            url = url + "&ac=moreapp";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("payorder")) {// 获取订单记录的URL[暂时]
            url = url + "&ac=paylog";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("pack")) {// 礼包
            url = url + "&ac=pack";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("manage")) {// 个人管理
            url = url + "&ac=manage";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("bbs")) {// 论坛
            url = url + "&ac=bbs";
            url += "&sessionid=" + sessionId;
            url += "&appid=" + GMcenter.getConfigInfo().getAppId();
            url += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
        } else if (pageType.equals("sinalogin")) {// 新浪授权页面
            // Sina's redirect_uri is the base URL appended without encoding, while QQ's redirect
            // is URL-encoded and its state is the current time in milliseconds; the state= marker
            // is what sends QQ redirects down the QQ branch in the URL checks.
            url = "https://api.weibo.com/oauth2/authorize?client_id="
                    + GMcenter.getConfigInfo().getSinaAppKey()
                    + "&response_type=code&redirect_uri="
                    + baseUrl;
        } else if (pageType.equals("qqlogin")) {// QQ授权页面
            url = "https://graph.qq.com/oauth2.0/authorize?client_id="
                    + GMcenter.getConfigInfo().getQqAppId()
                    + "&response_type=code&redirect_uri="
                    + URLEncoder.encode("http://api.gamehub.example/sdkapi.php")
                    + "&state=" + System.currentTimeMillis();
        } else if (pageType.equals("customerService")) { // 在线客服
            url = url + "&ac=contact&source=sdk";
            url += "&sessionid=" + sessionId;
            url += ("&appid=" + GMcenter.getConfigInfo().getAppId());
            url += ("&coopid=" + GMcenter.getConfigInfo().getCoopId());
        }

        // 日志中不输出sessionid
        Utils.E(sessionId == null || sessionId.isEmpty() ? url : url.replace(sessionId, "***"));

        return url;
    }

    /**
     * Maps the page type to a localized title by resource name; an unknown type leaves the
     * layout's default title.
     */
    private void setTitle(String title) {

        if ("moreapp".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_pack"));
        } else if ("manage".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_qqlogin"));
        } else if ("customerService".equals(title)) {
            titleView.setText(ResourceHelper.getString(context, "game_sdk_win_tool_customer_service"));
        }
    }

    /**
     * data1 is the Sina uid and data2 the access token. The token is stored as both password and
     * session id, the saved user name uses the stored third-party id, and the login type is 2. A
     * null uid changes nothing.
     */
    private void onSinaLoginResult(String data1, String data2) {

        if (data1 != null) {
            gmCenter.setLoginType("2");// 新浪
            gmCenter.setUsername("s_" + data1);
            PreferenceStore.savePassword(context, data2);
            PreferenceStore.saveSessionId(context, data2);
            PreferenceStore.saveUserName(context, "sina_"
                    + PreferenceStore.getThirdPartId(context));
            PreferenceStore.saveLoginType(context, "2");
            gmCenter.setIsLogin(1);
            gmCenter.checkLogin();
            if (getActivity() instanceof LoginActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * data1 is the QQ openid and data2 the access token. The SDK user name keeps the full openid,
     * but the saved name keeps only its first 12 characters; for example openid 0123456789ABCDEF
     * is saved as qq_0123456789AB. A null openid changes nothing.
     */
    private void onQqLoginResult(String data1, String data2) {

        if (data1 != null) {
            gmCenter.setLoginType("3");// QQ
            gmCenter.setUsername("qq_" + data1);
            PreferenceStore.savePassword(context, data2);
            PreferenceStore.saveSessionId(context, data2);
            PreferenceStore.saveUserName(context, "qq_" + data1.substring(0, 12));
            PreferenceStore.saveLoginType(context, "3");
            gmCenter.setIsLogin(1);
            gmCenter.checkLogin();
            if (getActivity() instanceof LoginActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * On the OAuth pages, back cancels the login: it dismisses the dialog, finishes the host and
     * reports the cancel to the login listener. Elsewhere it steps back through web history and
     * dismisses only when there is nothing left to go back to.
     */
    private void goBack() {

        if ("qqlogin".equals(pageType) || "sinalogin".equals(pageType)) {
            dismissDialog();
            getActivity().finish();
            GMcenter.getInstance(context).getLoginListener().logcancelSuccessed(Information.LOGCANCEL_SUSECCED);

        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismissDialog();
        }
    }

    /**
     * Dispatches each SdkApi answer by request id and starts the next request in the OAuth chain.
     * Every failure, including an empty result or a parse error, is reported by sending errorCode
     * to the handler.
     */
    @Override
    public void onSuccess(int requestId, Object result) {

        switch (requestId) {
            // QQ returns the token as form-style text. Offset 13 skips access_token= and offset 12
            // skips &expires_in=, so access_token=T1&expires_in=7776000&refresh_token=R gives
            // token T1 and expiry 7776000; a missing marker makes substring throw, which the catch
            // turns into errorCode.
            case 31:// QQ access_token
                qqTokenRequested = false;
                if (result != null && result.toString().length() > 0) {
                    try {
                        String str = result.toString();
                        if (str != null) {
                            int accessTokenIndex = str.indexOf("access_token");
                            int expiresInIndex = str.indexOf("&expires_in=");
                            int refreshTokenIndex = str.indexOf("&refresh_token=");
                            if (accessTokenIndex != -1) {
                                accessToken = str.substring(accessTokenIndex + 13, expiresInIndex);

                                String expiresIn = str.substring(expiresInIndex + 12, refreshTokenIndex);
                                if (!openIdRequested) {
                                    SdkApi.getOpenId(context, WebDialogFragment.this, accessToken);
                                    openIdRequested = true;
                                }

                            } else {
                                handler.sendEmptyMessage(errorCode);
                            }

                        } else {
                            handler.sendEmptyMessage(errorCode);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(errorCode);
                    }

                } else {
                    handler.sendEmptyMessage(errorCode);

                }
                break;
            // QQ returns the openid wrapped as callback( {...} );. The wrapper and every space are
            // stripped before parsing, so callback( {"openid":"ABC"} ); becomes {"openid":"ABC"}.
            // The openid is stored and then user info is requested.
            case 32:// QQ open_id
                openIdRequested = false;
                if (result != null && result.toString().length() > 0) {
                    String s = result.toString();
                    if (s.indexOf("callback") != -1) {

                        s = s.replace("callback(", "");
                        s = s.replace(");", "");
                        s = s.replace(" ", "");
                        JSONObject j;
                        try {
                            j = new JSONObject(s);
                            String openid = j.getString("openid");
                            if (openid != null) {
                                PreferenceStore.saveThirdPartId(context, openid);
                                SdkApi.getQqUserInfo(context,
                                        WebDialogFragment.this, accessToken, GMcenter.getConfigInfo()
                                                .getQqAppId(), openid);

                            } else {
                                handler.sendEmptyMessage(errorCode);
                            }

                        } catch (JSONException e) {
                            handler.sendEmptyMessage(errorCode);
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(errorCode);
                    }
                } else {
                    handler.sendEmptyMessage(errorCode);
                }
                break;

            // getString throws when nickname is missing, which ends in errorCode. On success the
            // login is posted with the stored openid and the token saved by case 31.
            case 35:
                if (result != null && result.toString().length() > 0) {
                    String s = result.toString();
                    JSONObject j;
                    try {
                        j = new JSONObject(s);
                        String nickname = j.getString("nickname");
                        PreferenceStore.saveThirdPartName(context, nickname);
                        postResult(qqLoginCode,
                                PreferenceStore.getThirdPartId(context),
                                accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(errorCode);
                    }
                } else {
                    handler.sendEmptyMessage(errorCode);
                }
                break;
            // Same as case 35 for Sina, reading name and posting the stored uid with the token
            // saved by case 17.
            case 36:// sina
                if (result != null && result.toString().length() > 0) {
                    String s = result.toString();
                    JSONObject j;
                    try {
                        j = new JSONObject(s);
                        String name = j.getString("name");
                        PreferenceStore.saveThirdPartName(context, name);
                        postResult(sinaLoginCode,
                                PreferenceStore.getThirdPartId(context),
                                accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(errorCode);
                    }
                } else {
                    handler.sendEmptyMessage(errorCode);
                }
                break;
            // Sina returns JSON containing access_token, expires_in and uid. Each getString throws
            // JSONException when its key is missing, which ends in errorCode. The uid is stored
            // before user info is requested.
            case 17:// sina auth
                sinaTokenRequested = false;
                if (result != null && result.toString().length() > 0) {
                    String str = result.toString();
                    if (str != null) {
                        int accessTokenIndex = str.indexOf("access_token");
                        if (accessTokenIndex != -1) {
                            try {
                                accessToken = new JSONObject(str)
                                        .getString("access_token");
                                String expiresIn = new JSONObject(str)
                                        .getString("expires_in");
                                String uid = new JSONObject(str)
                                        .getString("uid");
                                if (uid != null) {
                                    PreferenceStore.saveThirdPartId(context, uid);

                                    SdkApi.getWeiboUserInfo(context, WebDialogFragment.this, accessToken, uid);

                                } else {
                                    handler.sendEmptyMessage(errorCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(errorCode);
                            }

                        } else {
                            handler.sendEmptyMessage(errorCode);
                        }

                    } else {
                        handler.sendEmptyMessage(errorCode);
                    }

                } else {
                    handler.sendEmptyMessage(errorCode);

                }
                break;

        }

    }

    /**
     * Clears the pending flag for the failed request, where one exists, so a later redirect can
     * retry, and reports the login failure through the handler. Unknown ids are ignored.
     */
    @Override
    public void onError(int requestId, final int errorStatus) {

        switch (requestId) {
            case 31:// QQ access_token
                qqTokenRequested = false;
                handler.sendEmptyMessage(errorCode);
                break;
            case 32:// QQ open_id
                openIdRequested = false;
                handler.sendEmptyMessage(errorCode);
                break;

            case 35:
            case 36:
                handler.sendEmptyMessage(errorCode);
                break;
            case 17:// sina auth
                sinaTokenRequested = false;
                handler.sendEmptyMessage(errorCode);
                break;
        }

    }

    /**
     * A constant variable, so the handler can use it as a case label even though it is declared
     * after the handler.
     */
    private final int errorCode = 2003;

    /**
     * Adds the fragment without a container, using its toString as the tag.
     * commitAllowingStateLoss lets this run after the activity state has been saved, at the cost
     * of the transaction being lost if that state is restored.
     */
    public void showIn(FragmentManager manager) {

        manager.beginTransaction().add(this, this.toString())
                .commitAllowingStateLoss();
    }

    /**
     * getDialog() is null before the dialog is created and after it is destroyed, so this is a
     * no-op at those times.
     */
    public void dismissDialog() {

        if (getDialog() != null)
            getDialog().dismiss();
    }

    /**
     * Hides the window but keeps the dialog and fragment alive, unlike dismissDialog.
     */
    public void hideDialog() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }
}
