/*
 * Holds the SDK's fixed result keys and payment codes, and hands out the order and version-check
 * URLs for the currently selected stage.
 */
package com.zaltedex.smc.sdk.common;

import com.zaltedex.smc.sdk.common.enums.Stage;

import java.util.HashMap;
import java.util.Map;

public class Constant {

    /**
     * Starts at PROD and is read by getOrderURL and getAPKVersionURL on every call, so
     * setTargetStage must run before those URLs are fetched for the change to apply; it is a plain
     * static with no synchronization.
     */
    private static Stage targetStage = Stage.PROD;

    private static Map<Stage, String> REMOTE_URL_RECEIVE_ORDER_MAP = new HashMap<Stage, String>();

    private static Map<Stage, String> SMC_APK_VERSION_MAP = new HashMap<Stage, String>();

    public static final String SMC_PACKAGE_NAME = "com.zaltedex.smc";


    //PROD
    public static final String SMC_THUMB_PRINT = "A9:2A:34:FF:78:3E:5B:0E:A8:D6:31:0F:36:4A:F1:13";

    static {

// Each stage maps to one order URL and one version URL; a stage with no entry would make the
// getters return null, though all three stages are filled here.
REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.DEV,
        "http://10.241.80.17:8080/hybridpay.htm");

REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.TEST,
        "http://test.gateway.example/html5-gateway-general/hybridpay.htm");

        REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.PROD,
		        "https://api.gateway.example/html5-gateway/hybridpay.htm");


        SMC_APK_VERSION_MAP.put(Stage.DEV,"http://203.0.113.10:8081/smc/smc_version.json");
        SMC_APK_VERSION_MAP.put(Stage.TEST,"http://203.0.113.10:8081/smc/smc_version.json");
        SMC_APK_VERSION_MAP.put(Stage.PROD,"http://update.gateway.example/smc/smc_version.json");


	}

	public static String getOrderURL() {
		return REMOTE_URL_RECEIVE_ORDER_MAP.get(targetStage);
	}

	public static String getAPKVersionURL() {
		return SMC_APK_VERSION_MAP.get(targetStage);
	}

	public static void setTargetStage(Stage stage) {
		Constant.targetStage = stage;
	}

	public static Stage getTargetStage() {
		return Constant.targetStage;
	}

    /**
     * Keys read from the JSON result string that payment callbacks receive.
     */
    public static final String RETURN_KEY_TRANS_STATUS = "transStatus";
    public static final String RETURN_KEY_MSG = "msg";

    public static final String RETURN_KEY_ORDER_NO = "orderNo";

	/**
	 * 支付方式 PAY_TYPE_YOUNI 代表优尼付
	 */
	public static final String PAY_TYPE_YOUNI = "PT052";

	/**
	 * PAY_CHANNEL_YOUNI 代表优尼付，在使用到PAY_TYPE_YOUNI时，由smk设置此payChannel
	 */
	public static final String PAY_CHANNEL_YOUNI = "88";

	/**
	 * 设置商户下单属性中的支付方式代表的key
	 */
	public static final String ORDER_PROPERTIES_PAY_TYPE = "payType";

	/**
	 * 设置商户下单属性中的支付渠道编号代表的key
	 */
	public static final String ORDER_PROPERTIES_PAY_CHANNEL = "payChannel";


}
