/*
 * Extracts resultStatus from a raw braced result string.
 */
package com.belnedor.sdk.alipay;

/**
 * 解析支付宝返回的结果串：resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        String prefix = "resultStatus={";
        int start = rawResult.indexOf(prefix);
        // Without the prefix, resultStatus stays null. For example, "resultStatus={9000};memo={}"
        // yields "9000".
        if (start != -1) {
            resultStatus = rawResult.substring(start + prefix.length(), rawResult.indexOf('}', start));
        }
    }
}
