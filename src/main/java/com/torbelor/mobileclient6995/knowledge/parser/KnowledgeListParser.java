/*
 * Turns the knowledge list response into the map that the list task reads. The map holds the
 * status and message from the base response and the total count as a string. When the count is
 * positive and the list array is non-empty, it also holds a list of KnowledgeItem objects under
 * "knowledgeList". A missing key or a mistyped value raises JSONException to the caller.
 */
package com.torbelor.mobileclient6995.knowledge.parser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.knowledge.bean.KnowledgeItem;

/**
 * 获取知识列表解析器
 * 
 */
public class KnowledgeListParser extends BaseResponse {

	public KnowledgeListParser(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	/**
	 * 解析JSON
	 * 
	 * @throws JSONException
	 */
	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("stats", mStats); // 状态码
		map.put("message", mMessage);// 信息

		// "count" is stored as a string, and the list screen parses it again with
		// Integer.parseInt.
		String count = mJSONObject.getString("count");
		map.put("count", count);

		// A count of "0" skips the list entirely, so the map then has no "knowledgeList" key. A
		// non-numeric count throws NumberFormatException, not JSONException.
		int countNum = Integer.parseInt(count);
		if (countNum > 0) {
			// 给知识列表赋值
			JSONArray jsonArray = mJSONObject.getJSONArray("list");

			if (jsonArray != null && jsonArray.length() > 0) {
				KnowledgeItem knowledgeItem = null;
				ArrayList<KnowledgeItem> itemList = new ArrayList<KnowledgeItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String id = object.getString("id");
					String typeId = object.getString("typeid");
					String title = object.getString("title");
					String content = object.getString("content");
					String imagePath = object.getString("imgpath");
					long insertTime = object.getLong("inserttime");
					String sourceName = object.getString("sourcename");

					// 赋值
					knowledgeItem = new KnowledgeItem();
					knowledgeItem.setId(id);
					knowledgeItem.setTypeId(typeId);
					knowledgeItem.setTitle(title);
					knowledgeItem.setContent(content);
					knowledgeItem.setImagePath(imagePath);
					knowledgeItem.setInsertTime(insertTime);
					knowledgeItem.setSourceName(sourceName);
					itemList.add(knowledgeItem);
				}
				map.put("knowledgeList", itemList);
			}

		}

		return map;
	}
}
