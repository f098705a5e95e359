/*
 * Treats null, empty and whitespace-only text, such as two spaces, as empty.
 */
package com.belnedor.sdk.util;

public class StringUtils {
    static int defaultSize = 90;
    private static int tempCount = 0;

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

}
