/*
 * Base64-encodes bytes on a single line, without line breaks.
 */
package com.belnedor.sdk.util;

import android.util.Base64;

/**
 * 编码工具
 */
public class CryptoUtil {

    /**
     * Base64编码（不换行）
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
