/*
 * Checks that the wallet app is installed with the expected package, signing digests and version,
 * and otherwise downloads its APK into the app cache and offers to install it. One shared instance
 * is kept, and each getInstance call swaps in the caller's context. checkIsYouniInstalled builds
 * an ApkHelper and keeps it in a public field, so callers can read its check result afterwards.
 * downloadYouni starts DownloadYouniTask: onPreExecute shows a progress dialog, the background
 * step streams the file while updating that dialog and watching the stopped flag, and
 * onPostExecute closes the dialog and shows an install prompt, a cancel toast or a failure dialog.
 */
package com.quararex.youni.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class YouniHelper {

    private Context mContext;
    /**
     * Not final: YouniPay overwrites it with the package from the fetched version info, and it is
     * the fallback when a Version gives no package.
     */
    public static String PKG_NAME = "com.quararex.youni.wallet";

    /**
     * Fallback signing digests, used by checkIsYouniInstalled when the Version leaves md5 or sha1
     * empty.
     */
    public static final String expectedMD5Digest = "51:22:6E:21:C8:75:02:DC:60:EB:73:3D:DD:97:82:27";
    public static final String expectedSHA1Digest = "B7:D9:C6:68:BF:03:06:68:7D:75:E5:C0:55:87:EA:80:18:82:A1:71";
    /**
     * Fallback version, used whenever the Version's expectedVersion is zero or negative.
     */
    public static final int expectedVersion = 1;

    /**
     * Created in onPreExecute, updated from the background download loop, and dismissed and nulled
     * by closeProgress.
     */
    private ProgressDialog mProgress = null;

    public ApkHelper apkHelper;

    private static YouniHelper downloader;
    public static final String downloadUrl = "http://wallet.example/download/android?net=web&from=sdp_sdk_jdw&ver=1.0.0";

    /**
     * Set by the progress dialog's cancel listener on the UI thread and polled by the download
     * loop on the background thread.
     */
    private boolean stopped;

    /**
     * Result codes of downloadApkFromURL; onPostExecute sends any value other than success or
     * cancel to the failure dialog.
     */
    private static final int DOWNLOAD_FAILED = -1;

    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int DOWNLOAD_CANCEL = 1;

    /**
     * The install dialog rebuilds this same cache path, so both must keep using this name.
     */
    private static final String TEMP_APK_NAME = "jdw_tmp.apk";

    private static Integer lock = 0;

    private YouniHelper(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation under lock; later calls replace the stored context so that dialogs
     * attach to the most recent caller.
     */
    public static YouniHelper getInstance(Context context) {
        if (downloader == null) {
            synchronized (lock) {
                if (downloader == null) {
                    downloader = new YouniHelper(context);
                }
            }
        } else {
            synchronized (lock) {
                downloader.mContext = context;
            }
        }
        return downloader;
    }

    /**
     * @param isTest 为true时不校验应用签名
     * @return 是否已安装符合要求的Youni客户端
     */
    public boolean checkIsYouniInstalled(Version v, boolean isTest) {
        boolean result = false;
        // A fresh ApkHelper per check, so apkHelper.appCheckResult always reflects the latest
        // call.
        apkHelper = new ApkHelper(mContext);

        // Each field falls back to its default, e.g. v.expectedVersion 0 becomes expectedVersion 1
        // and an empty v.md5 becomes expectedMD5Digest.
        if (isTest) {
                    /*
                     * 测试接口
                     * 不做应用程序签名检查，只校验包名是否正确及程序的运行版本
                     */
            result = apkHelper.checkAppWithoutDigest(TextUtils.isEmpty(v.pkg) ? PKG_NAME : v.pkg, v.expectedVersion > 0 ? v.expectedVersion : expectedVersion);
        } else {
                    /*
                     * 正式接口
                     * 应用程序签名检查，校验1-3项
                     * 1、包名是否如正确
                     * 2、程序签名是否与期望值一致
                     * 3、程序版本是否一致
                     */
            result = apkHelper.checkApp(TextUtils.isEmpty(v.pkg) ? PKG_NAME : v.pkg, TextUtils.isEmpty(v.md5) ? expectedMD5Digest : v.md5, TextUtils.isEmpty(v.sha1) ? expectedSHA1Digest : v.sha1, v.expectedVersion > 0 ? v.expectedVersion : expectedVersion);
        }
        return result;
    }

    public void downloadYouni(String url) {
        // A null or empty url falls back to downloadUrl.
        new DownloadYouniTask().execute(TextUtils.isEmpty(url) ? downloadUrl : url);
    }

    // 下载安装包到缓存目录
    private int downloadApkFromURL(String youniURL) throws IOException {
        // Cleared first so that a cancel from an earlier download does not abort this one.
        stopped = false;

        URL url = new URL(youniURL);
        URLConnection con = url.openConnection();
        if (con == null) {
            throw new IOException();
        }
        // getContentLength returns -1 when the server sends no length, and that value goes
        // straight into setMax.
        int contentLen = con.getContentLength();
        mProgress.setMax(contentLen);
        int readBytesSum = 0;
        int bytesReaded = 0;
        byte[] buffer = new byte[1024];
        InputStream is = con.getInputStream();
        // An existing file is reused; FileOutputStream truncates it, so old bytes never mix with
        // the new download.
        File targetFile = new File(mContext.getCacheDir(), TEMP_APK_NAME);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        // Mode 644 makes the file in the private cache directory readable by other processes, such
        // as the package installer opened later.
        Runtime.getRuntime().exec(new String[] {"chmod", "644", targetFile.getAbsolutePath()});
        OutputStream os;
        // If the output cannot be opened, the already opened input stream is closed before
        // rethrowing.
        try {
            os = new FileOutputStream(targetFile);
        } catch (IOException e) {
            is.close();
            throw e;
        }

        try {
            // Cancellation is checked before each chunk is written, and returning from inside try
            // still runs finally, so both streams are closed and a partial file is left behind.
            while ((bytesReaded = is.read(buffer, 0, buffer.length)) > 0) {
                if (stopped) {
                    return DOWNLOAD_CANCEL;
                }

                os.write(buffer, 0, bytesReaded);
                readBytesSum = readBytesSum + bytesReaded;

                // Progress is the running byte total, e.g. after three full 1024-byte reads it is
                // 3072.
                mProgress.setProgress(readBytesSum);
            }

            os.flush();
        } catch (Exception e) {
            return DOWNLOAD_FAILED;
        } finally {
            is.close();
            os.close();
        }

        return DOWNLOAD_SUCCESS;
    }

    /**
     * Any exception from dismiss, e.g. when its window is already gone, is only printed.
     */
    private void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button opens the cached APK through a file URI with the package-archive MIME
     * type; FLAG_ACTIVITY_NEW_TASK lets it start even when mContext is not an activity.
     */
    private void showInstallConfirmDialog() {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
        tDialog.setTitle("安装提示");
        tDialog.setMessage("点击确定，立即安装！");
        tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String apkPath = mContext.getCacheDir().getAbsolutePath() + "/" + TEMP_APK_NAME;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");

                mContext.startActivity(intent);
            }
        });
        tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        tDialog.show();
    }

    /**
     * Shown for any result that is neither success nor cancel.
     */
    private void showDownloadFailedDialog() {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
        tDialog.setTitle("提示");
        tDialog.setMessage("下载Youni失败,请检查手机联网状态是否良好");
        tDialog.setPositiveButton("关闭", null);
        tDialog.show();
    }

    /**
     * Runs one download per execute call, with the URL as the single parameter and one of the
     * DOWNLOAD_ codes as the result.
     */
    class DownloadYouniTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            mProgress = new ProgressDialog(mContext);
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 弹出确认提示框提示是否确认取消下载
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("确认取消下载Youni客户端吗？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /*
                             * do nothing
                             */
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgress.setCancelable(true);
                            mProgress.setTitle("正在下载：Youni客户端");
                            mProgress.show();
                        }
                    });

                    builder.show();
                }
            });
            mProgress.setCancelable(true);
            // This replaces the listener set above, so cancelling the progress dialog only raises
            // stopped, which ends the loop at its next chunk.
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    stopped = true;
                }
            });
            mProgress.setTitle("正在下载：Youni客户端");
            mProgress.show();
        }

        @Override
        protected Integer doInBackground(String... param) {
            try {
                // Only the first URL is used.
                return downloadApkFromURL(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return DOWNLOAD_FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before whichever result dialog follows.
            closeProgress();

            switch (result) {
                case DOWNLOAD_SUCCESS:
                    showInstallConfirmDialog();
                    break;

                case DOWNLOAD_CANCEL:
                    Toast.makeText(mContext, "下载已取消", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    showDownloadFailedDialog();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgress.setProgress(progress[0]);
        }
    }
}
