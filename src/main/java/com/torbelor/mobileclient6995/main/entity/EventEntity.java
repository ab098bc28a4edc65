/*
 * Plain holder for one event as the banner and menu use it: a name; three addresses, for the
 * banner image, the menu icon and the page opened on tap; and an id that has only a setter.
 */
package com.torbelor.mobileclient6995.main.entity;

/**
 * 活动（事件）数据
 */
public class EventEntity {

	private int id;
	private String name;
	/** 横幅图片地址 */
	private String picUrl;
	/** 菜单图标地址 */
	private String iconUrl;
	/** 活动页面地址 */
	private String httpUrl;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}
}
