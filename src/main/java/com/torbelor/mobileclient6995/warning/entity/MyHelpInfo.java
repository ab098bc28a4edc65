/*
 * Persistent record of a help call-in, mapped by afinal's SQLite annotations to table
 * sxit_my_help_info, holding a group id, group name and call-in time kept as a plain string.
 */
package com.torbelor.mobileclient6995.warning.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "sxit_my_help_info")
public class MyHelpInfo {

	/**
	 * Primary key in column id; the three-argument constructor leaves it at its default of 0.
	 */
	@Id(column = "id")
	private int id;
	// 组ID
	private int groupId;
	// 组名称
	private String groupName;
	// 呼入时间
	private String callinTime;

	public MyHelpInfo(){
		
	}
	
	public MyHelpInfo(int groupId, String groupName, String callinTime) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.callinTime = callinTime;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCallinTime() {
		return callinTime;
	}

	public void setCallinTime(String callinTime) {
		this.callinTime = callinTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
}
