/*
 * Handles channel SDK initialisation and exit, reporting each outcome to the framework's init or
 * exit notifier when one is registered. init creates the channel center for the activity, forwards
 * onCreate, then reports success. A thrown exception is reported to the error collector and
 * becomes a failure notice. exit reports success straight away, and isShowExitDialog stays false.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.belnedor.sdk.center.GMcenter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
	/**
	 * Static copy of the tag taken when this class is first initialised, so later changes to
	 * ActivityAdapter.logTag are not seen.
	 */
	private static String logTag = ActivityAdapter.logTag;
	/**
	 * Never changed in this class, so the framework is told no exit dialog is shown.
	 */
	private boolean showExitDialog = false;

	public static SdkAdapter getInstance() {
		return AdapterHolder.instance;
	}
	
	private static class AdapterHolder {
		static SdkAdapter instance = new SdkAdapter();
	}
	
	@Override
	public void checkUpdate(Activity activity) {
	}

	@Override
	public boolean isShowExitDialog() {
		return showExitDialog;
	}
	
	/**
	 * Renders the full stack trace into a string so it can be logged in one entry between begin
	 * and end markers.
	 */
	public static void printThrowableInfo(Throwable t) {
		Log.e(logTag, "====printThrowableInfo begin====");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		Log.e(logTag, sw.toString());
		Log.e(logTag, "====printThrowableInfo end====");
	}

	@Override
	public void init(Activity activity) {
		Log.d(logTag,"init");
		try {
	    	GMcenter.getInstance(activity);
			GMcenter.getInstance(activity).onCreate(activity);
			initSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e,ExNode.INIT);
			initFailed(e);
		}
	}
	
	public void initFailed(Throwable e){
		Log.e(logTag, "init failed");
		printThrowableInfo(e);
		if(QuickSDK.getInstance().getInitNotifier()!=null){
			// Only the exception message is passed on; the full trace goes to the log.
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(),"");
		}
	}
	public void initFailed(String message){
		Log.e(logTag, "init failed:"+message);
		if(QuickSDK.getInstance().getInitNotifier()!=null){
			QuickSDK.getInstance().getInitNotifier().onFailed(message==null?"":message,"");
		}
	}
	public void initSuccessed(){
		Log.d(logTag, "init successed");
		if(QuickSDK.getInstance().getInitNotifier()!=null){
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}

	@Override
	public void exit(Activity activity) {
		Log.d(logTag,"exit");
		try {
			exitSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e,ExNode.EXIT);
			exitFailed(e);
		}
	}
	
	public void exitFailed(Throwable e){
		Log.e(logTag, "exit failed");
		printThrowableInfo(e);
		if(QuickSDK.getInstance().getExitNotifier()!=null){
			QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}
	
	public void exitFailed(String message){
		Log.e(logTag, "exit failed :"+message);
		if(QuickSDK.getInstance().getExitNotifier()!=null){
			QuickSDK.getInstance().getExitNotifier().onFailed(message==null ? "" : message, "");
		}
	}
	
	public void exitSuccessed(){
		Log.d(logTag, "exit successed");
		if(QuickSDK.getInstance().getExitNotifier()!=null){
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}
	
	/** 渠道SDK版本信息 */
	@Override
	public String getChannelSdkVersion() {
		// Fixed channel SDK version and sub-version strings reported to the framework.
		return "5.4.5";
	}
	
	/** sdk的子版本号*/
	@Override
	public String getSdkSubVersion(){
		return "4";
	}
}
