/*
 * Holds one group as shown in the group list; groupId is what gets passed on to load that group's
 * members.
 */
package com.torbelor.mobileclient6995.group.bean;

/**
 * 
 * 类名:GroupInfo
 * 描述:群组基本信息
 */
public class GroupInfo {

	private String groupId;
	private String name;
	private String area;
	/**
	 * Shown as a number in each row. The adapter converts it to text before display.
	 */
	private int peopleCount;
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getPeopleCount() {
		return peopleCount;
	}
	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
	
}
