/*
 * Shared table of result codes for init, login, logout, payment and network errors, plus two
 * country calling codes.
 */
package com.belnedor.sdk.data;

public interface Information {

    /**
     * 初始化
     **/
    int INITSUCCESSED = 5;
    /**
     * Values overlap across groups: INITFAILURE and LOGIN_CHECK_FAILED are both 4, and the int
     * init success is 5 while its string form is "1".
     */
    int INITFAILURE = 4;
    String INITSUCCESSEDS = "1";
    String INITFAILURES = "4";

    /**
     * 登陆，注销，取消，失败
     **/
    int LOGIN_SUSECCED = 1;
    int LOGIN_FAILED = 2;
    int LOGIN_CHECK_SUSECCED = 3;
    int LOGIN_CHECK_FAILED = 4;
    int LOGIN_ERROR = -1;
    String LOGIN_ERRORS = "-1";
    /**
     * Many string results are "1", so the value alone cannot tell which operation succeeded; the
     * callback carrying it must.
     */
    String LOGCANCEL_SUSECCED = "1";
    String LOGOUT_SUSECCED = "1";
    String LOGOUT_FAILED = "-1";
    String LOGIN_SUSECCEDS = "1";

    /**
     * 支付
     */

    String PAY_SUSECCED = "1";
    String PAY_FAILED = "-1";
    /**
     * 支付回调中
     */
    String PAY_ING = "2";

    /**
     * 返回到游戏中
     */
    String PAY_GOBACK = "3";

    /**
     * 网络超时错误码
     */
    int CODE_NET_TIME_OUT = 408;
    /**
     * 服务器500错误 可能是返回的数据不正确
     */
    int CODE_SERVER_RETURN_DATA_ERROR = 500;
    /**
     * 获取AppId异常
     */
    int CODE_GET_APP_ID_ERROR = 1;


    String WIN_ACCOUNT_COUNTRY_TAIWAN_CODE = "886";
    String WIN_ACCOUNT_COUNTRY_DALU_CODE = "86";

}
