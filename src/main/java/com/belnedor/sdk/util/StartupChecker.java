/*
 * Checks a server for a newer build of the running app. When one is offered, it asks the user,
 * downloads the package in parallel byte ranges and opens the system installer. startUpdate sends
 * the app id, channel id and current version code through SdkApi.checkVersion, with this object as
 * the callback. onSuccess parses the reply and posts to a Handler, which shows the confirm dialog
 * and then the progress dialog that starts a DownloadTask. DownloadTask splits the file into ten
 * ranges, runs one DownloadChunk thread per range and polls them each second, reporting progress,
 * completion or failure back through the Handler, with the volatile cancelled and failed flags
 * shared by all these threads.
 */
package com.belnedor.sdk.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belnedor.sdk.center.ResourceHelper;

/**
 * Acts as the HttpCallback for the version check; packageName and downloadUrl must be set by
 * onSuccess before the download starts, since startDownload builds the target path and the request
 * from them.
 */
public class StartupChecker implements ApiTask.HttpCallback {

    private Context context;
    /**
     * Set by the progress dialog's cancel button or by the monitor loop after a failure; each
     * chunk checks it before every read and stops, and the monitor exits on its next poll.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by any chunk thread whose request or write throws; the monitor loop turns it into
     * cancelled so the remaining chunks stop too.
     */
    private volatile boolean failed = false;
    private int appId;
    private String packageName;
    private String downloadUrl;
    private int channelId;
    private int versionCode;
    private int isUpdate;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private TextView progressInfo;
    /**
     * Assigned in startDownload and read again by installApk, so the install looks in the same
     * folder the chunks wrote to.
     */
    private String downloadDir;


    public StartupChecker(Context context) {
        this.context = context;
    }

    /**
     * Stores the ids used in the request and fires the version check; the result arrives later
     * through onSuccess or onError.
     */
    public void startUpdate(int appId, int channelId) throws IOException {
        this.appId = appId;
        this.channelId = channelId;
        requestUpdateInfo();
    }

    /**
     * Shows the update dialog directly, without a version check; the handler also calls it when
     * the server reports an update.
     */
    public void promptUpdate() throws IOException {
        showConfirmDialog();
    }

    /**
     * 请求升级信息
     *
     * @throws IOException
     */
    private void requestUpdateInfo() throws IOException {
        // Kept in the field as well as sent, as a decimal string like the two ids.
        versionCode = getVersionCode(context);
        SdkApi.checkVersion(context, this, appId + "", channelId + "", versionCode + "");
    }

    /**
     * 获取当前程序的版本号
     */
    private int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so the server then receives "0" as the version.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = ResourceHelper.getString(context, "game_sdk_soft_update_title");
        String message = ResourceHelper.getString(context, "game_sdk_soft_update_info");
        builder.setTitle(title);
        builder.setMessage(message);
        String updateText = ResourceHelper.getString(context, "game_sdk_soft_update_updatebtn");
        builder.setPositiveButton(updateText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing update moves on to the progress dialog, which itself starts the
                // download; the later button just closes the dialog with nothing else scheduled.
                showProgressDialog();
            }
        });
        String laterText = ResourceHelper.getString(context, "game_sdk_soft_update_later");
        builder.setNegativeButton(laterText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alterDialog = builder.create();
        // Touching outside does not dismiss, so the user has to pick one of the two buttons.
        alterDialog.setCanceledOnTouchOutside(false);
        alterDialog.show();
    }

    /**
     * Builds the progress view from layout and id names looked up at runtime and keeps the bar and
     * label in fields for the handler to update.
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String updatingTitle = ResourceHelper.getString(context, "game_sdk_soft_updating");
        builder.setTitle(updatingTitle);
        int progressLayoutId = ResourceHelper.getIdByName(context, "layout", "game_sdk_softupdate_progress");
        View view = LayoutInflater.from(context).inflate(progressLayoutId, null);
        int progressId = ResourceHelper.getIdByName(context, "id", "game_sdk_update_progress");
        progressBar = (ProgressBar) view.findViewById(progressId);
        int progressInfoId = ResourceHelper.getIdByName(context, "id", "game_sdk_progress_info");
        progressInfo = (TextView) view.findViewById(progressInfoId);
        builder.setView(view);
        String cancelText = ResourceHelper.getString(context, "game_sdk_soft_update_cancel");
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the flag is set here; the chunk threads and the monitor loop see it on
                // their next check and stop.
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The download starts after the dialog is built, so progressBar and progressInfo are
        // already assigned when the first progress message arrives.
        startDownload();
    }

    /**
     * Percentage written by the monitor thread and read by the handler on message 1; it is a plain
     * field, not carried in the message.
     */
    private int progress;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this
     * StartupChecker, so the dialog and view work below runs there while messages come from the
     * download and callback threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 progress tick, 2 download done, 3 server offers an update, -3 download
            // failed, -2 network error from the version check.
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    progressInfo.setText(progress + "%");
                    break;
                case 2:
                    progressDialog.dismiss();
                    installApk();
                    break;
                case 3:
                    try {
                        promptUpdate();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // No break: after closing the progress dialog it falls through to -2 and shows the
                // same network error toast.
                case -3:
                    progressDialog.dismiss();
                    // then the network error toast below
                case -2:
                    String netErrorText = ResourceHelper.getString(context, "game_sdk_win_net_error");
                    ToastUtils.show(context, netErrorText);
                    break;
            }
        }
    };

    private void startDownload() {
        // The target is download/<packageName> under external storage, with the package name from
        // the server used as the file name.
        String sdCard = Environment.getExternalStorageDirectory() + "/";
        downloadDir = sdCard + "download";
        DownloadTask downloadTask = new DownloadTask(
                downloadDir + "/" + packageName,
                10, this.downloadUrl);
        downloadTask.start();
    }

    private void installApk() {
        File file = new File(downloadDir, packageName);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Owns the range split and the chunk list; its run method is the monitor loop on its own
     * thread, while each chunk runs on another.
     */
    public class DownloadTask implements Runnable {
        private List<DownloadChunk> chunks;
        private String url;
        private String filePath;
        private int threadCount;
        /**
         * Filled by computeRanges from the Content-Length header; stays 0 if that request fails,
         * which the monitor treats as a failure.
         */
        int totalLength = 0;
        private boolean started;

        public DownloadTask(String filePath, int threadCount, String url) {
            this.chunks = new ArrayList<DownloadChunk>();
            this.filePath = filePath;
            this.threadCount = threadCount;
            this.url = url;
        }

        /**
         * run does blocking network work (the length request), so it is started on a new thread
         * instead of being called on the caller's.
         */
        public void start() {
            Thread downloadThread = new Thread(this);
            downloadThread.start();
        }

        @Override
        public void run() {
            // The flag makes the split and the chunk threads happen once even if run is entered
            // again.
            if (!started) {
                createChunks();
                started = true;
            }
            while (true) {
                // Each pass sums the bytes of all chunks; the download counts as finished only
                // when every chunk has set its finished flag.
                int current = 0;
                boolean isFinished = true;
                for (DownloadChunk c : chunks) {
                    current += c.getDownloaded();
                    if (!c.isFinished()) {
                        isFinished = false;
                    }
                }
                // notify ui
                progress = (int) (((float) current / (float) totalLength) * 100);
                // For 1005 total bytes with 402 downloaded the percentage is (402 / 1005) * 100 =
                // 40; with totalLength 0 the float division gives NaN, which casts to 0.
                handler.sendEmptyMessage(1);

                // The !cancelled test makes this fire once: after it sets cancelled the next check
                // breaks out, so -3 is sent a single time, and never after the user cancelled.
                if (!cancelled && (failed || totalLength <= 0)) {
                    // a request failed: stop the other chunks, close the dialog and tell the user
                    cancelled = true;
                    handler.sendEmptyMessage(-3);
                }
                if (cancelled) {
                    break;
                }
                // Reached only when not cancelled, so a cancelled or failed download never reaches
                // the install step.
                if (isFinished) {
                    // download finished, close the dialog and install
                    handler.sendEmptyMessage(2);
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts each chunk thread as it is created and then adds it to the list; chunk indexes
         * start at 1.
         */
        public void createChunks() {
            int[][] ranges = computeRanges();
            File file = new File(this.filePath);
            for (int i = 0; i < ranges.length; i++) {
                int startOffset = ranges[i][0];
                int length = ranges[i][1];
                DownloadChunk chunk = new DownloadChunk(i + 1, length, startOffset, file, this.url);
                Thread downloadThread = new Thread(chunk);
                downloadThread.start();
                chunks.add(chunk);
            }
        }

        /**
         * Opens a connection only to read the Content-Length header, which makes the request; a
         * bad URL, an I/O error or a missing or non-numeric header leaves the result 0.
         */
        public long fetchContentLength() {
            long contentLength = 0;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                // getHeaderField returns null when the header is absent, and Long.parseLong(null)
                // throws NumberFormatException, caught below.
                contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return contentLength;
        }

        /**
         * 计算每条分块下载线程下载的范围
         *
         * @return
         */
        public int[][] computeRanges() {
            // One row per thread, holding start offset and length.
            int ranges[][] = new int[this.threadCount][2];
            // The long length is cast to int, so the split works in int arithmetic.
            totalLength = (int) fetchContentLength();
            // Integer division; the remainder goes to the last range. With 1005 bytes and 10
            // threads each range is 100 bytes at offsets 0, 100 up to 800, and the last starts at
            // 900 with 1005 - 900 = 105 bytes.
            int eachThreadSize = totalLength / this.threadCount;// 每条线程下载的大小
            for (int i = 0; i < ranges.length; i++) {// 计算每条线程的下载的开始位置和长度
                int startPos = i * eachThreadSize;// 开始位置
                int lineSize = eachThreadSize;
                if (i == ranges.length - 1) {
                    lineSize = totalLength - eachThreadSize * i;
                }
                ranges[i][0] = startPos;
                ranges[i][1] = lineSize;
            }
            return ranges;
        }
    }

    /**
     * Downloads one byte range into the shared file; downloaded and finished are read by the
     * monitor thread, hence volatile.
     */
    public class DownloadChunk implements Runnable {
        private int index;
        private int startOffset;
        private File file;
        private String url;
        private int length;
        volatile int downloaded = 0;
        private volatile boolean finished;

        public DownloadChunk(int index, int length, int startOffset, File file, String url) {
            this.index = index;
            this.length = length;
            this.startOffset = startOffset;
            this.file = file;
            this.url = url;
        }

        /**
         * Each chunk opens its own RandomAccessFile on the same path and seeks to its offset, so
         * the chunks write separate regions of one file.
         */
        public void run() {
            RandomAccessFile filer = null;
            BufferedInputStream bufer = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(this.url)
                        .openConnection();
                connection.setRequestMethod("GET");
                // HTTP byte ranges include the end byte, so this asks for length + 1 bytes; the
                // clamp below keeps writes inside this chunk. For start 0 and length 100 it
                // requests bytes 0-100, which is 101 bytes.
                connection.setRequestProperty("Range", "bytes=" + startOffset + "-"
                        + (startOffset + this.length));
                connection.connect();
                // Mode "rwd" writes file content through to storage on each write.
                filer = new RandomAccessFile(this.file, "rwd");
                filer.seek(startOffset);
                bufer = new BufferedInputStream(connection.getInputStream());
                byte[] buffer = new byte[1024 * 4];
                int len;
                // Equivalent to downloaded < length; a zero-length chunk skips the loop and is
                // marked finished at once.
                while (startOffset + downloaded < startOffset + this.length) {
                    // Returns without setting finished; the finally block below still runs.
                    if (cancelled) {
                        if (bufer != null) {
                            try {
                                bufer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (filer != null) {
                            try {
                                filer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(connection != null)
                            connection.disconnect();
                        return;
                    }
                    len = bufer.read(buffer, 0, buffer.length);
                    if (len == -1) {
                        break;
                    }
                    // With length 100 and 98 bytes done, a 4096-byte read is cut to 2 bytes.
                    if (downloaded + len > this.length) {
                        len = this.length - downloaded;
                    }
                    if (len < 0) {
                        break;
                    }

                    filer.write(buffer, 0, len);
                    downloaded += len;
                    if (downloaded == this.length)
                        break;
                }
                // Set whether the loop ended on reaching length or on end of stream.
                finished = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception marks the whole download failed through the shared flag, and
                // finished stays false.
                failed = true;
            } finally {
                if (bufer != null) {
                    try {
                        bufer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (filer != null) {
                    try {
                        filer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Read by the monitor thread each second to build the overall percentage.
         */
        public int getDownloaded() {
            return this.downloaded;
        }

        public boolean isFinished() {
            return this.finished;
        }
    }

    /**
     * Only apiKey 1, the version check, is handled. The reply is either the localized network
     * error text, which becomes message -2, or JSON with isupdate, downurl and packagename; if one
     * of those is missing a JSONException is caught and nothing is posted.
     */
    @Override
    public void onSuccess(int apiKey, Object data) {
        switch (apiKey) {
            case 1:
                if (data != null && data.toString().length() > 0) {
                    try {
                        // The error is recognised by comparing the whole reply with the same
                        // string resource that the toast shows.
                        if (data.toString().equals(ResourceHelper.getString(context, "game_sdk_win_net_error"))) {
                            Message msgNetError = new Message();
                            msgNetError.what = -2;
                            handler.sendMessage(msgNetError);
                        } else {
                            try {
                                JSONObject json = new JSONObject(data.toString());
                                isUpdate = json.getInt("isupdate");
                                downloadUrl = json.getString("downurl");
                                packageName = json.getString("packagename");
                                // The fields are stored even when isupdate is not 1, but only 1
                                // moves on to the confirm dialog, posted through the handler so it
                                // is built on the handler's thread.
                                if (isUpdate == 1) {
                                    handler.sendEmptyMessage(3);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        }
    }

    /**
     * Errors from the version check are ignored; no dialog or toast follows.
     */
    @Override
    public void onError(int apiKey, int errCode) {
        switch (apiKey) {
            default:
                break;
        }
    }
}
