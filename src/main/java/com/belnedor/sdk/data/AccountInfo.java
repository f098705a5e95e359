package com.belnedor.sdk.data;

import java.util.ArrayList;

public class AccountInfo {

	private String account = "";
	
	private int state = 0;
	
	private int type = 0;
	
	private String title = "";
	
	private String content = "";
	
	private String summary = "";
	
	private String footer = "";
	
	private int level = 0;
	
	private int count = 0;
	
	private int offset = 0;
	
	private int limit = 0;
	
	private int page = 0;
	
	private int total = 0;
	
	private int pageSize = 0;
	
	private int score = 0;
	
	private int rank = 0;
	
	private int points = 0;
	
	private int bonus = 0;
	
	private int credit = 0;
	
	private int delay = 0;
	
	private int status = 0;
	
	private int mode = 0;

	private int regionCode = 0;
	private int extra = 0;
	private int offsetX = 0;
	private int offsetY = 0;

	private boolean enabled = false;

	private String token = "";
	
	private String remark = "";

	
	/**
	 * AccountInfo 构造方法
	 * @param account	账号
	 * @param state		账号状态
	 * @param type		账号类型
	 */
	public AccountInfo (String account ,int state ,int type)
	{
		this.account = account;
		this.state = state;
		this.type = type;
	}


	/**
	 * 获取账号状态
	 * @return int AccountState
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * 获取账号类型
	 * @return int AccountType
	 */
	public int getType() {
		return this.type;
	}



	/**
	 * 获取账号昵称
	 * @return String title
	 */
	public String getTitle() {
		return this.title;
	}


	/**
	 * 设置国家码
	 * @param regionCode
	 */
	public void setRegionCode(int regionCode) {
		this.regionCode = regionCode;
	}

	public int getRegionCode() {
		return regionCode;
	}

	/**
	 * 账号扩展内容
	 */
	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetX() {
		return offsetX;
	}

	/**
	 * set token
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * get token
	 * @return
	 */
	public String getToken() {
		return this.token;
	}

	public int getExtra() {
		return extra;
	}

	/**
	 * 设置账号昵称
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getSummary() {
		return summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}


	public String getFooter() {
		return footer;
	}


	public void setFooter(String footer) {
		this.footer = footer;
	}


	public int getDelay() {
		return delay;
	}


	public void setDelay(int delay) {
		this.delay = delay;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public int getOffset() {
		return offset;
	}


	public void setOffset(int offset) {
		this.offset = offset;
	}


	public int getLimit() {
		return limit;
	}


	public void setLimit(int limit) {
		this.limit = limit;
	}


	public int getPage() {
		return page;
	}


	public void setPage(int page) {
		this.page = page;
	}


	public int getTotal() {
		return total;
	}


	public void setTotal(int total) {
		this.total = total;
	}


	public int getPageSize() {
		return pageSize;
	}


	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	public int getScore() {
		return score;
	}


	public void setScore(int score) {
		this.score = score;
	}


	public int getRank() {
		return rank;
	}


	public int getPoints() {
		return points;
	}


	public int getBonus() {
		return bonus;
	}


	public int getCredit() {
		return credit;
	}


	public void setRank(int rank) {
		this.rank = rank;
	}


	public void setPoints(int points) {
		this.points = points;
	}


	public void setBonus(int bonus) {
		this.bonus = bonus;
	}


	public void setCredit(int credit) {
		this.credit = credit;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public int getMode() {
		return mode;
	}


	public void setMode(int mode) {
		this.mode = mode;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public static final ArrayList<String> getCountryCodes() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(Information.WIN_ACCOUNT_COUNTRY_TAIWAN_CODE);
		list.add(Information.WIN_ACCOUNT_COUNTRY_DALU_CODE);
		return list;
	}


}
