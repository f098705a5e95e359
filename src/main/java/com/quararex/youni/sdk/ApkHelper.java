/*
 * Checks whether another app is installed at or above a minimum versionCode. For checkApp, it also
 * checks whether one of that app's signing certificates has the expected MD5 and SHA1
 * fingerprints. Both checks go through getCheckedPackage. Each call overwrites the public
 * appCheckResult field with the reason for its outcome, so callers read the field right after a
 * check returns.
 */
package com.quararex.youni.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkHelper {

    public enum AppCheckResult {
        OK, NOT_INSTALLED, VERSION_TOO_LOW, SIGNATURE_MISMATCH
    }

    private Context mContext;
    /**
     * Null until the first check; after a true result it holds OK.
     */
    public AppCheckResult appCheckResult;

    public ApkHelper(Context context) {
        mContext = context;
    }

    /**
     * @return 包已安装且 versionCode >= version
     */
    public boolean checkAppWithoutDigest(String pkg, int version) {
        return getCheckedPackage(pkg, version, 0) != null;
    }

    /**
     * @return 包已安装、versionCode >= version，且签名证书的MD5、SHA1指纹与期望值一致
     */
    public boolean checkApp(String pkg, String md5, String sha1, int version) {
        PackageInfo info = getCheckedPackage(pkg, version, PackageManager.GET_SIGNATURES);
        if (info == null) {
            return false;
        }
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                byte[] cert = signature.toByteArray();
                // Both fingerprints must match the same certificate. A null expected value or a
                // null digest fails the comparison, and finishing the loop without a match records
                // SIGNATURE_MISMATCH.
                if (md5 != null && sha1 != null
                        && md5.equalsIgnoreCase(digest("MD5", cert))
                        && sha1.equalsIgnoreCase(digest("SHA1", cert))) {
                    return true;
                }
            }
        }
        appCheckResult = AppCheckResult.SIGNATURE_MISMATCH;
        return false;
    }

    private PackageInfo getCheckedPackage(String pkg, int version, int flags) {
        PackageInfo info;
        try {
            info = mContext.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            appCheckResult = AppCheckResult.NOT_INSTALLED;
            return null;
        }
        if (info.versionCode < version) {
            appCheckResult = AppCheckResult.VERSION_TOO_LOW;
            return null;
        }
        appCheckResult = AppCheckResult.OK;
        return info;
    }

    // 指纹格式: 冒号分隔的大写十六进制, 如 51:22:6E:...
    private static String digest(String algorithm, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking with 0xff makes negative bytes print correctly, so -1 becomes FF. A
                // 16-byte MD5 hash gives 16 pairs joined by 15 colons, 47 characters in all, and
                // the caller compares case-insensitively.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // A null result never equals an expected fingerprint, so an unavailable algorithm
            // fails the signature check.
            return null;
        }
    }
}
