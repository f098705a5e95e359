/*
 * Bridges a payment request to the channel center and turns its result into the framework's pay
 * notifications. pay stores the framework order id and order info in this singleton, then builds
 * the channel request from the order and role data. The listener and the result helpers read that
 * stored state when reporting success, failure or cancellation. Each helper reports only if a pay
 * notifier is registered.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.PayListener;

public class PayAdapter implements IPayAdapter{
	private String logTag = ActivityAdapter.logTag;
	private OrderInfo orderInfo;
	private String sdkOrderId;
	
	public static PayAdapter getInstance() {
		return AdapterHolder.instance;
	}
	
	private static class AdapterHolder {
		static PayAdapter instance = new PayAdapter();
	}

	/** sdk支付参数*/
	@Override
	public String getPayParams() {
		return null;
	}
	
	@Override
	public void charge(Activity activity, OrderInfo orderInfo,GameRoleInfo roleInfo) {
	}
	
	@Override
	public void pay(final Activity activity, String QuickOrderId,String extrasParams, OrderInfo orderInfo,GameRoleInfo gameRoleInfo) {
		Log.d(logTag, "pay");
		// With no order there is nothing to store, so the failure helper that tolerates a null
		// order is used.
		if(orderInfo==null){
			Log.e(logTag, "pay orderInfo is null error, return");
			payFailed("没有订单信息");
			return ;
		}
		
		this.sdkOrderId = QuickOrderId;
		this.orderInfo = orderInfo;
		try {
			CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);

			Float price  = (float) orderInfo.getAmount();
			String itemname = getGoodsDes();
			String serverid = CheckGameRoleInfo.getServerID();
			String roleid = CheckGameRoleInfo.getGameRoleID();
			String gameOrderId = QuickOrderId;
			// Falls back to the developer order id only when the framework order id is empty;
			// otherwise both order fields carry QuickOrderId.
			String gameOrderReserve = getOrderId();

			GMcenter.getInstance(activity).pay(activity, price, itemname, serverid, roleid, gameOrderId, gameOrderReserve, new PayListener() {

				@Override
				public void paySuccessed(String message, String orderId) {
					//支付结果, message为"1"表示成功
					if ("1".equals(message)) {
						PayAdapter.this.paySuccessed();
					} else {
						payFailed("code="+message);
					}
				}

				@Override
				public void payGoBack() {
					//支付取消
					payCanceled();
				}
			});
		} catch (Exception e) {
			// Any exception while building or sending the request is reported under the pay node
			// and then turned into a failure notice.
			ExCollector.reportError(e,ExNode.PAY);
			payFailed(e);
		}
	}

	public void paySuccessed() {
		Log.d(logTag, "pay success");
		if(QuickSDK.getInstance().getPayNotifier()!=null){
			// Success carries the framework order id, the developer order id and the order's
			// extras.
			QuickSDK.getInstance().getPayNotifier().onSuccess(sdkOrderId, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		}
	}

	public void payFailed(Throwable e) {
		Log.e(logTag, "pay failed");
		SdkAdapter.printThrowableInfo(e);
		if(QuickSDK.getInstance().getPayNotifier()!=null){
			QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), e.getMessage(), "");
		}
	}

	public void payFailed(String message) {
		Log.e(logTag, "pay failed: "+message);
		if(QuickSDK.getInstance().getPayNotifier()!=null){
			QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo==null?"":orderInfo.getCpOrderID(), message==null?"":message, "");
		}
	}

	public void payCanceled() {
		Log.d(logTag, "pay canceled");
		/*用户取消购买操作*/
		if(QuickSDK.getInstance().getPayNotifier()!=null){
			QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
		}
	}
	
	public String getOrderId() {
		return TextUtils.isEmpty(sdkOrderId) ? orderInfo.getCpOrderID() : sdkOrderId;
	}

	/**
	 * Builds the callback address from a fixed base plus the channel type and product code, joined
	 * by a slash.
	 */
	public String getCallbackURL() {
		StringBuilder sb = new StringBuilder();  
		sb.append("http://callback.sdk.quicksdk.net/callback/");
		sb.append(AppConfig.getInstance().getChannelType());
		sb.append("/");
		sb.append(AppConfig.getInstance().getProductCode());
		return sb.toString();
	}

	public String getGoodsDes() {
		StringBuilder sb = new StringBuilder();
		// A count of 1 adds no prefix; a count of 10 with goods name Gold yields 10Gold.
		sb.append(orderInfo.getCount() == 1 ? "" : orderInfo.getCount());
		sb.append(orderInfo.getGoodsName());
		return sb.toString();
	}
}
