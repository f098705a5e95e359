// Stand-in for the QuickSDK host (not QuickSDK's code): the factory the host asks for a channel's adapters.
package com.quicksdk.apiadapter;

public interface IAdapterFactory {
	IActivityAdapter adtActivity();

	ISdkAdapter adtSdk();

	IUserAdapter adtUser();

	IPayAdapter adtPay();

	IExtendAdapter adtExtend();
}
