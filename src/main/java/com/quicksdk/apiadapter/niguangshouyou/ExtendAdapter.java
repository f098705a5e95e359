/*
 * Reports no extended functions: isFunctionSupported is false for every code and callFunction
 * returns an empty string.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.apiadapter.IExtendAdapter;

public class ExtendAdapter implements IExtendAdapter {
	/**
	 * Copied once when the singleton is built, so later changes to ActivityAdapter.logTag are not
	 * seen here.
	 */
	private String logTag = ActivityAdapter.logTag;
	
	public static ExtendAdapter getInstance(){
		return AdapterHolder.instance;
	}
	
	private static class AdapterHolder{
		static ExtendAdapter instance = new ExtendAdapter();
	}
	
	@Override
	public String callFunction(Activity activity, int funcCode) {
		Log.d(logTag, "callFunction");
		return "";
	}
	
	@Override
	public boolean isFunctionSupported(int funcCode) {
		Log.d(logTag, "isSupportedFunc");
		return false;
	}
	
}
