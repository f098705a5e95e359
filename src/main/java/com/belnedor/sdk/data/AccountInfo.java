/*
 * Holds one game's account configuration: the account, app id and channel id fixed at
 * construction, third-party login keys, a set of int feature switches, real-name and notice state,
 * and customer-service details. Every other field starts at an empty string, 0 or false and
 * changes only through plain setters that store what they are given without checks. Most fields
 * are read back through matching getters, so the object is shared mutable state for whoever holds
 * the reference. getCountryCodes is static and needs no instance.
 */
package com.belnedor.sdk.data;

import java.util.ArrayList;

public class AccountInfo {

	private String account = "";
	
	private int appId = 0;
	
	private int coopId = 0;
	
	private String sinaAppKey = "";
	
	private String sinaAppSecret = "";
	
	private String qqAppId = "";
	
	private String qqAppKey = "";
	
	/**
	 * Switch and flag fields are plain ints starting at 0; their setters accept any int, so what
	 * each value means lies with the code that sets and reads it.
	 */
	private int thirdLoginSwitch = 0;
	
	private int qqLoginSwitch = 0;
	
	private int sinaLoginSwitch = 0;
	
	private int wechatLoginSwitch = 0;
	
	private int bbsSwitch = 0;
	
	private int moreAppSwitch = 0;
	
	private int manageSwitch = 0;
	
	private int payLogSwitch = 0;
	
	private int packSwitch = 0;
	
	private int closeRegister = 0;
	
	private int closeLogin = 0;
	
	private int closePay = 0;
	
	private int isCheck = 0;
	
	private int touristLoginSwitch = 0;
	
	private int phoneRegisterSwitch = 0;

	/**
	 * Real-name, auth-mode, notice and bind states follow the same pattern: 0 until a setter
	 * stores a value, with no range check.
	 */
	private int realNameState = 0;
	private int authMode = 0;
	private int noticeStatus = 0;
	private int bindState = 0;

	private boolean showCustomerServiceCenter = false;

	/**
	 * Starts as an empty string rather than null, so getNoticeUrl returns "" until setNoticeUrl
	 * runs; passing null to the setter replaces that.
	 */
	private String noticeUrl = "";
	
	private String customerService = "";

	
	/**
	 * AccountInfo 构造方法
	 * @param account	账号
	 * @param appId		游戏APPID
	 * @param coopId		渠道ID
	 */
	public AccountInfo (String account ,int appId ,int coopId)
	{
		// Only these three fields are set here; the other fields keep their initializer defaults
		// until a setter runs.
		this.account = account;
		this.appId = appId;
		this.coopId = coopId;
	}


	/**
	 * 获取游戏APPID
	 * @return int appId
	 */
	public int getAppId() {
		return this.appId;
	}

	/**
	 * 获取渠道ID
	 * @return int coopId
	 */
	public int getCoopId() {
		return this.coopId;
	}



	/**
	 * 获取新浪微博的APPID
	 * @return String sinaAppKey
	 */
	public String getSinaAppKey() {
		return this.sinaAppKey;
	}


	/**
	 * 设置是否已实名
	 * @param realNameState
	 */
	public void setRealNameState(int realNameState) {
		this.realNameState = realNameState;
	}

	public int getRealNameState() {
		return realNameState;
	}

	/**
	 * 设置是否开启实名认证
	 */
	public void setAuthMode(int authMode) {
		this.authMode = authMode;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	/**
	 * set noticeUrl
	 * @param noticeUrl
	 */
	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public int getBindState() {
		return bindState;
	}

	/**
	 * get noticeUrl
	 * @return
	 */
	public String getNoticeUrl() {
		return this.noticeUrl;
	}

	public int getAuthMode() {
		return authMode;
	}

	/**
	 * 设置新浪微博的APPID
	 * @param sinaAppKey the sinaAppKey to set
	 */
	public void setSinaAppKey(String sinaAppKey) {
		this.sinaAppKey = sinaAppKey;
	}


	public String getSinaAppSecret() {
		return sinaAppSecret;
	}


	public void setSinaAppSecret(String sinaAppSecret) {
		this.sinaAppSecret = sinaAppSecret;
	}


	public String getQqAppId() {
		return qqAppId;
	}


	public void setQqAppId(String qqAppId) {
		this.qqAppId = qqAppId;
	}


	public String getQqAppKey() {
		return qqAppKey;
	}


	public void setQqAppKey(String qqAppKey) {
		this.qqAppKey = qqAppKey;
	}


	public int getIsCheck() {
		return isCheck;
	}


	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}


	public void setThirdLoginSwitch(int thirdLoginSwitch) {
		this.thirdLoginSwitch = thirdLoginSwitch;
	}


	public int getQqLoginSwitch() {
		return qqLoginSwitch;
	}


	public void setQqLoginSwitch(int qqLoginSwitch) {
		this.qqLoginSwitch = qqLoginSwitch;
	}


	public int getSinaLoginSwitch() {
		return sinaLoginSwitch;
	}


	public void setSinaLoginSwitch(int sinaLoginSwitch) {
		this.sinaLoginSwitch = sinaLoginSwitch;
	}


	public int getWechatLoginSwitch() {
		return wechatLoginSwitch;
	}


	public void setWechatLoginSwitch(int wechatLoginSwitch) {
		this.wechatLoginSwitch = wechatLoginSwitch;
	}


	public int getBbsSwitch() {
		return bbsSwitch;
	}


	public void setBbsSwitch(int bbsSwitch) {
		this.bbsSwitch = bbsSwitch;
	}


	public int getMoreAppSwitch() {
		return moreAppSwitch;
	}


	public void setMoreAppSwitch(int moreAppSwitch) {
		this.moreAppSwitch = moreAppSwitch;
	}


	public int getManageSwitch() {
		return manageSwitch;
	}


	public void setManageSwitch(int manageSwitch) {
		this.manageSwitch = manageSwitch;
	}


	public int getPayLogSwitch() {
		return payLogSwitch;
	}


	public void setPayLogSwitch(int payLogSwitch) {
		this.payLogSwitch = payLogSwitch;
	}


	public int getPackSwitch() {
		return packSwitch;
	}


	public int getCloseRegister() {
		return closeRegister;
	}


	public int getCloseLogin() {
		return closeLogin;
	}


	public int getClosePay() {
		return closePay;
	}


	public void setPackSwitch(int packSwitch) {
		this.packSwitch = packSwitch;
	}


	public void setCloseRegister(int closeRegister) {
		this.closeRegister = closeRegister;
	}


	public void setCloseLogin(int closeLogin) {
		this.closeLogin = closeLogin;
	}


	public void setClosePay(int closePay) {
		this.closePay = closePay;
	}


	public int getTouristLoginSwitch() {
		return touristLoginSwitch;
	}


	public void setTouristLoginSwitch(int touristLoginSwitch) {
		this.touristLoginSwitch = touristLoginSwitch;
	}


	public int getPhoneRegisterSwitch() {
		return phoneRegisterSwitch;
	}


	public void setPhoneRegisterSwitch(int phoneRegisterSwitch) {
		this.phoneRegisterSwitch = phoneRegisterSwitch;
	}


	public String getCustomerService() {
		return customerService;
	}


	public void setCustomerService(String customerService) {
		this.customerService = customerService;
	}


	public boolean isShowCustomerServiceCenter() {
		return showCustomerServiceCenter;
	}


	public void setShowCustomerServiceCenter(boolean showCustomerServiceCenter) {
		this.showCustomerServiceCenter = showCustomerServiceCenter;
	}


	/**
	 * Builds a new list on each call, so a caller may modify it without affecting other callers;
	 * it holds the two country codes from Information.
	 */
	public static final ArrayList<String> getCountryCodes() {
		ArrayList<String> list = new ArrayList<String>();
		// Index 0 is "886" from the TAIWAN constant and index 1 is "86" from the DALU constant;
		// callers relying on position get that order.
		list.add(Information.WIN_ACCOUNT_COUNTRY_TAIWAN_CODE);
		list.add(Information.WIN_ACCOUNT_COUNTRY_DALU_CODE);
		return list;
	}


}
