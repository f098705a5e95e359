/*
 * Shows a sequence of full-screen splash images and then hands off to MainActivity. startSplash
 * sets a single ImageView as the content view and loads the image ids by naming convention. A
 * timer then swaps the image every two seconds on the UI thread. Once the list is used up, start
 * launches MainActivity with the last image id and finishes. The ids list is shared between the
 * loader, the timer and start, which clears it.
 */
package com.qk.plugin.js.shell;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quicksdk.QuickSdkSplashActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends QuickSdkSplashActivity {
	private static final String TAG = "jsShell.sa";

	private ImageView mSplashView;
	/**
	 * Prefix of drawable names; loadSplashIds appends 0, 1, 2 and so on.
	 */
	private String name = "splash_img_";
	private ArrayList<Integer> ids = new ArrayList<Integer>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHideVirtualKey(getWindow());
	}

	/**
	 * 
	 * 启动闪屏的时候需要回调此方法, 在里面实现上一个闪屏 跳转 下个页面的功能
	 */
	@Override
	public void startSplash() {
		mSplashView = new ImageView(this);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSplashView.setLayoutParams(lp);
		setContentView(mSplashView);
		loadSplashIds();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int count = 0;

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first tick runs at once, so three images show at 0, 2 and 4 seconds
						// and the hand-off happens at 6 seconds; with no images it happens on the
						// first tick.
						if (count >= ids.size()) {
							timer.cancel();
							count = 0;
							start();
						} else {
							mSplashView.setBackground(getResources().getDrawable(ids.get(count++)));
						}
					}
				});
			}
		}, 0, 2000);

	}

	public void start() {
		Intent intent = new Intent(this, MainActivity.class);
		if (ids.size() > 0) {
			intent.putExtra("id", ids.get(ids.size() - 1));
		}
		ids.clear();
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * 依次收集 splash_img_0、splash_img_1 ... 的drawable资源id
	 */
	public void loadSplashIds() {
		// getIdentifier returns 0 for a missing resource, so collection stops at the first gap:
		// with splash_img_0, splash_img_1 and splash_img_3 only the first two are used.
		int i = 0;
		int id = getResources().getIdentifier(name + i, "drawable", getPackageName());
		while (id > 0) {
			ids.add(id);
			id = getResources().getIdentifier(name + ++i, "drawable", getPackageName());
		}
	}

	@Override
	public int getBackgroundColor() {
		Log.d(TAG, "getBackgroundColor");
		return Color.WHITE;
	}

	/**
	 * 闪屏停止后，会调用此方法
	 */
	@Override
	public void onSplashStop() {
		Log.d(TAG, "onSplashStop");
	}

	/**
	 * 
	 * 启动闪屏时 不允许点击back
	 */
	@Override
	public void onBackPressed() {}
	
	/**
	 * 隐藏虚拟导航栏
	 */
	public void setHideVirtualKey(Window window){
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
	}
}
