/*
 * Keeps the last role info passed in, in one static field shared by the whole process, and exposes
 * its values through static getters.
 */
package com.quicksdk.apiadapter.niguangshouyou;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 保存游戏最近一次上报的角色信息
 */
public class CheckGameRoleInfo {
	/**
	 * Null until setGameRoleInfo runs. Every getter dereferences it, so each one throws
	 * NullPointerException before the first set.
	 */
	private static GameRoleInfo roleInfo;

	public static void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
		roleInfo = gameRoleInfo;
	}

	public static String getServerID() {
		return roleInfo.getServerID();
	}

	public static String getServerName() {
		return roleInfo.getServerName();
	}

	public static String getGameRoleID() {
		return roleInfo.getGameRoleID();
	}

	public static String getGameRoleName() {
		return roleInfo.getGameRoleName();
	}

	public static String getGameRoleLevel() {
		return roleInfo.getGameRoleLevel();
	}
}
