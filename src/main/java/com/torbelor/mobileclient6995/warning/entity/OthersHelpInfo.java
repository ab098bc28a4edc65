/*
 * Adds two plain fields to MyHelpInfo, both null until they are set.
 */
package com.torbelor.mobileclient6995.warning.entity;

/**
 * 他人的求助信息：在组信息和呼入时间之外带有求助人姓名和号码
 */
public class OthersHelpInfo extends MyHelpInfo {

	// 求助人姓名
	private String name;
	// 求助人号码
	private String phoneNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
