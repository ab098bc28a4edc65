/*
 * Mutable holder for one knowledge entry from the list response. The parser fills every field
 * through the setters, the adapter reads the title, and the list screen copies the other fields
 * into the intent that opens the details screen.
 */
package com.torbelor.mobileclient6995.knowledge.bean;

/**
 * 知识实体
 * 
 */
public class KnowledgeItem {
	private String id; // 主键ID
	private String typeId;// 分类id
	private String title; // 标题
	private String content; // 内容
	private String sourceName; // 来源名称
	/**
	 * Treated as seconds: the details screen multiplies it by 1000 before formatting it as a date.
	 */
	private long insertTime; // 插入时间
	private String imagePath;// 图片路径

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
