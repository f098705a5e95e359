/*
 * Shows a full-screen, undimmed DialogFragment whose WebView loads a gateway page picked by
 * actionType, and turns the page's navigations into payment, login, download and logout actions.
 * The caller must call setParams before showDialog, because onActivityCreated reads actionType to
 * choose both the title and the start URL. shouldOverrideUrlLoading matches fragments of each URL
 * and posts messages to the main-thread handler, which either sends an order request through
 * SdkApi or opens an external app. SdkApi answers arrive in onSuccess and onError, keyed by
 * request code, and those answers post further handler messages. Per-request boolean flags block a
 * second request of the same kind until the first one is answered, and results are reported
 * through GMcenter's pay listener before the dialog is dismissed.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import com.alipay.sdk.app.PayTask;
import com.zaltedex.smc.sdk.callback.AbstractPaymentCallback;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.pay.SMCPaymentClient;
import com.zaltedex.smc.sdk.vo.OrderInfo;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.PribeTraActivity;
import com.belnedor.sdk.alipay.PayResult;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.Information;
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

/**
 * Implements ApiTask.HttpCallback so that each SdkApi call given this fragment replies to
 * onSuccess or onError, with the request code telling which request is answering.
 */
public class PayWebDialog extends DialogFragment implements ApiTask.HttpCallback {
    private Activity activity;

    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Filled only by setParams. actionType selects the title and start URL, and the remaining
     * values are appended to the URL when actionType is "pay"; cpOrderId is also what success
     * results and order queries report.
     */
    private String actionType;
    private int isUse;
    private float money;
    private String productName;
    private String sessionId;
    private String cpOrderId;
    private String serverId;
    private String charId;
    private String callbackInfo;

    /**
     * Assigned in onActivityCreated, so it is null before that point; the close icon, logout
     * message and login handlers all rely on it being set.
     */
    private GMcenter loginCenter;
    /**
     * Holds the QQ token parsed from the reply under request code 31, so that the later openid
     * reply (code 32) can post both values together in qqLoginMsg.
     */
    private String accessToken;
    private String pendingUrl = "";
    /**
     * Each of these flags is set when its request goes out and reset when onSuccess or onError
     * sees that request's code, so repeated matching navigations cannot send the same request
     * twice while one is still pending.
     */
    private boolean qqTokenRequested;
    private boolean openIdRequested;
    private boolean zaltedexSent;
    private boolean sinaAuthSent;
    private boolean pribetraWxSent;
    private boolean pribetraZfbSent;
    private boolean alipaySent;
    private boolean payUrlSent18;

    private final String notFoundText = "Page not found !";
    private boolean isShowing = true;
    private boolean firstLoad = true;
    /**
     * Set when a weixin pay URL is intercepted; onResume then runs one order query and clears the
     * flag, and onError for the query (code 34) also clears it.
     */
    private boolean wxPayPending = false;

    /**
     * Invoked on back at the root page and on a "payback" close without a null check, so setParams
     * must supply a listener whenever those paths can be reached.
     */
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * Message codes for the handler. They are final with literal initializers, which makes them
     * constant expressions that can be case labels; two equal values would not compile. List
     * messages come from sendResultMessage, while empty ones come from sendEmptyMessage and carry
     * no obj.
     */
    final int pribetraWxOrderMsg = 1001;
    final int pribetraWxUrlMsg = 1002;
    final int sinaLoginMsg = 2001;
    final int qqLoginMsg = 2002;
    final int pribetraZfbOrderMsg = 3001;
    final int paySuccessMsg = 4001;
    final int payReturnMsg = 4002;
    final int alipayOrderMsg = 5001;
    final int alipayResultMsg = 5002;
    final int pay18OrderMsg = 5003;
    final int zaltedexOrderMsg = 6001;
    final int zaltedexUrlMsg = 6002;
    final int dismissMsg = 7001;
    final int orderPaidMsg = 8001;
    final int payCancelMsg = 8002;
    final int logoutMsg = 9001;
    final int externalUrlMsg = 10001;
    final int loginFailMsg = 2003;
    final int orderQueryMsg = 11001;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment. SdkApi replies, the payment SDK callback and the Alipay worker thread all post
     * here so that dialog and view work happens on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // List-carrying cases cast obj to the two-element list from sendResultMessage and read
            // index 0 (and index 1 for logins); the empty-message cases never touch obj.
            switch (msg.what) {
                case pribetraWxOrderMsg:
                    ArrayList requestPribetraWxOrder = (ArrayList) msg.obj;
                    String pribetraWxOrderstring = (String) requestPribetraWxOrder.get(0);
                    startPribetraWxOrder(pribetraWxOrderstring);
                    break;

                // Index 0 is the raw reply string from the order request, parsed by
                // startPribetraWx as JSON.
                case pribetraWxUrlMsg:
                    ArrayList requestPribetraWxUrlMsg = (ArrayList) msg.obj;
                    String pribetraWxUrlString = (String) requestPribetraWxUrlMsg.get(0);
                    startPribetraWx(pribetraWxUrlString);
                    break;

                // Index 0 is the Sina uid and index 1 its access token, as posted by onSuccess
                // case 17.
                case sinaLoginMsg:
                    ArrayList goSinaLogin = (ArrayList) msg.obj;
                    String sinaLoginUid = (String) goSinaLogin.get(0);
                    String sinaLoginToken = (String) goSinaLogin.get(1);
                    onSinaLogin(sinaLoginUid, sinaLoginToken);
                    break;

                // Index 0 is the QQ openid and index 1 the access token stored under case 31.
                case qqLoginMsg:
                    ArrayList goQQlogin = (ArrayList) msg.obj;
                    String qqOpenId = (String) goQQlogin.get(0);
                    String qqToken = (String)goQQlogin.get(1);
                    onQqLogin(qqOpenId, qqToken);
                    break;

                case pribetraZfbOrderMsg:
                    ArrayList pribetraZfbOrderList = (ArrayList)msg.obj;
                    String pribetraZfbOrderString = (String)pribetraZfbOrderList.get(0);
                    startPribetraZfb(pribetraZfbOrderString);
                    break;

                // Index 0 is the order id to report. It comes either from a zfb callback URL or
                // from cpOrderId when a server replies "SUCCESS".
                case paySuccessMsg:
                    ArrayList payResultList = (ArrayList)msg.obj;
                    String payOrderResult = (String)payResultList.get(0);
                    onPayResult(Information.PAY_SUSECCED, payOrderResult);
                    break;

                case payReturnMsg:
                    ArrayList payReturnList = (ArrayList)msg.obj;
                    onPayResult(Information.PAY_FAILED, null);
                    break;

                case alipayOrderMsg:
                    ArrayList alipayOrderList = (ArrayList)msg.obj;
                    final String payUrl = (String)alipayOrderList.get(0);
                    startAlipayOrder(payUrl);
                    break;

                // Index 0 is the order string returned by the server, which startAlipay hands to
                // PayTask.
                case alipayResultMsg:
                    ArrayList alipayResultList = (ArrayList)msg.obj;
                    final String pay_params = (String)alipayResultList.get(0);
                    startAlipay(pay_params);
                    break;

                case pay18OrderMsg:
                    ArrayList pay18OrderList = (ArrayList)msg.obj;
                    String pay18OrderString = (String)pay18OrderList.get(0);
                    startPay18(pay18OrderString);
                    break;

                case zaltedexOrderMsg:
                    ArrayList zaltedexOrderList = (ArrayList)msg.obj;
                    String zaltedexOrderString = (String)zaltedexOrderList.get(0);
                    startZaltedexOrder(zaltedexOrderString);
                    break;

                case zaltedexUrlMsg:
                    ArrayList zaltedexOrderUrl = (ArrayList)msg.obj;
                    String zaltedexUrlString = (String)zaltedexOrderUrl.get(0);
                    startZaltedex(zaltedexUrlString);
                    break;

                // Closes through the "payback" branch, which also fires dismissListener.
                case dismissMsg:
                    closeDialog("payback");
                    break;

                case orderPaidMsg:
                    onPayResult(Information.PAY_SUSECCED, cpOrderId);
                    break;

                case payCancelMsg:
                    onPayResult(Information.PAY_FAILED, null);
                    break;

                // Logs out first, then closes through the plain branch of closeDialog, which
                // dismisses without calling dismissListener.
                case logoutMsg:
                    loginCenter.logout();
                    closeDialog("");
                    break;

                case externalUrlMsg:
                    ArrayList externalUrlList = (ArrayList)msg.obj;
                    String externalUrlString = (String)externalUrlList.get(0);
                    openExternalUrl(externalUrlString);
                    break;

                case loginFailMsg:
                    onLoginFail();
                    break;

                case orderQueryMsg:
                    queryOrder();
                    break;

                // Posted by startAlipay's worker thread with obj as a raw String rather than a
                // list. Only resultStatus "9000" is reported as success, using cpOrderId; every
                // other status, "8000" included, falls through to the failure report.
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;

                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPayResult(Information.PAY_SUSECCED, cpOrderId);
                        return;
                    }
                    if (TextUtils.equals(resultStatus, "8000")) {
                    }
                    onPayResult(Information.PAY_FAILED, null);
                    break;

                default:
                    break;
            }
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // activity must be set before bindViews, because every view id and the layout are looked
        // up by name through ResourceHelper against it.
        activity = getActivity();
        View v = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_webview"), null);
        bindViews(v);
        // android.app.DialogFragment sets the dialog's content after onCreateView returns, so
        // requesting the no-title feature here happens early enough.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loginCenter has to be set before the title and WebView setup, because the click
        // listeners and handler cases that these views can trigger use it.
        loginCenter = GMcenter.getInstance(activity);
        updateTitle(actionType);
        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from an external payment app. The window is
        // made transparent and full size, and FLAG_DIM_BEHIND is paired with dimAmount 0 so the
        // game behind stays undarkened.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        // back from the WeChat app: ask the server for the order state
        if (wxPayPending) {
            queryOrder();
        }
        wxPayPending = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
    }

    /**
     * Looks up the header, back area, title, close icon, WebView and progress bar by resource
     * name, colours the header, and wires back and close.
     */
    private void bindViews(View v) {
        RelativeLayout rlTop = (RelativeLayout) v.findViewById(ResourceHelper.getViewId(activity, "rl_top"));
        FrameLayout flBack = (FrameLayout) v.findViewById(ResourceHelper.getViewId(activity, "fl_back"));
        titleView = (TextView) v.findViewById(ResourceHelper.getViewId(activity, "tv_title"));
        ImageView ivDismiss = (ImageView) v.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        webView = (WebView) v.findViewById(ResourceHelper.getViewId(activity, "web_view"));
        progressBar = (ProgressBar) v.findViewById(ResourceHelper.getViewId(activity, "progress_bar"));
        rlTop.setBackgroundColor(Color.parseColor("#0086ff"));
        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedAction();
            }
        });

        // For the two login actions, closing re-runs the login check; otherwise the pay listener,
        // if one exists, is told the user went back. Either way the dialog is dismissed.
        // actionType must be non-null here because equals is called on it.
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionType.equals("qqlogin") || actionType.equals("sinalogin")) {
                    loginCenter.checkLogin();
                } else {
                    if (GMcenter.getPayListener() != null) {
                        GMcenter.getPayListener().payGoBack();
                    }
                }
                dismissDialog();
            }
        });
    }

    /**
     * Enables JavaScript, automatic window opening, DOM storage and file access for the gateway
     * pages. The wide viewport with overview mode fits the page width to the screen, and zoom is
     * supported without the built-in controls.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);

        webView.loadUrl(buildUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {

            }
        });

        // Every navigation passes through here. A run of independent ifs posts messages, so one
        // URL can fire more than one. A final download/authorization/other chain then decides
        // whether to return true, which keeps the WebView from loading the URL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Utils.E("WebView: " + url);

                boolean skipLogic = false;

                // Each index is -1 when its fragment is absent. callbackUrlIndex is compared with
                // 0 below, which tests whether the URL starts with the gateway prefix.
                int downloadIndex = url.indexOf(".apk");
                int authorizationIndex = url.indexOf("code=");
                int stateIndex = url.indexOf("state=");
                int alipayCallbackIndex = url.indexOf("zfb_callback-cporderid");
                int alipayLoginIndex = url.indexOf("wapcashier_pure_login");
                int alipayResultIndex = url.indexOf("result=success");
                int alipayCloseIndex = url.indexOf("op=close");
                int exitLoginIndex = url.indexOf("op=logout");
                int outTradeNoIndex = url.indexOf("out_trade_no");
                int callbackUrlIndex = url.indexOf("http://gateway.example/sdkapi.php?sdkversion=5.4&");
                int alipayIndex = url.indexOf("_alipay");
                int alipayOrderIndex = url.indexOf("quickpay_alipay");
                int zaltedexIndex = url.indexOf("quickpay_zaltedex");
                int pribetraWxIndex = url.indexOf("quickpay_heepaywx");
                int pribetraZfbIndex = url.indexOf("quickpay_heepayzfb");
                int pay18Index = url.indexOf("http://quickpay_18zfwx:");
                int wxIndex = url.indexOf("weixin://wap/pay");
                int alipaysIndex = url.indexOf("alipays://platformapi/startApp");
                int mqqapiIndex = url.indexOf("mqqapi://forward");
                int quickpayIndex = url.indexOf("quickpay_");


                if (pribetraWxIndex != -1) {
                    sendResultMessage(pribetraWxOrderMsg, url, null);
                }

                if (pribetraZfbIndex != -1) {
                    sendResultMessage(pribetraZfbOrderMsg, url, null);
                }

                if (zaltedexIndex != -1) {
                    sendResultMessage(zaltedexOrderMsg, url, null);
                }

                if (alipayOrderIndex != -1) {
                    sendResultMessage(alipayOrderMsg, url, null);
                }

                if (exitLoginIndex != -1) {
                    sendResultMessage(logoutMsg, url, null);
                }

                if (pay18Index != -1) {
                    sendResultMessage(pay18OrderMsg, url, null);
                }

                // Deep links for weixin, alipays and mqqapi go to openExternalUrl through the
                // handler; weixin also arms wxPayPending so the order can be checked when the user
                // comes back.
                if (wxIndex != -1) {
                    sendResultMessage(externalUrlMsg, url, null);
                }

                if (alipaysIndex != -1) {
                    sendResultMessage(externalUrlMsg, url, null);
                }

                if (mqqapiIndex != -1) {
                    sendResultMessage(externalUrlMsg, url, null);
                }

                if (wxIndex != -1) {
                    wxPayPending = true;
                }

                // A zfb callback counts only when the URL is not also an order, zaltedex or
                // cashier-login page. With result=success, the order id is the text between
                // "zfb_callback-cporderid-" and "&out_trade_no=":
                // "...zfb_callback-cporderid-A12&out_trade_no=X&result=success" yields "A12".
                // Without success, a failure is posted only when the URL starts with the gateway
                // prefix.
                if (alipayCallbackIndex != -1 && alipayOrderIndex  == -1 && zaltedexIndex == -1 && alipayLoginIndex == -1) {
                    if (alipayResultIndex != -1) {
                        String orderId = url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0];
                        sendResultMessage(paySuccessMsg, orderId, null);
                    } else {
                        if (callbackUrlIndex == 0) {
                            sendResultMessage(payReturnMsg, null, null);
                        }
                    }
                }

                // APK links are handed to ApkDownloader with a no-op listener. An id of -1 shows
                // the error toast. Otherwise the name is the text between the last '/' and the
                // first ".apk", so ".../files/game.apk" shows "game.apk". This branch leaves
                // skipLogic false.
                if (downloadIndex != -1) {
                    ApkDownloader apkDownloader = ApkDownloader.getInstance(activity);
                    apkDownloader.setListener(new ApkDownloader.DownloadListener() {
                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onProgress(int progress) {
                        }
                    });
                    long downloadId = apkDownloader.download(activity, url);
                    if (downloadId == -1) {
                        ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_tool_down_error"));
                    } else {
                        String apkName = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk"));
                        apkName += ".apk";
                        ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_tool_down_ing") + " " + apkName);
                    }
                } else if (authorizationIndex != -1) {

                    // "state=" marks the QQ redirect, because the QQ authorize URL built in
                    // buildUrl sends state=1. The code runs from after "code=" up to the character
                    // before "state=", which skips the '&': "?code=ABC&state=1" gives "ABC".
                    if (stateIndex != -1) {
                        String authorizationCode = url.substring(authorizationIndex + 5, stateIndex - 1);
                        if (!qqTokenRequested) {
                            try {
                                // The request's reply arrives as request code 31, which resets
                                // qqTokenRequested and parses the token.
                                SdkApi.getAccessToken(activity,
                                        PayWebDialog.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQqAppId(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQqAppKey(),
                                        "authorization_code",
                                        URLEncoder.encode("http://gateway.example/sdkapi.php", "UTF-8"),
                                        authorizationCode);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            qqTokenRequested = true;
                        }
                    } else {
                        // With no state parameter this is taken as the Sina redirect, and the code
                        // is everything after "code=". Its reply arrives as request code 17, which
                        // resets sinaAuthSent.
                        if (!sinaAuthSent) {
                            try {
                                String code = url.substring(authorizationIndex + 5);
                                SdkApi.getTokenByCode(activity,
                                        PayWebDialog.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getSinaAppKey(), "UTF-8"),
                                        URLEncoder.encode(GMcenter.getConfigInfo().getSinaAppSecret(), "UTF-8"),
                                        URLEncoder.encode("authorization_code", "UTF-8"),
                                        "http://gateway.example/sdkapi.php?sdkversion=5.4&",
                                        URLEncoder.encode(code, "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sinaAuthSent = true;
                        }
                    }
                } else {
                    // A URL that is not a download or an authorization redirect is kept out of the
                    // WebView if it matched any order or app-scheme fragment, or if it contains
                    // "quickpay_" at all. Other URLs are left to the default handling.
                    if (alipayOrderIndex == -1 && zaltedexIndex == -1 && pribetraWxIndex == -1 && pribetraZfbIndex == -1
                            && pay18Index == -1 && wxIndex == -1 && alipaysIndex == -1 && mqqapiIndex == -1) {
                        if (quickpayIndex != -1) {
                            skipLogic = true;
                        }
                    } else {
                        skipLogic = true;
                    }
                }

                return skipLogic ? true : super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with empty HTML.
                view.loadData("", "text/html", "UTF-8");
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Sub-resource loads are checked as well, so a QQ code can be caught even when the
            // redirect is not seen as a navigation. qqTokenRequested is shared with
            // shouldOverrideUrlLoading, so only the first place to see the code sends the token
            // request.
            @Override
            public void onLoadResource(WebView view, String url) {
                int authorizationIndex = url.indexOf("code=");
                int stateIndex = url.indexOf("state=");

                if (authorizationIndex != -1) {

                    if (stateIndex != -1) {
                        String authorizationCode = url.substring(authorizationIndex + 5, stateIndex);
                        if (!qqTokenRequested) {
                            try {
                                SdkApi.getAccessToken(activity,
                                        PayWebDialog.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQqAppId(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQqAppKey(),
                                        URLEncoder.encode("authorization_code", "UTF-8"),
                                        URLEncoder.encode("http://gateway.example/sdkapi.php", "UTF-8"),
                                        authorizationCode);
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

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Utils.E("WebView onPageStarted: " + url);
                if (url.endsWith(".apk")) {
                }
                // The bar is only shown and hidden between page start and finish, since
                // onProgressChanged does nothing with the progress value.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean b) {
                super.doUpdateVisitedHistory(webView, url, b);

                // keep the first page out of the back history
                if (firstLoad) {
                    firstLoad = false;
                    // With the first entry gone, canGoBack is false on the start page, so
                    // onBackPressedAction dismisses the dialog instead of going back in the
                    // WebView.
                    PayWebDialog.this.webView.clearHistory();
                }
            }

        });
    }

    /**
     * Only stores the values; nothing is built until onActivityCreated, so this must run before
     * the fragment is shown.
     */
    public void setParams(String actionType,
    int isUse, float money, String productName, String serverId, String charId, String cpOrderId, String callbackInfo, PopupWindow.OnDismissListener dismissListener) {
        this.actionType = actionType;
        this.isUse = isUse;
        this.money = money;
        this.productName = productName;
        this.serverId = serverId;
        this.charId = charId;
        this.cpOrderId = cpOrderId;
        this.callbackInfo = callbackInfo;
        this.dismissListener = dismissListener;
    }

    /**
     * Wraps both strings, either of which may be null, into a two-element list as obj, which is
     * the shape the handler's list cases cast and index.
     */
    protected void sendResultMessage(int code, String result1, String result2) {
        Message message = handler.obtainMessage();
        message.what = code;

        List al = new ArrayList();
        al.add(result1);
        al.add(result2);

        message.obj = al;
        handler.sendMessage(message);
    }

    /**
     * Reads sessionid from the "abc" preferences, which onSinaLogin and onQqLogin write, so after
     * a third-party login the pages get that token. A missing value is concatenated as "null". An
     * unmatched actionType returns the bare gateway prefix.
     */
    private String buildUrl() {
        sessionId = activity.getSharedPreferences("abc", Context.MODE_PRIVATE).getString("sessionid", null);
        String urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";

        // The five menu actions send the same parameters and differ only in the ac value.
        if ("moreapp".equals(actionType)) {
            urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";
            urlString += "&ac=moreapp";
            urlString += "&sessionid=" + sessionId;
            urlString += "&appid=" + GMcenter.getConfigInfo().getAppId();
            urlString += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
            urlString += "&sdkversion=5.4";
        } else if ("payorder".equals(actionType)) {
            urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";
            urlString += "&ac=paylog";
            urlString += "&sessionid=" + sessionId;
            urlString += "&appid=" + GMcenter.getConfigInfo().getAppId();
            urlString += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
            urlString += "&sdkversion=5.4";
        } else if ("pack".equals(actionType)) {
            urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";
            urlString += "&ac=pack";
            urlString += "&sessionid=" + sessionId;
            urlString += "&appid=" + GMcenter.getConfigInfo().getAppId();
            urlString += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
            urlString += "&sdkversion=5.4";
        } else if ("manage".equals(actionType)) {
            urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";
            urlString += "&ac=manage";
            urlString += "&sessionid=" + sessionId;
            urlString += "&appid=" + GMcenter.getConfigInfo().getAppId();
            urlString += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
            urlString += "&sdkversion=5.4";
        } else if ("bbs".equals(actionType)) {
            urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";
            urlString += "&ac=bbs";
            urlString += "&sessionid=" + sessionId;
            urlString += "&appid=" + GMcenter.getConfigInfo().getAppId();
            urlString += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
            urlString += "&sdkversion=5.4";
        } else if ("sinalogin".equals(actionType)) {
            // Sina gets no state parameter and QQ gets state=1. That difference is what lets
            // shouldOverrideUrlLoading tell the two redirects apart by the presence of "state=".
            urlString = "https://api.weibo.com/oauth2/authorize?client_id=" + GMcenter.getConfigInfo().getSinaAppKey() +
                    "&response_type=code&redirect_uri=http://gateway.example/sdkapi.php?sdkversion=5.4&";
        } else if ("qqlogin".equals(actionType)) {
            urlString = "https://graph.qq.com/oauth2.0/authorize?client_id=" + GMcenter.getConfigInfo().getQqAppId() +
                    "&response_type=code&redirect_uri=" + URLEncoder.encode("http://gateway.example/sdkapi.php") + "&state=1";
        } else if ("pay".equals(actionType)) {
            // The float is concatenated as written by Java, so money 6 gives "&money=6.0". Text
            // fields pass through String.valueOf before encoding, so a null value is sent as
            // "null".
            urlString = "http://gateway.example/sdkapi.php?sdkversion=5.4&";
            urlString += "&ac=pay";
            urlString += "&sessionid=" + sessionId;
            urlString += "&appid=" + GMcenter.getConfigInfo().getAppId();
            urlString += "&isuse=" + isUse;
            urlString += "&money=" + money;
            urlString += "&productname=" + URLEncoder.encode(String.valueOf(productName));
            urlString += "&charId=" + URLEncoder.encode(String.valueOf(charId));
            urlString += "&serverId=" + URLEncoder.encode(String.valueOf(serverId));
            urlString += "&callbackInfo=" + URLEncoder.encode(String.valueOf(callbackInfo));
            urlString += "&cporderid=" + URLEncoder.encode(String.valueOf(cpOrderId));
            urlString += "&coopid=" + GMcenter.getConfigInfo().getCoopId();
            urlString += "&sdkversion=5.4";
        }

        return urlString;
    }

    /**
     * Sets the title from resource strings by action; an unknown actionType leaves whatever text
     * the layout holds.
     */
    private void updateTitle(String actionType) {
        if ("moreapp".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_pack"));
        } else if ("manage".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_qqlogin"));
        } else if ("pay".equals(actionType)) {
            titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_tool_pay"));
        }
    }

    /**
     * Does nothing for a null uid. The token is stored both as "p" and as "sessionid", so the next
     * buildUrl sends it, while the username gets an "s_" prefix and the stored user key a "sina_"
     * prefix. The dialog is dismissed before checkLogin runs.
     */
    private void onSinaLogin(String u, String p) {
        if (u != null) {
            loginCenter.setLoginType("2");
            loginCenter.setUsername("s_" + u);
            SharedPreferences.Editor editor = activity.getSharedPreferences("abc", Context.MODE_PRIVATE).edit();
            editor.putString("p", p);
            editor.putString("sessionid", p);
            editor.putString("u", "sina_" + u);
            editor.putString("logintype", "2");
            editor.putString("sina_" + u + "_logintype", "2");
            editor.commit();

            dismissDialog();
            loginCenter.checkLogin();
        }
    }

    /**
     * p is the openid, and the stored user key keeps only its first 12 characters, so p must have
     * at least 12 or substring throws. For example, "0123456789ABCDEF" is stored as
     * "qq_0123456789AB", while the username keeps the full openid.
     */
    private void onQqLogin(String p, String token) {
        if (p != null) {
            loginCenter.setLoginType("3");
            loginCenter.setUsername("qq_" + p);
            SharedPreferences.Editor editor = activity.getSharedPreferences("abc", Context.MODE_PRIVATE).edit();
            editor.putString("p", token);
            editor.putString("sessionid", token);
            editor.putString("u", "qq_" + p.substring(0, 12));
            editor.putString("logintype", "3");
            editor.putString("qq_" + p.substring(0, 12) + "_logintype", "3");
            editor.commit();
            dismissDialog();
            loginCenter.checkLogin();
        }
    }

    /**
     * The pay listener gets both outcomes through paySuccessed, distinguished by code, so it must
     * be non-null whenever a result is reported. The toast text is chosen by comparing code with
     * PAY_SUSECCED.
     */
    private void onPayResult(String code, String id) {
        GMcenter.getPayListener().paySuccessed(code, id);
        dismissDialog();
        if (code.equals(Information.PAY_SUSECCED)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_tool_paysuc"));
        } else {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_tool_payerr"));
        }
        dismissDialog();
    }

    /**
     * Closes first, then shows the login-failure toast against the activity.
     */
    private void onLoginFail() {
        dismissDialog();
        ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_loginfail"));
    }

    /**
     * PayTask.pay blocks until the payment finishes, so it runs on a new thread and hands its raw
     * result back through the handler as message 1. The dialog is dismissed right away while the
     * worker and handler go on.
     */
    private void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                if (activity instanceof Activity) {
                    PayTask alipay = new PayTask(activity);
                    Utils.E(activity.toString());
                    String result = alipay.pay(payInfo, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

        dismiss();
    }

    /**
     * Expects JSON with token_id, agent_id, billno, paytype and cporderid. A token_id of "error",
     * or any missing key (which throws JSONException), reports failure. Otherwise PribeTraActivity
     * starts in a new task with those extras, and the dialog is dismissed in every case.
     */
    private void startPribetraWx(String payInfo) {
        try {
            JSONObject heepayw = new JSONObject(payInfo);
            Intent intent = new Intent(activity, PribeTraActivity.class);
            if (heepayw.getString("token_id").equals("error")) {
                handler.sendEmptyMessage(payCancelMsg);
            } else {
                intent.putExtra("token_id", heepayw.getString("token_id"));
                intent.putExtra("agent_id", heepayw.getString("agent_id"));
                intent.putExtra("billno", heepayw.getString("billno"));
                intent.putExtra("paytype", heepayw.getString("paytype"));
                intent.putExtra("cporderid", heepayw.getString("cporderid"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            handler.sendEmptyMessage(payCancelMsg);
        }
        dismissDialog();
    }

    /**
     * The reply JSON goes straight to SMCPaymentClient.performPay in the PROD stage. The callback
     * treats transStatus "01" as paid, which reports success with cpOrderId, and anything else or
     * unparsable data as a cancel. The dialog is dismissed as soon as the payment is started.
     */
    private void startZaltedex(String zaltedexUrlString) {
        OrderInfo order = new OrderInfo();
        order.setSignFromClient(false);
        try {
            JSONObject jsonObject = new JSONObject(zaltedexUrlString);
            final AbstractPaymentCallback PAYCALLBACK = new AbstractPaymentCallback() {
                @Override
                protected void onPaymentFinished(String data) {
                    JSONObject dataObj;
                    try {
                        dataObj = new JSONObject(data);
                        if (dataObj.get("transStatus").equals("01")) {
                            handler.sendEmptyMessage(orderPaidMsg);
                        } else {
                            handler.sendEmptyMessage(payCancelMsg);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                }
            };

            SMCPaymentClient.performPay(activity, PAYCALLBACK, jsonObject, Stage.PROD);
        } catch (JSONException e) {
            handler.sendEmptyMessage(payCancelMsg);
        }
        dismissDialog();
    }

    private void startPribetraWxOrder(String data) {
        String order_sn = data.replace("http://quickpay_heepaywx:", "");
        if (!pribetraWxSent) {
            SdkApi.sendLogAction(activity, this, "pay_order&" + order_sn);
            pribetraWxSent = true;
        }
    }

    /**
     * Same pattern as the WeChat order with its own prefix and SdkApi call; the reply is handled
     * under code 19.
     */
    private void startPribetraZfb(String data) {
        String order_sn = data.replace("http://quickpay_heepayzfb:", "");
        if (!pribetraZfbSent) {
            SdkApi.sendPlayerAction(activity, this, "pay_order&" + order_sn);
            pribetraZfbSent = true;
        }
    }

    /**
     * Same pattern with the zaltedex prefix; the reply comes back under code 20 and, unless it is
     * "SUCCESS", is passed to startZaltedex as JSON.
     */
    private void startZaltedexOrder(String data) {
        String order_sn = data.replace("http://quickpay_zaltedex:", "");
        if (!zaltedexSent) {
            SdkApi.sendServerAction(activity, this, "pay_order&" + order_sn);
            zaltedexSent = true;
        }
    }

    /**
     * Same pattern with the Alipay prefix; the reply comes back under code 21 and, unless it is
     * "SUCCESS", becomes the order string for startAlipay.
     */
    private void startAlipayOrder(String data) {
        String orderSn = data.replace("http://quickpay_alipay:", "");
        if (!alipaySent) {
            SdkApi.sendGameAction(activity, this, "pay_order&" + orderSn);
            alipaySent = true;
        }
    }

    /**
     * Same pattern with the 18zfwx prefix; the reply comes back under code 22 as JSON holding a
     * code and a URL.
     */
    private void startPay18(String data) {
        String order_sn = data.replace("http://quickpay_18zfwx:", "");
        if (!payUrlSent18) {
            SdkApi.sendAction(activity, this, "pay_order&" + order_sn);
            payUrlSent18 = true;
        }
    }

    /**
     * Only non-empty, non-http schemes are opened with ACTION_VIEW. The dialog is hidden rather
     * than dismissed, so the fragment is still there for onResume's order check. Failing to start
     * the activity, such as when no app handles the scheme, shows the low-version toast.
     */
    private void openExternalUrl(String externalUrlString) {
        if (!TextUtils.isEmpty(externalUrlString) && !externalUrlString.startsWith("http")
                && !externalUrlString.startsWith("https")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(externalUrlString));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                hideDialog();
            } catch (Exception e) {
                ToastUtils.showLong(activity, ResourceHelper.getString(activity, "game_sdk_win_pay_weixin_alipay_low_version"));
            }
        }
    }

    /**
     * The sign is the MD5 of cpOrderId, the app id and a fixed salt, concatenated in that order;
     * the server's answer arrives under request code 34.
     */
    private void queryOrder() {
        String sign = Utils.getMD5Str(cpOrderId + loginCenter.getConfigInfo().getAppId() + "YOUR_SIGN_SALT");
        SdkApi.sendSdkAction(activity, this, "chkorder&cporderid=" +
                cpOrderId + "&appid=" + loginCenter.getConfigInfo().getAppId() + "&sign=" + sign + "&ostype=android");
    }

    /**
     * Login pages close at once. Other pages step back through WebView history first, and only at
     * the first page (whose history was cleared on load) call dismissListener and close.
     */
    private void onBackPressedAction() {
        if ("qqlogin".equals(actionType) || "sinalogin".equals(actionType)) {
            dismissDialog();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismissListener.onDismiss();
                dismissDialog();
                isShowing = false;
            }
        }

    }

    /**
     * Only "payback" also calls dismissListener; "pay" and every other value just dismiss and
     * clear isShowing.
     */
    private void closeDialog(String orderid) {
        if (orderid.equals("pay")) {
            dismissDialog();
            isShowing = false;
        } else if (orderid.equals("payback")) {
            dismissDialog();
            dismissListener.onDismiss();
            isShowing = false;
        } else {
            dismissDialog();
            isShowing = false;
        }
    }

    /**
     * Used by request code 22 to open the payment URL the server returned in an outside viewer.
     */
    private void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Payment codes 18 to 22 share a pattern: reset the flag, treat an empty reply as a cancel,
     * treat "SUCCESS" as paid with cpOrderId, and otherwise pass the reply on to the matching
     * handler step.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case 21:
                alipaySent = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(payCancelMsg);
                } else {
                    try {
                        if (result.toString() == null) {
                            handler.sendEmptyMessage(payCancelMsg);
                        } else if ("SUCCESS".equals(result.toString())) {
                            sendResultMessage(paySuccessMsg, cpOrderId, null);
                        } else {
                            sendResultMessage(alipayResultMsg, result.toString(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                }
                break;

            case 18:
                pribetraWxSent = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(payCancelMsg);
                } else {
                    try {
                        if (result.toString() == null) {
                            handler.sendEmptyMessage(payCancelMsg);
                        } else if ("SUCCESS".equals(result.toString())) {
                            sendResultMessage(paySuccessMsg, cpOrderId, null);
                        } else {
                            sendResultMessage(pribetraWxUrlMsg, result.toString(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                }
                break;

            case 19:
                pribetraZfbSent = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(payCancelMsg);
                } else {
                    try {
                        if (result.toString() == null) {
                            handler.sendEmptyMessage(payCancelMsg);
                        } else if ("SUCCESS".equals(result.toString())) {
                            sendResultMessage(paySuccessMsg, cpOrderId, null);
                        } else {
                            sendResultMessage(pribetraWxUrlMsg, result.toString(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                }
                break;

            case 20:
                zaltedexSent = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(payCancelMsg);
                } else {
                    try {
                        if (result.toString() == null) {
                            handler.sendEmptyMessage(payCancelMsg);
                        } else if ("SUCCESS".equals(result.toString())) {
                            sendResultMessage(paySuccessMsg, cpOrderId, null);
                        } else {
                            sendResultMessage(zaltedexUrlMsg, result.toString(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                }
                break;

            // Here the reply must be JSON whose code is 200 and whose url is non-null, as returned
            // by Utils.checkEmpty; anything else, including a parse failure, reports a cancel.
            case 22:
                payUrlSent18 = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(payCancelMsg);
                } else {
                    try {
                        if (result.toString() == null) {
                            handler.sendEmptyMessage(payCancelMsg);
                        } else if ("SUCCESS".equals(result.toString())) {
                            sendResultMessage(paySuccessMsg, cpOrderId, null);
                        } else {
                            JSONObject jsonData = new JSONObject(result.toString());
                            if (jsonData == null) {
                                handler.sendEmptyMessage(payCancelMsg);
                            } else {
                                int errorCode = Utils.checkInt(jsonData.get("code"));
                                String url = Utils.checkEmpty(jsonData.get("url"));
                                if (errorCode != 200 || url == null) {
                                    handler.sendEmptyMessage(payCancelMsg);
                                } else {
                                    openBrowser(activity, url);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                }
                break;

            // Order-query reply. JSON code 1 means paid, and any other code reports a cancel. A
            // missing "orderid" throws JSONException, so unparsable or incomplete replies close
            // the dialog without reporting a result.
            case 34:
                try {
                    JSONObject jsonData = new JSONObject(result.toString());
                    int errorCode = Utils.checkInt(jsonData.get("code"));
                    jsonData.get("orderid").toString();
                    if (errorCode == 1) {
                        sendResultMessage(paySuccessMsg, cpOrderId, null);
                    } else {
                        handler.sendEmptyMessage(payCancelMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeDialog("");
                }
                break;

            // The QQ token reply is form-encoded, such as
            // "access_token=T1&expires_in=7776000&refresh_token=R". Offsets +13 and +12 skip
            // "access_token=" and "&expires_in=", which gives "T1" and "7776000". The openid
            // request is then sent once, guarded by openIdRequested.
            case 31:
                qqTokenRequested = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(loginFailMsg);
                } else {
                    try {
                        String resultstring = result.toString();

                        if (resultstring != null) {
                            int access_token_index = resultstring.indexOf("access_token");
                            int expires_in_index = resultstring.indexOf("&expires_in=");
                            int refreshTokenIndex = resultstring.indexOf("&refresh_token=");
                            if (access_token_index != -1) {
                                accessToken = resultstring.substring(access_token_index + 13, expires_in_index);
                                String expires_in = resultstring.substring(expires_in_index + 12, refreshTokenIndex);

                                if (!openIdRequested) {
                                    SdkApi.getOpenId(activity, PayWebDialog.this, accessToken);
                                    openIdRequested = true;
                                }
                                SharedPreferences userSp = activity.getSharedPreferences("qq_" + null, Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = userSp.edit();
                                edit.putString("access_token", accessToken);
                                edit.putString("expires_in", expires_in);
                                edit.putString("openid", null);
                                edit.commit();
                            } else {
                                handler.sendEmptyMessage(loginFailMsg);
                            }
                        } else {
                            handler.sendEmptyMessage(loginFailMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(loginFailMsg);
                    }
                }
                break;

            // The openid reply is wrapped as "callback( {...} );". Removing the wrapper and all
            // spaces leaves plain JSON, and its openid is posted together with the stored
            // accessToken.
            case 32:
                openIdRequested = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(loginFailMsg);
                } else {
                    String resultstring = result.toString();
                    if (resultstring.indexOf("callback") != -1) {
                        resultstring = resultstring.replace("callback(", "");
                        resultstring = resultstring.replace(");", "");
                        resultstring = resultstring.replace(" ", "");
                        try {
                            JSONObject json = new JSONObject(resultstring);
                            String openid = json.getString("openid");
                            if (openid != null) {
                                sendResultMessage(qqLoginMsg, openid, accessToken);
                            } else {
                                handler.sendEmptyMessage(loginFailMsg);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(loginFailMsg);
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(loginFailMsg);
                    }
                }
                break;

            // The Sina reply is JSON with access_token, expires_in and uid, which are saved in
            // preferences named uid + "_sina" before the login message is posted. A JSONException
            // is only logged, so no message is posted and the dialog stays open.
            case 17:
                sinaAuthSent = false;
                if (result == null || result.toString().length() <= 0) {
                    handler.sendEmptyMessage(loginFailMsg);
                } else {
                    String authorizeInfo = result.toString();
                    if (authorizeInfo != null) {
                        int access_token_index = authorizeInfo.indexOf("access_token");
                        if (access_token_index != -1) {
                            try {
                                String access_token = new JSONObject(authorizeInfo).getString("access_token");
                                String expires_in = new JSONObject(authorizeInfo).getString("expires_in");
                                String uid = new JSONObject(authorizeInfo).getString("uid");
                                SharedPreferences userSp = activity.getSharedPreferences(uid + "_sina", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = userSp.edit();
                                edit.putString("access_token", access_token);
                                edit.putString("expires_in", expires_in);
                                edit.putString("uid", uid);
                                edit.commit();
                                if (uid != null) {
                                    sendResultMessage(sinaLoginMsg, uid, access_token);
                                } else {
                                    handler.sendEmptyMessage(loginFailMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            handler.sendEmptyMessage(loginFailMsg);
                        }
                    } else {
                        handler.sendEmptyMessage(loginFailMsg);
                    }
                }
                break;
        }
    }

    /**
     * Payment requests reset their flag and report a cancel, and a failed order query also clears
     * wxPayPending. The QQ token and openid failures only reset their flags, so the dialog stays
     * open without a failure toast.
     */
    @Override
    public void onError(int requestCode, int errorType) {
        switch (requestCode) {
            case 21:
                alipaySent = false;
                handler.sendEmptyMessage(payCancelMsg);
                break;

            case 18:
                pribetraWxSent = false;
                handler.sendEmptyMessage(payCancelMsg);
                break;

            case 19:
                pribetraZfbSent = false;
                handler.sendEmptyMessage(payCancelMsg);
                break;

            case 20:
                zaltedexSent = false;
                handler.sendEmptyMessage(payCancelMsg);
                break;

            case 22:
                payUrlSent18 = false;
                handler.sendEmptyMessage(payCancelMsg);
                break;

            case 34:
                wxPayPending = false;
                handler.sendEmptyMessage(payCancelMsg);
                break;

            case 31:
                qqTokenRequested = false;
                break;

            case 32:
                openIdRequested = false;
                break;
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        // commitAllowingStateLoss lets this run even after the activity has saved its state. The
        // tag comes from this object's toString.
        fragmentManager.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    /**
     * getDialog is null before the dialog has been created, so calls from early callbacks do
     * nothing instead of throwing.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Hides the window but keeps the fragment and dialog alive, so openExternalUrl can leave the
     * payment in progress while an outside app is in front.
     */
    public void hideDialog() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }
}
