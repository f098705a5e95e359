/*
 * A full-screen dialog with a row of two buttons above a WebView that loads YouniPay.guideUrl. The
 * download button passes the fixed YouniHelper.downloadUrl to YouniHelper.downloadYouni. A
 * download started from inside the page passes that download's own URL instead, so both routes end
 * in the same helper.
 */
package com.quararex.youni.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 未安装符合要求的有你客户端时展示的下载引导页
 */
public class DownloadWebPage extends Dialog {

    private final Context mContext;

    public DownloadWebPage(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(mContext);
        Button download = new Button(mContext);
        download.setText("下载有你客户端");
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouniHelper.getInstance(mContext).downloadYouni(YouniHelper.downloadUrl);
            }
        });
        Button close = new Button(mContext);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Zero width with weight 1 on both buttons splits the bar into two equal halves.
        bar.addView(download, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                YouniHelper.getInstance(mContext).downloadYouni(url);
            }
        });
        // Zero height with weight 1 lets the WebView take all the height left below the button
        // bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        // Called after setContentView so the dialog window fills the screen instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(YouniPay.guideUrl);
    }
}
