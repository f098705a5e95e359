/*
 * Keeps payment callbacks in a process-wide registry keyed by increasing long ids, so an id can be
 * passed around and later exchanged for its callback. Ids start at 1, and a null callback is not
 * stored and gets 0.
 */
package com.zaltedex.smc.sdk.callback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ActivityCallbackManager {
	private static AtomicLong callbackId = new AtomicLong(0);
	private static Map<Long, IDispatcherCallback> callbackMap = Collections
			.synchronizedMap(new HashMap<Long, IDispatcherCallback>());

	public static long addCallback(IDispatcherCallback callback) {
		if (callback == null)
			return 0l;
		long newId = callbackId.incrementAndGet();
		callbackMap.put(newId, callback);
		return newId;
	}

	public static IDispatcherCallback removeCallback(long callbackId) {
		return callbackMap.remove(callbackId);
	}

	public static boolean isCallbackExist(long id) {

		return callbackMap.containsKey(id);
	}
}
