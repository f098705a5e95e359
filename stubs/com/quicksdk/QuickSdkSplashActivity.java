// Stand-in for the QuickSDK host (not QuickSDK's code): the host's splash screen base; paints the background colour and starts the game's splash.
package com.quicksdk;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public abstract class QuickSdkSplashActivity extends Activity {

	public abstract void startSplash();

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
		startSplash();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onSplashStop();
	}
}
