/*
 * Application entry that runs the base application setup first, then starts the X5 web kernel
 * environment. Its callback only logs when the core and the view finish initialising. Any
 * exception thrown while starting it is logged and swallowed, so app startup continues.
 */
package com.qk.plugin.js.shell;

import android.util.Log;

import com.quicksdk.QuickSdkApplication;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 
 * 这里的Application需要在AndroidManifest.xml中的application节点加入
 * android:name="com.qk.plugin.js.shell.GameApplication"
 */
public class GameApplication extends QuickSdkApplication {

	private static final String TAG = "jsShell.gapp";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "app onCreate");

		try {
			QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

				@Override
				public void onViewInitFinished(boolean arg0) {
					// x5內核初始化完成的回调
					Log.i(TAG, "----------onViewInitFinished is----------" + arg0);
				}

				@Override
				public void onCoreInitFinished() {
					Log.i(TAG, "----------onCoreInitFinished----------");
				}
			};
			// x5内核初始化接口
			QbSdk.initX5Environment(getApplicationContext(), cb);
		} catch (Exception e) {
			Log.e(TAG, "腾讯X5初始化异常：" + e.toString());
		}
	}
}
