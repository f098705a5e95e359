// Stand-in for the QuickSDK host (not QuickSDK's code): the game registers its notifiers here; the channel adapter reads them.
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {
	private static final QuickSDK instance = new QuickSDK();

	private InitNotifier initNotifier;
	private LoginNotifier loginNotifier;
	private SwitchAccountNotifier switchAccountNotifier;
	private LogoutNotifier logoutNotifier;
	private PayNotifier payNotifier;
	private ExitNotifier exitNotifier;

	public static QuickSDK getInstance() {
		return instance;
	}

	public void setInitNotifier(InitNotifier notifier) {
		initNotifier = notifier;
	}

	public InitNotifier getInitNotifier() {
		return initNotifier;
	}

	public void setLoginNotifier(LoginNotifier notifier) {
		loginNotifier = notifier;
	}

	public LoginNotifier getLoginNotifier() {
		return loginNotifier;
	}

	public void setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
		switchAccountNotifier = notifier;
	}

	public SwitchAccountNotifier getSwitchAccountNotifier() {
		return switchAccountNotifier;
	}

	public void setLogoutNotifier(LogoutNotifier notifier) {
		logoutNotifier = notifier;
	}

	public LogoutNotifier getLogoutNotifier() {
		return logoutNotifier;
	}

	public void setPayNotifier(PayNotifier notifier) {
		payNotifier = notifier;
	}

	public PayNotifier getPayNotifier() {
		return payNotifier;
	}

	public void setExitNotifier(ExitNotifier notifier) {
		exitNotifier = notifier;
	}

	public ExitNotifier getExitNotifier() {
		return exitNotifier;
	}
}
