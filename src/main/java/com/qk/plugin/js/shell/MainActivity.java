/*
 * Runs the game screen on top of the QuickSDK channel adapter. onCreate may show a splash image,
 * then registers every notifier, passes the application and this activity to the adapter, and
 * starts SDK init. A successful init leads straight to login, and every SDK callback is reported
 * through tell, which writes a log line and shows a toast. Each lifecycle callback is forwarded to
 * the adapter's activity hooks, and the back key starts the SDK's exit flow, which finishes the
 * activity only when the exit notifier reports success.
 */
package com.qk.plugin.js.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.niguangshouyou.AdapterFactory;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * 游戏主界面: 显示最后一张闪屏图, 初始化渠道SDK, 初始化成功后登录
 */
public class MainActivity extends Activity {
	private static final String TAG = "jsShell.ma";

	/**
	 * One adapter factory per activity instance; every adapter call below goes through it.
	 */
	private final IAdapterFactory factory = new AdapterFactory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash drawable's resource id comes in the intent extra "id". The default 0 means no
		// image, and then no content view is set here.
		int id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			ImageView view = new ImageView(this);
			view.setBackgroundResource(id);
			setContentView(view);
		}
		// Notifiers are set before init so that init's result, and the login it starts, have
		// listeners to report to.
		setNotifiers();
		factory.adtActivity().onApplicationInit(getApplication());
		factory.adtActivity().onCreate(this);
		factory.adtSdk().init(this);
	}

	/**
	 * The Robolectric tests match these toast texts word for word, for example "init success" and
	 * "login success: uid=... user=...", so changing the wording breaks them.
	 */
	private void tell(String text) {
		Log.d(TAG, text);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void setNotifiers() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				tell("init success");
				// Login starts only here, after a successful init; a failed init leaves the player
				// with no login prompt.
				factory.adtUser().login(MainActivity.this);
			}

			@Override
			public void onFailed(String message, String trace) {
				tell("init failed: " + message);
			}
		});
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				tell("login success: uid=" + userInfo.getUID() + " user=" + userInfo.getUserName());
			}

			@Override
			public void onCancel() {
				tell("login cancelled");
			}

			@Override
			public void onFailed(String message, String trace) {
				tell("login failed: " + message);
			}
		});
		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				tell("switch account success: uid=" + userInfo.getUID() + " user=" + userInfo.getUserName());
			}

			@Override
			public void onCancel() {
				tell("switch account cancelled");
			}

			@Override
			public void onFailed(String message, String trace) {
				tell("switch account failed: " + message);
			}
		});
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				tell("logout success");
			}

			@Override
			public void onFailed(String message, String trace) {
				tell("logout failed: " + message);
			}
		});
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				tell("pay success: order=" + cpOrderID);
			}

			@Override
			public void onCancel(String cpOrderID) {
				tell("pay cancelled: order=" + cpOrderID);
			}

			@Override
			public void onFailed(String cpOrderID, String message, String trace) {
				tell("pay failed: order=" + cpOrderID + " " + message);
			}
		});
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				tell("exit");
				// Because finishing happens only on success, the back key alone never closes the
				// game.
				finish();
			}

			@Override
			public void onFailed(String message, String trace) {
				tell("exit failed: " + message);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		factory.adtActivity().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		factory.adtActivity().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		factory.adtActivity().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		factory.adtActivity().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		factory.adtActivity().onStop(this);
	}

	@Override
	protected void onDestroy() {
		// Here the adapter runs before super.onDestroy, the reverse of the other hooks, which call
		// super first.
		factory.adtActivity().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		factory.adtActivity().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		factory.adtActivity().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * 返回键: 退出游戏
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity does not finish here; the
		// ExitNotifier success path finishes it.
		factory.adtSdk().exit(this);
	}
}
