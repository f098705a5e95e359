package com.zaltedex.smc.sdk.callback;

import com.zaltedex.smc.sdk.common.Constant;
import com.zaltedex.smc.sdk.common.enums.TransStatus;
import com.zaltedex.smc.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class used to print call back result and you can
 * organize your business based onTransStatus and Msg information
 * </p>
 */
public abstract class AbstractPaymentCallback extends IDispatcherCallback
{
    private static final String TAG = "AbstractPaymentCallback";

    private JSONObject callbackJson = new JSONObject();


    /**
     * The result is parsed before onPaymentFinished runs, so the getters already see the new
     * values inside it. Input that is not JSON is logged and onPaymentFinished is skipped.
     * Exceptions thrown by onPaymentFinished are also caught and logged here.
     */
    @Override
    public void onFinished(String result) {

        try {
            callbackJson = new JSONObject(result);
            onPaymentFinished(result);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    protected abstract void onPaymentFinished(String result);

    /**
     * return transaction status
     *
     * @return
     */
    public boolean isSuccess()
    {
        TransStatus transStatus = getTransStatus();
        // A missing or unknown status counts as not successful.
        return transStatus != null ? transStatus.isSuccess() : false;
    }

    /**
     * return transaction status
     *
     * @return
     */
    public boolean isFailed()
    {
        TransStatus transStatus = getTransStatus();
        // A missing or unknown status counts as failed. Statuses such as PROCESSING ("00") are
        // neither failed nor successful.
        return transStatus != null ? transStatus.isFailed() : true;
    }

    /**
     * get code of pay status
     *
     * @return
     */
    public TransStatus getTransStatus()
    {
        TransStatus transStatus = null;
        try {
            // JSONObject.get throws on a missing key rather than returning null, so an absent
            // status ends in the catch and null is returned. An unknown code also yields null.
            if (callbackJson.get(Constant.RETURN_KEY_TRANS_STATUS) != null) {
                transStatus = TransStatus.getByCode(callbackJson.getString(Constant.RETURN_KEY_TRANS_STATUS));
            }
        } catch (JSONException e) {
        }
        return transStatus;
    }

    /**
     * get pay result info
     *
     * @return
     */
    public String getMsg()
    {
        String message = null;
        try {
            message = callbackJson.getString(Constant.RETURN_KEY_MSG);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            // A missing message key gives "error:" plus the exception text, never null.
            message = "error:" + e.getMessage();
        }
        return message;
    }

}
