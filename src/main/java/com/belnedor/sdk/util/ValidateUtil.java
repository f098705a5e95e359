/*
 * Static checks for login and binding input. Each method returns false for null. Otherwise it
 * matches the whole string against one or two precompiled patterns, and the ID card check adds a
 * weighted checksum.
 */
package com.belnedor.sdk.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 账号：6-20位字母、数字或下划线，或已绑定的邮箱
     */
    public static boolean isValidAccount(String account) {
        // An account passes either as a 6-20 character name or as anything the EMAIL pattern
        // accepts, so an email address longer than 20 characters is still valid here.
        return account != null && (ACCOUNT.matcher(account).matches() || EMAIL.matcher(account).matches());
    }

    /**
     * 密码：6-20位，不含空白字符
     */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 绑定的邮箱或手机号
     */
    public static boolean isValidEmail(String address) {
        // Besides email addresses, any run of 6 to 15 digits passes, so phone numbers also go
        // through this check.
        return address != null && (EMAIL.matcher(address).matches() || PHONE.matcher(address).matches());
    }

    /**
     * 18位身份证号码，末位校验码按GB 11643计算
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The pattern has already proved that the first 17 characters are digits, so each term
            // is 0-9 times its weight. The weights add up to 100, which keeps the sum at most 900.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The remainder picks the expected check character. For example, a sum of 189 leaves 189 %
        // 11 = 2, which selects X. The last character is upper-cased first, so a lower-case x also
        // matches.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
