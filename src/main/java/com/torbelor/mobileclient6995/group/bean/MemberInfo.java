/*
 * Holds one group member as shown in the member list. The adapter displays name, phone and role,
 * while memberId is stored but not displayed.
 */
package com.torbelor.mobileclient6995.group.bean;

/**
 * 
 * @类名 MemberInfo
 * @包名 com.torbelor.mobileclient6995.group.bean
 * @描述 群成员的基本信息
 */
public class MemberInfo {

	private String memberId;
	private String role;
	private String name;
	private String phone;
	
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
