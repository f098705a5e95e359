/*
 * Runs one HTTP request per instance on a new thread and hands the outcome to an HttpCallback on
 * the main thread. execute first checks connectivity. request then builds a k=v&k=v query from
 * params and takes the URL for this type from SdkApi.apiUrls. It uses GET with the query appended
 * when the type is listed in SdkApi.altUrlCodes, and a form POST otherwise. deliver is the only
 * path to the callback.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belnedor.sdk.center.ResourceHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求：type为请求类型，地址取SdkApi.apiUrls[type]，参数拼成k=v&k=v（值由调用方自行编码）。
 * altUrlCodes中的类型用GET（参数在地址中），其余用POST表单；子线程执行，结果回到主线程。
 */
public class ApiTask {

    public interface HttpCallback {
        void onSuccess(int type, Object response);

        void onError(int type, int statusCode);
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which thread calls
     * deliver.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private int type;
    private HttpCallback listener;
    private Map<String, String> params;

    public ApiTask(Context context, int type, HttpCallback listener, Map<String, String> params) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.params = params;
    }

    public void execute() {
        if (!Utils.isNetworkAvailable(context)) {
            // Having no network is reported as a success carrying the localized net-error text,
            // not through onError. Callers compare the response against that text.
            deliver(true, ResourceHelper.getString(context, "game_sdk_win_net_error"), 0);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                request();
            }
        }.start();
    }

    private void request() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Values are appended as given, so callers must encode them first. For example, {a=1,
            // b=x} gives a=1&b=x, in the map's iteration order.
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String url = SdkApi.apiUrls[type];
        boolean get = false;
        for (int code : SdkApi.altUrlCodes) {
            // Scans the whole array; a type listed anywhere in it selects GET.
            get |= code == type;
        }
        if (get) {
            // Adds "?" only when the URL lacks one, then appends the query.
            url += (url.indexOf('?') == -1 ? "?" : "") + query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Only 200 counts as success. Any other status goes to onError with that status, and
            // I/O failures report -1.
            if (status == HttpURLConnection.HTTP_OK) {
                deliver(true, new String(Utils.getBytes(conn.getInputStream()), "UTF-8"), status);
            } else {
                deliver(false, null, status);
            }
        } catch (IOException e) {
            Utils.E("ApiTask " + type + " " + e);
            deliver(false, null, -1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final boolean success, final String response, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(type, response);
                } else {
                    listener.onError(type, status);
                }
            }
        });
    }
}
