/*
 * Connects a channel login SDK, reached through GMcenter, to QuickSDK's user callbacks. login
 * registers a LoginListener on GMcenter and then calls checkLogin. The listener's result codes
 * lead to the loginSuccessed, loginFailed, loginCanceled, logoutSuccessed and logoutFailed
 * methods, which forward to the matching notifier held by QuickSDK and skip it when that notifier
 * is null. On a successful login or account switch, the uid, name and token become the shared
 * UserInfo, which is handed to Connect's login; a logout success clears it. One instance is
 * exposed through a lazily loaded holder class.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.LoginListener;

public class UserAdapter implements IUserAdapter {
	/**
	 * Stays null until a login or switch-account success, and is reset to null on logout success,
	 * so getUserInfo can return null.
	 */
	private UserInfo userInfo = null;
	private String logTag = ActivityAdapter.logTag;

	/**
	 * The JVM initialises this holder class once, on the first getInstance call, so exactly one
	 * UserAdapter is created without explicit locking.
	 */
	private static class AdapterHolder {
		static UserAdapter instance = new UserAdapter();

		private AdapterHolder() {
		}
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.instance;
	}

	/**
	 * Same steps as loginSuccessed, but Connect receives the switch-account notifier, so the
	 * server-side result reaches the switch-account listener rather than the login one.
	 */
	public void switchAccountSuccessed(final Activity activity, String uid,
			String userName, String token) {
		Log.d(logTag, "switchAccount successed");
		this.userInfo = new UserInfo();
		this.userInfo.setUID(uid);
		this.userInfo.setUserName(userName);
		this.userInfo.setToken(token);
		Connect.getInstance().login(activity, this.userInfo,
				QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	public void switchAccountFailed(String content) {
		Log.e(logTag, "switchAccount failed content：" + content);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			// desc is always empty, and msg falls back to "" for a null content, so the notifier
			// never receives a null message.
			String msg = "", desc = "";
			if (content != null) {
				msg = content;
			}
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(msg, desc);
		}
	}

	public void switchAccountCanceled() {
		Log.d(logTag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	@Override
	public void login(final Activity activity) {
		Log.d(logTag, "login");
		try {
			GMcenter.getInstance(activity)
					.setLoginListener(new LoginListener() {

						@Override
						public void loginSuccessed(String code) {
							// Only the code "1" counts as success; "1".equals is null-safe, so a
							// null or any other code such as "0" goes to loginFailed as "code=0".
							if ("1".equals(code)) {
								// Concatenating with "" turns whatever getUid returns into a
								// String.
								String uid = "" + GMcenter.getInstance(activity).getUid();
								String userName = GMcenter.getInstance(activity).getUsername();
								String token =  GMcenter.getInstance(activity).getSid();
								// 显示悬浮框
								 GMcenter.getInstance(activity).showFloatingView(activity);
								UserAdapter.this.loginSuccessed(
										    activity,
											uid,
											userName,
											token);
							} else {
								loginFailed("code=" + code);
							}
						}

						@Override
						public void logoutSuccessed(String code) {
							// Only "1" counts as a logout success; the floating view is hidden
							// before the user state is cleared and the logout notifier is called.
							if ("1".equals(code)) {
								 GMcenter.getInstance(activity).hideFloatingView(activity);
								UserAdapter.this.logoutSuccessed();
							} else {
								// 注销失败
								logoutFailed("code=" + code);
							}
						}

						@Override
						public void logcancelSuccessed(String code) {
							// The code argument is ignored; every cancel callback is reported as a
							// login cancel.
							loginCanceled();
						}
					});
			// The listener is set first so that the result checkLogin produces has a receiver.
			GMcenter.getInstance(activity).checkLogin();
		} catch (Exception e) {
			// Covers exceptions thrown while registering the listener or starting the check; they
			// are reported under the LOGIN node and then sent to the login notifier through the
			// Throwable overload.
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	public void loginSuccessed(final Activity activity, String uid,
			String userName, String token) {
		Log.d(logTag, "login successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		Connect.getInstance().login(activity, userInfo,
				QuickSDK.getInstance().getLoginNotifier());
	}

	public void loginFailed(String content) {
		Log.e(logTag, "login failed content：" + content);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			String msg = "", desc = "";
			if (content != null) {
				msg = content;
			}
			QuickSDK.getInstance().getLoginNotifier().onFailed(msg, desc);
		}
	}	

	public void loginCanceled() {
		Log.d(logTag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(logTag, "logout successed");
		// Cleared before notifying, so a logout listener that calls getUserInfo already sees null.
		this.userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(String content) {
		Log.e(logTag, "logout failed content：" + content);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			String msg = "", desc = "";
			if (content != null) {
				msg = content;
			}
			QuickSDK.getInstance().getLogoutNotifier().onFailed(msg, desc);
		}
	}

	@Override
	public void logout(final Activity activity) {
		Log.d(logTag, "logout");
		try 
		{
			// Nothing here reports success; within this class, logout success is reported only by
			// the listener that login registers.
			GMcenter.getInstance(activity).logout();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}	
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo,
			boolean loginStatus) {
		Log.d(logTag, "setGameRoleInfo");
		// The role info is stored in CheckGameRoleInfo first, because the getters below read from
		// that stored copy; the create time is the one value taken directly from gameRoleInfo.
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
		String serverid = CheckGameRoleInfo.getServerID();
		String servername = CheckGameRoleInfo.getServerName();
		String roleid = CheckGameRoleInfo.getGameRoleID();
	    String rolename = CheckGameRoleInfo.getGameRoleName();
		String rolelevel = CheckGameRoleInfo.getGameRoleLevel();	
		String rolecreatetime = gameRoleInfo.getRoleCreateTime();
		// submitRoleInfo takes the level before the name, so rolelevel and rolename are passed in
		// that order.
		GMcenter.getInstance(activity).submitRoleInfo(serverid,
						servername, roleid, rolelevel, rolename,  rolecreatetime);
	}

	public void logoutFailed(Throwable e) {
		Log.e(logTag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			// getMessage may be null for some throwables, so the notifier can receive a null
			// message here, unlike with the String overload.
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void loginFailed(Throwable e) {
		Log.e(logTag, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

}
