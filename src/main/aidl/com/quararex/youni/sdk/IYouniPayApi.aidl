package com.quararex.youni.sdk;

import com.quararex.youni.sdk.IBizCallback;

interface IYouniPayApi {
    long registerCallback(IBizCallback callback);
    void pay(String orderJson, String packageName);
    void unregisterCallback(long callbackId);
}
