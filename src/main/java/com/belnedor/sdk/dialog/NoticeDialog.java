/*
 * A full-screen, cancelable dialog shows a notice web page in a WebView, with a title and a
 * dismiss icon. The notice URL comes from the shared config. onCreateView binds the views and
 * configures the WebView, onActivityCreated loads the URL, and onResume applies the window layout.
 * A page link containing "ac=dismiss", or the dismiss icon, closes the dialog, and closing also
 * finishes the host when it is LoginActivity. Callers can open it hidden with showIn(activity,
 * true). Because the dialog does not exist yet when show is called, that request is stored and
 * applied in onResume.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;

public class NoticeDialog extends DialogFragment {

    private Activity activity;

    private int width = 350;
    private int height = 270;

    private ImageView backIcon, dismissIcon;
    private TextView titleView;
    private WebView webView;

    private GMcenter gmCenter;
    /**
     * Set before show and never cleared, so every resume hides the dialog again while it is true.
     */
    private boolean hidePending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_notice"), null);
        bindViews(rootView);
        // Runs after bindViews because it needs the webView reference.
        configureWebView();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity, "game_sdk_MyAnim");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gmCenter = GMcenter.getInstance(activity);
        loadNotice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A back press cancels through the default dismiss path, not through close(), so the host
        // activity is not finished then.
        getDialog().setCancelable(true);
        // Fills the screen and lets the transparent page background show through.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);

        if (hidePending) {
            hideDialog();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        // App-cache, database and geolocation storage are placed in private app directories made
        // by getDir.
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no size limit on the app cache beyond what WebView itself enforces.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(activity.getDir("appcache", Activity.MODE_PRIVATE).getPath());
        settings.setDatabasePath(activity.getDir("databases", Activity.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(activity.getDir("geolocation", Activity.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebChromeClient(new WebChromeClient() {

        });
    }

    private void loadNotice() {
        titleView.setText(ResourceHelper.getString(activity, "game_sdk_win_notice"));

        // The URL is read from the static config each time the fragment's activity is created.
        webView.loadUrl(GMcenter.getConfigInfo().getNoticeUrl());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning true stops the WebView from loading the URL. For any URL without
            // "ac=dismiss", super decides, and it returns false, so the WebView navigates in
            // place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                if (url.contains("ac=dismiss")) {
                    close();
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
            }
        });
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(ResourceHelper.getViewId(activity, "tv_title"));
        backIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        dismissIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        webView = (WebView) rootView.findViewById(ResourceHelper.getViewId(activity, "web_view"));
        webView.setBackgroundColor(Color.TRANSPARENT);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

    }

    /**
     * dismiss() runs first; the activity is then finished only when it is LoginActivity.
     */
    public void close() {
        dismiss();
        if (getActivity() instanceof LoginActivity) {
            this.getActivity().finish();
        }
    }

    public void showIn(Activity activity, boolean hide) {
        hidePending = hide;
        // Uses show(), which commits normally, so calling it after the activity has saved its
        // state throws IllegalStateException.
        show(activity.getFragmentManager(), toString());
    }

    public void hideDialog() {
        // getDialog() is null until the fragment has created its dialog, so an early call does
        // nothing.
        if (null != getDialog()) {
            getDialog().hide();
        }
    }
}
