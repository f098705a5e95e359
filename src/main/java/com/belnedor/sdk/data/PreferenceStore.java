/*
 * Persists SDK login and UI state as key-value pairs through the SharedPrefs wrapper: session id,
 * user name and password, login type, a user count, float-view position and background name,
 * third-party id and name, and three boolean switches. Every method looks up SharedPrefs for the
 * application context and one fixed file, except getNoTips, which reads a second file. Most values
 * have a save, a get and sometimes a clear method, and getters that pass a default return it when
 * nothing is stored. Generic put and get methods write arbitrary keys into the same file as the
 * named ones.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.util.SharedPrefs;
import com.belnedor.sdk.util.StringUtils;

/**
 * 存储类
 */
public class PreferenceStore {
    /**
     * Backing file for every method except getNoTips; the named keys below and caller-chosen keys
     * all share this one namespace.
     */
    private static final String FILE_NAME = "abc";
    /**
     * Used both as the name of a separate file and as the key read inside it.
     */
    private static final String FILE_NAME_NOTIPS = "notips";
    private static final String SESSION_ID = "sessionid";
    // 记录的用户名
    private static final String USER = "u";
    // 记录的密码
    private static final String PASSWORD = "p";
    // 用户登录类型
    private static final String LOGIN_TYPE = "logintype";
    private static final String USERRNUMS = "userrnums";
    private static final String FLOAT_VIEW_POSITION = "float_view_position";
    private static final String FLOAT_VIEW_BG_RES_NAME = "float_view_bg_res_name";
    private static final String IS_OPEN_SAFE_NOTICE = "is_open_safe_notice";//安全提示
    private static final String IS_OPEN_IDENTITY_AUTH = "is_open_identity_auth";//防沉迷
    private static final String IS_AUTO_LOGIN = "is_auto_login";//自动登录

    //第三方登录的id和name
    private static final String THIRD_PART_ID = "thirdPartId";
    private static final String THIRD_PART_NAME = "thirdPartName";

    public static void saveSessionId(Context context, String sessionId) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(SESSION_ID, sessionId);
    }

    /**
     * Returns "" when no session id has been stored or after clearSessionId has removed it.
     */
    public static String getSessionId(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        return sharedPrefs.getStringWithDefault(SESSION_ID, "");
    }

    public static void clearSessionId(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.remove(SESSION_ID);
    }

    public static void saveUserName(Context context, String userName) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(USER, userName);
    }

    public static String getUserName(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        return sharedPrefs.getStringWithDefault(USER, "");
    }

    public static void clearUserName(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.remove(USER);
    }

    //SharedPrefs以key-value存储字符串
    public static void putString(Context context, String key, String value) {
        // putString, putStringByKey and putStringEntry all write the same way into the same file,
        // so a caller key equal to a named key, for example "u", overwrites that entry, here the
        // saved user name.
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(key, value);
    }

    //SharedPrefs按key返回字符串
    public static String getString(Context context, String key) {
        // getString, getStringValue and getStringEntry are equivalent reads, each returning "" for
        // a missing key.
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        return sharedPrefs.getStringWithDefault(key, "");
    }

    /**
     * Stored under the password key in the same file as the user name; clearPassword removes only
     * this entry and leaves the name.
     */
    public static void savePassword(Context context, String password) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(PASSWORD, password);
    }

    public static String getPassword(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        return sharedPrefs.getStringWithDefault(PASSWORD, "");
    }

    public static void clearPassword(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.remove(PASSWORD);
    }

    /**
     * 记录key-value形式的字符串
     */
    public static void putStringByKey(Context context, String key, String value){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(key, value);
    }

    /**
     * 返回key-value形式的字符串
     */
    public static String getStringValue(Context context, String key){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        return sharedPrefs.getStringWithDefault(key, "");
    }

    /**
     * Removes any key from the shared file, including named ones; removeString(ctx, "sessionid")
     * has the same effect as clearSessionId.
     */
    public static void removeString(Context context,String key){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.remove(key);
    }

    /**
     * 记录最近一次用户登录类型
     */
    public static void saveLoginType(Context context, String loginType){
        // Overwrites the previous login type; getLoginType falls back to "1" only when none was
        // saved or the key was removed via removeString.
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(),
                FILE_NAME);
        sharedPrefs.putString(LOGIN_TYPE, loginType);
    }

    /**
     * 用户登录类型,未记录时为"1"
     */
    public static String getLoginType(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(),
                FILE_NAME);
        return sharedPrefs.getStringWithDefault(LOGIN_TYPE, "1");
    }

    /**
     * 记录自定义key-value
     */
    public static void putStringEntry(Context context, String key, String value){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(),
                FILE_NAME);
        sharedPrefs.putString(key, value);
    }

    /**
     * 返回自定义key-value
     */
    public static String getStringEntry(Context context, String key){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(),
                FILE_NAME);
        return sharedPrefs.getStringWithDefault(key, "");
    }

    /**
     * 保存用户登录数量
     */
    public static void saveUserNum(Context context,int userNums){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(),
                FILE_NAME);
        // Stored as an int under its own key; getUserNum reads it back as 0 when absent, and
        // clearUserNum restores that state.
        sharedPrefs.putInt(USERRNUMS, userNums);
    }

    /**
     * 获取当前用户登录数量
     */
    public static int getUserNum(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(),
                FILE_NAME);
        return sharedPrefs.getInt(USERRNUMS, 0);
    }

    public static void clearUserNum(Context context) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context
                .getApplicationContext(), FILE_NAME);
        sharedPrefs.remove(USERRNUMS);
    }

    public static String getNoTips(Context context) {
        // Reads from the notips file, not the main one, using the file name as the key; returns ""
        // when unset.
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME_NOTIPS);
        return sharedPrefs.getStringWithDefault(FILE_NAME_NOTIPS, "");
    }

    public static void saveFloatViewPosition(Context context, int x, int y){
        // Encodes the position as "x,y", so (120, -40) is stored as "120,-40";
        // getFloatViewPosition parses this format back.
        String xy = new StringBuilder().append(x).append(",").append(y).toString();
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(FLOAT_VIEW_POSITION, xy);
    }

    // 未记录位置时返回null
    public static int[] getFloatViewPosition(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        // Uses getString without a default, so the isEmpty check below decides between returning
        // null and parsing.
        String xy = sharedPrefs.getString(FLOAT_VIEW_POSITION);
        int[] position = null;
        if(!StringUtils.isEmpty(xy)){
            // Splitting "120,-40" gives {"120","-40"}, parsed into {120, -40}; parts beyond the
            // second are ignored, fewer than two throw ArrayIndexOutOfBoundsException, and a
            // non-integer part throws NumberFormatException.
            String[] xy_array = xy.split(",");
            position = new int[2];
            for(int i=0; i<position.length; i++){
                position[i] = Integer.parseInt(xy_array[i]);
            }
        }
        return position;
    }

    public static void saveFloatViewBgResName(Context context, String resName){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        // Stored in the main file under float_view_bg_res_name, where the generic string getters
        // such as getStringEntry can read it by that key.
        sharedPrefs.putString(FLOAT_VIEW_BG_RES_NAME, resName);
    }

    public static void saveThirdPartId(Context context,String thirdPartId){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(THIRD_PART_ID, thirdPartId);
    }

    /**
     * Unlike the user-name getter, this uses getString with no default, so what comes back for an
     * unset id depends on SharedPrefs.getString.
     */
    public static String getThirdPartId(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        return sharedPrefs.getString(THIRD_PART_ID);
    }

    public static void saveThirdPartName(Context context,String thirdPartName){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        sharedPrefs.putString(THIRD_PART_NAME, thirdPartName);
    }

    public static String getThirdPartName(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        return sharedPrefs.getString(THIRD_PART_NAME);
    }

    /**
     * 记录是否打开安全提示开关
     * @param isOpen true为打开
     */
    public static void saveSafeNoticeOpen(Context context,boolean isOpen){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        sharedPrefs.putBoolean(IS_OPEN_SAFE_NOTICE, isOpen);
    }


    /**
     * 是否打开安全提示开关
     */
    public static boolean isSafeNoticeOpen(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        // Read with getBoolean and no explicit default, unlike isAutoLogin, so the result before
        // any save depends on SharedPrefs.getBoolean.
        return sharedPrefs.getBoolean(IS_OPEN_SAFE_NOTICE);
    }

    /**
     * 记录是否打开防沉迷
     * @param isOpen true为打开
     */
    public static void saveIdentityAuthOpen(Context context,boolean isOpen){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        sharedPrefs.putBoolean(IS_OPEN_IDENTITY_AUTH, isOpen);
    }

    /**
     * 是否打开防沉迷
     */
    public static boolean isIdentityAuthOpen(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        // Same read pattern as isSafeNoticeOpen, with no explicit default.
        return sharedPrefs.getBoolean(IS_OPEN_IDENTITY_AUTH);
    }

    /**
     * 记录自动登录开关是否打开
     */
    public static void saveAutoLogin(Context context,boolean isAutoLogin) {
        SharedPrefs preferences = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        preferences.putBoolean(IS_AUTO_LOGIN, isAutoLogin);
    }

    /**
     * 是否打开自动登录开关,未记录时为打开
     */
    public static boolean isAutoLogin(Context context){
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(context.getApplicationContext(), FILE_NAME);
        return sharedPrefs.getBooleanWithDefault(IS_AUTO_LOGIN,true);
    }
}
