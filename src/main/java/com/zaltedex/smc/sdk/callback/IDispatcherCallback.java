/*
 * Base type whose one method receives the SDK's finished result string.
 */
package com.zaltedex.smc.sdk.callback;

/**
 * SDK会把完成结果通过callback返回给用户。
 * 
 */
public abstract class IDispatcherCallback {
	public abstract void onFinished(String result);

}
