/*
 * Static helpers that read device identifiers and the local IPv4 address. Each returns an empty
 * string when the value cannot be read, and getImei also updates the shared imsi field.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceInfo {

    /** 最近一次读取到的IMSI */
    public static String imsi = "";

    public static String getAndroidId(Context context) {
        return Utils.checkEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * 本机第一个非回环IPv4地址，没有时为空
     */
    public static String getIp(Context context) {
        try {
            // Returns the first match in interface enumeration order, so with both Wi-Fi and
            // mobile data up, either address may come back.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Utils.E("getIp " + e);
        }
        return "";
    }

    /**
     * IMEI，同时记录IMSI；没有READ_PHONE_STATE权限时为空
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The IMSI is read before the device id, so the field is updated even if reading the
            // device id then throws.
            imsi = Utils.checkEmpty(telephonyManager.getSubscriberId());
            return Utils.checkEmpty(telephonyManager.getDeviceId());
        } catch (Exception e) {
            Utils.E("getImei " + e);
            return "";
        }
    }
}
