/*
 * Wraps each server call in a static method that fills a parameter map and starts a new ApiTask
 * with a numeric request type, the map and the caller's HttpCallback. Entries 17, 31, 32, 35 and
 * 36 of apiUrls are third-party OAuth hosts; the rest share one SDK endpoint whose query already
 * carries sdkversion=5.4. No method returns a result. Calls for the SDK endpoint name their action
 * in an "ac" key, except sendParams and the post...Params methods, which send a params string
 * instead.
 */
package com.belnedor.sdk.util;

import android.content.Context;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.ClientInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static and the class keeps no per-call state, so concurrent calls share only the
 * constant tables.
 */
public class SdkApi {
    // endpoint for each request type, indexed by the type passed to ApiTask
    static final String[] apiUrls = {
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "https://api.weibo.com/oauth2/access_token", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "https://graph.qq.com/oauth2.0/token", "https://graph.qq.com/oauth2.0/me",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "https://graph.qq.com/user/get_user_info", "https://api.weibo.com/2/users/show.json",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&", "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&",
            "http://api.sdkhost.example/sdkapi.php?sdkversion=5.4&"
    };

    /**
     * Lists request types 0-17, 23 and 33; altUrlCodes lists 18-21, 30-32 and 34-36, and noCodes
     * is an empty list.
     */
    static final int[] sdkUrlCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 23, 33};

    static final int[] altUrlCodes = {18, 21, 18, 19, 20, 30, 31, 32, 34, 35, 36};

    static final int[] noCodes = new int[0];

    /**
     * Requests a login key as type 23. uid and params are added only when non-null and not exactly
     * "", so a whitespace-only value is still sent. sdkversion is put in the map as well, although
     * apiUrls[23] already carries the same value in its query.
     */
    public static void getLoginKey(Context context, ApiTask.HttpCallback listener, String uid, String params) {
        Map<String, String> rawParams = new HashMap<>(4);
        rawParams.put("ac", "getloginkey");
        if (uid != null && !uid.equals("")) {
            rawParams.put("uid", uid);
        }
        if (params != null && !params.equals("")) {
            rawParams.put("params", params);
        }

        rawParams.put("sdkversion", "5.4");

        ApiTask task = new ApiTask(
                context,
                23,
                listener,
                rawParams
        );
        // execute() is called once on a freshly built task, and nothing here keeps the task
        // afterwards, so this class cannot cancel it.
        task.execute();

    }

    /**
     * Checks the app version as type 1 with ac=version; appId, coopId and version are put in as
     * given, nulls included, since HashMap accepts null values.
     */
    public static void checkVersion(Context context, ApiTask.HttpCallback listener, String appId, String coopId, String version) {
        Map<String, String> rawParams = new HashMap<>(4);
        rawParams.put("ac", "version");
        rawParams.put("appid", appId);
        rawParams.put("coopid", coopId);
        rawParams.put("version", version);

        ApiTask task = new ApiTask(
                context,
                1,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Asks for the balance as type 30, with the session id sent under "sessionid".
     */
    public static void getBalance(Context context, ApiTask.HttpCallback listener, String appId, String sid) {
        Map<String, String> rawParams = new HashMap<>(3);
        rawParams.put("ac", "getyue");
        rawParams.put("appid", appId);
        rawParams.put("sessionid", sid);

        ApiTask task = new ApiTask(
                context,
                30,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Sends a caller-built params string as type 3 with sdkversion 5.4 and no "ac" key.
     */
    public static void sendParams(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("params", params);
        rawParams.put("sdkversion", "5.4");

        ApiTask task = new ApiTask(
                context,
                3,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Logs out as type 4; the uid argument goes under the "username" key.
     */
    public static void logout(Context context, ApiTask.HttpCallback listener, String uid) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", "logout");
        rawParams.put("username", uid);

        ApiTask task = new ApiTask(
                context,
                4,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Type 5 with ac=barurl; only the app id is sent.
     */
    public static void getBarUrl(Context context, ApiTask.HttpCallback listener, String appId) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", "barurl");
        rawParams.put("appid", appId);

        ApiTask task = new ApiTask(
                context,
                5,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Submits role details as type 6. Every field is read from roleInfo, which must be non-null,
     * and string concatenation turns the app id into text, whatever its type.
     */
    public static void submitRoleInfo(Context context, ApiTask.HttpCallback listener, ClientInfo roleInfo, String sid) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", "roleinfo");
        rawParams.put("sessionid", sid);
        rawParams.put("serverid", roleInfo.getServerId());
        rawParams.put("servername", roleInfo.getServerName());
        rawParams.put("roleid", roleInfo.getRoleId());
        rawParams.put("rolename", roleInfo.getRoleName());
        rawParams.put("rolelevel", roleInfo.getRoleLevel());
        rawParams.put("rolectime", roleInfo.getRoleCreateTime());
        rawParams.put("appid", "" + roleInfo.getAppId());

        ApiTask task = new ApiTask(
                context,
                6,
                listener,
                rawParams
        );
        task.execute();
    }


    /**
     * Sends a bind request as type 7 with type=2. The phone argument goes under "email" and the
     * area code under "countryCode". Username and session id come from the given center, but appid
     * comes from the static GMcenter.getConfigInfo(), so that config must be non-null when this
     * runs.
     */
    public static void bindAccount(Context context, ApiTask.HttpCallback listener, GMcenter center, String code, String phone, String areacode) {
        Map<String, String> rawParams = new HashMap<>(8);
        rawParams.put("ac", "bindaccount");
        rawParams.put("username", center.getUsername());
        rawParams.put("code", code);
        rawParams.put("email", phone);
        rawParams.put("countryCode", areacode);
        rawParams.put("sessionid", center.getSid());
        rawParams.put("appid", "" + GMcenter.getConfigInfo().getAppId());
        rawParams.put("type", "2");

        ApiTask task = new ApiTask(
                context,
                7,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Resets a password as type 11. The code goes under "checkcode" and the account under "email",
     * and both password entries are sent as given.
     */
    public static void resetPassword(Context context, ApiTask.HttpCallback listener, String code, String account, String password, String passwordAgain) {
        Map<String, String> rawParams = new HashMap<>(5);
        rawParams.put("ac", "reset");
        rawParams.put("checkcode", code);
        rawParams.put("email", account);
        rawParams.put("password", password);
        rawParams.put("password2", passwordAgain);

        ApiTask task = new ApiTask(
                context,
                11,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Each post...Params method sends one caller-built params string with no "ac" key, and only
     * the type differs: game 14, pay 33, order 15, login 10, user 16.
     */
    public static void postGameParams(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("params", params);

        ApiTask task = new ApiTask(
                context,
                14,
                listener,
                rawParams
        );
        task.execute();
    }

    public static void postPayParams(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("params", params);

        ApiTask task = new ApiTask(
                context,
                33,
                listener,
                rawParams
        );
        task.execute();
    }

    public static void postOrderParams(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("params", params);

        ApiTask task = new ApiTask(
                context,
                15,
                listener,
                rawParams
        );
        task.execute();
    }

    public static void postLoginParams(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("params", params);

        ApiTask task = new ApiTask(
                context,
                10,
                listener,
                rawParams
        );
        task.execute();
    }

    public static void postUserParams(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("params", params);

        ApiTask task = new ApiTask(
                context,
                16,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Exchanges an OAuth code as type 31, whose apiUrls entry is a third-party token host rather
     * than the SDK endpoint. The LinkedHashMap keeps keys in insertion order: grant_type,
     * client_id, redirect_uri, client_secret, code.
     */
    public static void getAccessToken(Context context, ApiTask.HttpCallback listener, String client_id, String client_secret, String grant_type, String redirect_uri, String code) {
        Map<String, String> rawParams = new LinkedHashMap<>(5);
        rawParams.put("grant_type", grant_type);
        rawParams.put("client_id", client_id);
        rawParams.put("redirect_uri", redirect_uri);
        rawParams.put("client_secret", client_secret);
        rawParams.put("code", code);

        ApiTask task = new ApiTask(
                context,
                31,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Sends only access_token as type 32, whose apiUrls entry is also a third-party host.
     */
    public static void getOpenId(Context context, ApiTask.HttpCallback listener, String accessToken) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("access_token", accessToken);

        ApiTask task = new ApiTask(
                context,
                32,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Sends the same five OAuth fields as getAccessToken, but as type 17, with appid and secret
     * mapped to client_id and client_secret; a HashMap gives no fixed key order.
     */
    public static void getTokenByCode(Context context, ApiTask.HttpCallback listener, String appid, String secret, String grant_type, String redirect_uri, String code) {
        Map<String, String> rawParams = new HashMap<>(5);
        rawParams.put("client_id", appid);
        rawParams.put("client_secret", secret);
        rawParams.put("grant_type", grant_type);
        rawParams.put("redirect_uri", redirect_uri);
        rawParams.put("code", code);

        ApiTask task = new ApiTask(
                context,
                17,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Each send...Action method sends a single caller-supplied "ac" value, and only the request
     * type differs: action 22, SDK 34, game 21, log 18, player 19, server 20.
     */
    public static void sendAction(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", params);

        ApiTask task = new ApiTask(
                context,
                22,
                listener,
                rawParams
        );
        task.execute();
    }

    public static void sendSdkAction(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", params);

        ApiTask task = new ApiTask(
                context,
                34,
                listener,
                rawParams
        );
        task.execute();
    }

    public static void sendGameAction(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", params);

        ApiTask task = new ApiTask(
                context,
                21,
                listener,
                rawParams
        );
        task.execute();
    }


    /**
     * Uses a LinkedHashMap, although with a single key the order makes no difference.
     */
    public static void sendLogAction(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new LinkedHashMap<>();
        rawParams.put("ac", params);

        ApiTask task = new ApiTask(
                context,
                18,
                listener,
                rawParams
        );
        task.execute();
    }


    public static void sendPlayerAction(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", params);
        ApiTask task = new ApiTask(
                context,
                19,
                listener,
                rawParams
        );
        task.execute();
    }


    public static void sendServerAction(Context context, ApiTask.HttpCallback listener, String params) {
        Map<String, String> rawParams = new HashMap<>(2);
        rawParams.put("ac", params);

        ApiTask task = new ApiTask(
                context,
                20,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Sends access_token, oauth_consumer_key and openid in that order as type 35, whose apiUrls
     * entry is a third-party user-info host.
     */
    public static void getQqUserInfo(Context context, ApiTask.HttpCallback listener, String access_token, String oauth_consumer_key, String openid) {
        Map<String, String> rawParams = new LinkedHashMap<>();
        rawParams.put("access_token", access_token);
        rawParams.put("oauth_consumer_key", oauth_consumer_key);
        rawParams.put("openid", openid);

        ApiTask task = new ApiTask(
                context,
                35,
                listener,
                rawParams
        );
        task.execute();
    }

    /**
     * Sends access_token, then uid, as type 36, the other third-party user-info entry.
     */
    public static void getWeiboUserInfo(Context context, ApiTask.HttpCallback listener, String access_token, String uid) {
        Map<String, String> rawParams = new LinkedHashMap<>();
        rawParams.put("access_token", access_token);
        rawParams.put("uid", uid);

        ApiTask task = new ApiTask(
                context,
                36,
                listener,
                rawParams
        );
        task.execute();
    }
}
