/*
 * Sends an order JSON to a payment service in the wallet app over a bound AIDL interface, and
 * reports outcomes to the caller's Handler as a message whose what is the caller's code and whose
 * obj is a JSON string. pay stores the order, code and handler, then CheckVersionTask fetches
 * version info over HTTP; its onPostExecute checks the installed app through YouniHelper. If that
 * check passes, performPay binds the service and, on a worker thread, waits on lock for the
 * binder, registers mCallback and calls pay; otherwise a download page is shown, and a
 * package-added receiver resumes performPay once the expected package is installed. mPaying blocks
 * overlapping payments.
 */
package com.quararex.youni.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltedex.smc.sdk.http.SimpleHttpClient;

import org.json.JSONObject;

public class YouniPay {

    private Context mContext;
    /**
     * True from binding until completion, timeout, a remote failure or a disconnect; performPay
     * does nothing while it is set.
     */
    private boolean mPaying;

    private static final String CHECK_VERSION_URL = "http://switch.apps.wallet.example/services/switch/list";
    private static final String TEST_CHECK_VERSION_URL = "http://temp.wallet.example/services/switch/list";

    private static final String GUIDE_URL = "http://wallet.example/face-pay/show-error";
    private static final String TEST_GUIDE_URL = "http://wallet.example/face-pay-test/show-error";

    /**
     * Static, so it is shared by every instance; setTEST also switches guideUrl to match.
     */
    private static boolean isTest = false;
    public static String guideUrl = GUIDE_URL;

    private Handler callback;

    public YouniPay(Context context) {
        this.mContext = context;
    }

    /**
     * The arguments are kept in fields because the version check and the service calls run
     * asynchronously and read them from there.
     */
    public void pay(String orderInfoJson, int what, Handler h) {
        myWhat = what;
        callback = h;
        jsonParams = orderInfoJson;

        getVersionInfo();
    }

    IYouniPayApi iYouniPayApi = null;
    /**
     * Monitor that hands the binder from onServiceConnected on the main thread to the worker
     * thread waiting in performPay.
     */
    Integer lock = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                // Assigned and notified while holding lock, so the waiting worker wakes and sees
                // the binder.
                iYouniPayApi = IYouniPayApi.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            iYouniPayApi = null;
            // Tells the worker not to call pay if the service drops after connecting; a payment in
            // progress is reported to the caller as the client having exited.
            serviceDisconnected = true;
            if (mPaying) {
                Message msg = new Message();
                msg.what = myWhat;
                msg.obj = "{\"transStatus\":\"00\",\"msg\":\"有你客户端已退出\"}";
                callback.sendMessage(msg);
                mPaying = false;
            }
        }
    };

    /**
     * Returns null on any exception or a non-"0" resultCode; optString gives "" for a missing
     * code, which also leads to null.
     */
    public class CheckVersionTask extends AsyncTask<Void, Void, Version> {
        @Override
        protected Version doInBackground(Void... params) {
            try {
                SimpleHttpClient http = SimpleHttpClient.INSTANCE();
                Bundle b = new Bundle();
                b.putString("v", "0.01");
                b.putString("key", "sdp_sdk_jdw_ver_chk");
                b.putString("from", "sdp_sdk");
                // isTest selects the test endpoint.
                String ret = http.sendGetMessage(isTest ? TEST_CHECK_VERSION_URL : CHECK_VERSION_URL, b);
                JSONObject jsonObject = new JSONObject(ret);
                String resultCode = jsonObject.optString("resultCode");
                if (resultCode == null || resultCode.equals("0")) {
                    JSONObject resultObject = jsonObject.optJSONObject("result");
                    // A missing result or key object throws NullPointerException below, which the
                    // empty catch turns into null.
                    JSONObject keyValue = resultObject.optJSONObject("sdp_sdk_jdw_ver_chk");
                    Version version = new Version();
                    // optInt gives 0 and optString gives "" for missing keys, and
                    // checkIsYouniInstalled replaces those with its defaults.
                    version.setExpectedVersion(keyValue.optInt("version"));
                    version.setMsg(keyValue.optString("msg"));
                    version.setSha1(keyValue.optString("sha1"));
                    version.setPkg(keyValue.optString("pkg"));
                    version.setMd5(keyValue.optString("md5"));
                    version.setUrl(keyValue.optString("url"));
                    return version;
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Version result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the dialogs and receiver registration that follow happen
            // there.
            checkInstalledYouni(myWhat, callback, result);
        }
    }

    private int myWhat;
    private String jsonParams;

    /**
     * From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so the
     * thread pool keeps this check from queueing behind other tasks.
     */
    private void getVersionInfo() {
        CheckVersionTask checkVersionTask = new CheckVersionTask();
        //兼容hc及以上api
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            checkVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkVersionTask.execute();
        }
    }

    private void checkInstalledYouni(final int what, final Handler callback, Version v) {
        if (v != null) {
            // Sets the static package name that the install receiver compares against; performPay
            // itself binds a fixed package.
            YouniHelper.PKG_NAME = v.pkg;

            final YouniHelper youniHelper = YouniHelper.getInstance(mContext);
            boolean youniInstalled = youniHelper.checkIsYouniInstalled(v, isIsTest());
            if (youniInstalled) {
                performPay(jsonParams);
            } else {
                ApkHelper.AppCheckResult result = null;
                if (youniHelper.apkHelper != null) {
                    result = youniHelper.apkHelper.appCheckResult;
                }
                // The flag keeps the receiver from being registered twice across repeated checks.
                if(!isReceiverRegistered) {
                    IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                    filter.addDataScheme("package");
                    mContext.registerReceiver(mPackageInstallationListener, filter);
                    isReceiverRegistered = true;
                }
                // Reset so that dismissing the page reports a user cancel unless the receiver sets
                // it first.
                installed = false;
                downloadPage = new DownloadWebPage(mContext);
                // Not cancelable, so the page closes only through dismiss and the listener below.
                downloadPage.setCancelable(false);
                downloadPage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isReceiverRegistered) {
                            mContext.unregisterReceiver(mPackageInstallationListener);
                            isReceiverRegistered = false;
                        }
                        if (!installed) {
                            Message msg = new Message();
                            msg.what = what;
                            msg.obj = "{\"transStatus\":\"00\",\"msg\":\"用户已取消\"}";
                            callback.sendMessage(msg);
                        }
                    }
                });
                downloadPage.show();
            }
        } else {
            // A null Version means the version check failed, and the caller is told so.
            Message msg = new Message();
            msg.what = what;
            msg.obj = "{\"transStatus\":\"00\",\"msg\":\"检测版本失败\"}";
            callback.sendMessage(msg);
        }
    }

    private boolean isReceiverRegistered = false;
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:" followed by the package name, hence the
            // prefix in the comparison.
            String packageName = intent.getDataString();
            if (TextUtils.equals(packageName, "package:" + YouniHelper.PKG_NAME)) {
                try {
                    if (jsonParams != null) {
                        if (downloadPage != null) {
                            try {
                                // Set before dismiss so the dismiss listener skips its cancel
                                // message.
                                installed = true;
                                downloadPage.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        performPay(jsonParams);
                    }
                } finally {
                    // Runs even if performPay throws; the flag check avoids a second unregister
                    // after the dismiss listener has already unregistered.
                    if (isReceiverRegistered) {
                        mContext.unregisterReceiver(mPackageInstallationListener);
                        isReceiverRegistered = false;
                    }
                }
            }
        }
    };

    private DownloadWebPage downloadPage;
    private boolean installed;

    /**
     * Id from registerCallback, passed back to unregisterCallback when the payment completes.
     */
    private long registeredCallbackId;

    public void performPay(final String orderInfoJson) {
        if (!mPaying) {
            mPaying = true;
            // Stale binder and flag are cleared before binding, so the worker waits for this
            // connection.
            iYouniPayApi = null;
            serviceDisconnected = false;
            Intent intent = new Intent();
            intent.setClassName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService");
            // Bound through the application context so the binding does not depend on the lifetime
            // of an activity context.
            mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            new Thread() {
                public void run() {
                    try {
                        // The null check and wait share lock with onServiceConnected, so a
                        // connection arriving before the wait skips it and one arriving during it
                        // wakes it.
                        synchronized (lock) {
                            if (iYouniPayApi == null) {
                                // Waits at most 30000 ms; afterwards a still-null binder is
                                // treated as a timeout.
                                lock.wait(30000);  //等待30秒
                            }
                        }
                        if (iYouniPayApi == null) {
                            Message msg = new Message();
                            msg.what = myWhat;
                            msg.obj = "{\"transStatus\":\"00\",\"msg\":\"超时:无法呼出有你支付服务\"}";
                            callback.sendMessage(msg);
                            mPaying = false;
                            mContext.getApplicationContext().unbindService(serviceConnection);
                        } else {
                            registeredCallbackId = iYouniPayApi.registerCallback(mCallback);  //注册回调函数

                            // A disconnect after registration skips pay, because
                            // onServiceDisconnected has already reported to the caller.
                            if (!serviceDisconnected) {
                                iYouniPayApi.pay(orderInfoJson, mContext.getPackageName());
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // Reports only if no other path has already ended the payment.
                        if (mPaying) {
                            Message msg = new Message();
                            msg.what = myWhat;
                            msg.obj = "{\"transStatus\":\"00\",\"msg\":\"无法呼出有你支付服务\"}";
                            callback.sendMessage(msg);
                            mPaying = false;
                            mContext.getApplicationContext().unbindService(serviceConnection);
                        }
                    }
                }
            }.start();
        }
    }

    private boolean serviceDisconnected;

    /**
     * 支付结束后 unbind service, unregister callback
     */
    private IBizCallback mCallback = new IBizCallback.Stub() {

        // Called by the service over binder; the Handler delivers the result JSON on its own
        // thread, and the binding is then released.
        public void onComplete(String json) throws RemoteException {
            Log.d("pay", "onComplete");
            Message msg = new Message();
            msg.what = myWhat;
            msg.obj = json;
            callback.sendMessage(msg);
            mPaying = false;
            mContext.getApplicationContext().unbindService(serviceConnection);
            iYouniPayApi.unregisterCallback(registeredCallbackId);
        }
    };

    public static boolean isIsTest() {
        return isTest;
    }

    /**
     * @param isTest 是否切换到测试环境
     */
    public static void setTEST(boolean isTest) {
        YouniPay.isTest = isTest;
        guideUrl = isTest ? TEST_GUIDE_URL : GUIDE_URL;
    }
}
