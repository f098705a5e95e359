/*
 * Enqueues an APK download with the system DownloadManager and registers a one-shot receiver that
 * reports completion to the listener. The listener is captured at enqueue time, so setListener
 * must be called before download for that download to be reported.
 */
package com.belnedor.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * 通过系统DownloadManager下载apk，完成后通知监听
 */
public class ApkDownloader {

    public interface DownloadListener {
        void onFinished();

        void onProgress(int progress);
    }

    private static ApkDownloader instance;
    private DownloadListener listener;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static ApkDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * @return 下载任务id，失败为-1
     */
    public long download(Context context, String url) {
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("application/vnd.android.package-archive");
            // Saves into the app's external Downloads directory under the last path segment of the
            // URL; for example, .../v2/game.apk is saved as game.apk.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf('/') + 1));
            final long downloadId = manager.enqueue(request);
            final DownloadListener downloadListener = listener;
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The completion broadcast fires for every download, so only the matching id
                    // is handled. The receiver then unregisters itself before the listener gets
                    // progress 100 and onFinished.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                        context.unregisterReceiver(this);
                        if (downloadListener != null) {
                            downloadListener.onProgress(100);
                            downloadListener.onFinished();
                        }
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            return downloadId;
        } catch (Exception e) {
            Utils.E("download " + e);
            return -1;
        }
    }
}
