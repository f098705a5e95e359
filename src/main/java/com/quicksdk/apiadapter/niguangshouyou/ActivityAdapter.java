/*
 * Channel lifecycle adapter, held as a lazily built singleton, that logs each activity callback
 * under a tag derived from configuration. onApplicationInit must run first: it stores the context
 * that getResId resolves resources against and sets the shared logTag that the other adapters
 * copy. The channel floating view is shown on resume and hidden on stop.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.belnedor.sdk.center.GMcenter;

public class ActivityAdapter implements IActivityAdapter{
    public static String logTag="";
    private static Context context;
    
    public static ActivityAdapter getInstance() {
        return AdapterHolder.instance;
    }
    
    private static class AdapterHolder {
        static ActivityAdapter instance = new ActivityAdapter();
    }
    
    /**
     * Looks up a resource id in the app package by name and type; it depends on the context stored
     * by onApplicationInit and cleared again in onDestroy.
     */
    public static int getResId(String name,String type){
    	return context.getResources().getIdentifier(name,type, context.getPackageName());
    }
    
    /** 初始化入口*/
    @Override
    public void onApplicationInit(Context aContext){
    	context = aContext;
        // For example, a configured channel name of abc gives the tag channel.abc.
        logTag = "channel."+AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(logTag, "onApplicationInit");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        Log.i(logTag,"onActivityResult");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(logTag,"onCreate");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(logTag,"onDestroy");
        context = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(logTag,"onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(logTag,"onPause");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(logTag,"onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(logTag,"onResume");
        GMcenter.getInstance(activity).showFloatingView(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(logTag,"onStart");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(logTag,"onStop");
        GMcenter.getInstance(activity).hideFloatingView(activity);
    }
}
