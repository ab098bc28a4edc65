/*
 * Turns an event-list response into a map with stats, message and count. When there are events it
 * also holds myEventList, a list of EventEntity.
 */
package com.torbelor.mobileclient6995.main.jsonparse;

import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.main.entity.EventEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventDataParseTool extends BaseResponse {

	public GetEventDataParseTool(String responseStr) throws JSONException {
		super(responseStr);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("stats", mStats);
		data.put("message", mMessage);
		// Event数
		String count = mJSONObject.getString("count");
		data.put("count", count);
		// 如果count不大于零，则不须解析后面的数据
		if (Integer.parseInt(count) > 0) {
			// Event数据列表
			JSONArray data_list = mJSONObject.getJSONArray("list");
			// The loop follows the array length, not count: count "3" with two entries gives two
			// entities. myEventList is absent when count is 0 or less, so callers must allow for a
			// missing key.
			if (data_list != null && data_list.length() > 0) {
				List<EventEntity> myEventEntityList = new ArrayList<EventEntity>();
				for (int i = 0; i < data_list.length(); i++) {
					// 每个Event项详细数据
					JSONObject temp = data_list.getJSONObject(i);
					String id = temp.getString("id");
					String name = temp.getString("name");
					String pictureUrl = temp.getString("imgpathtop");
					String iconUrl = temp.getString("imgpathmenu");
					String httpUrl = temp.getString("url");

					EventEntity eventData = new EventEntity();
					// id must be an integer string, or parseInt throws and the whole parse fails.
					eventData.setId(Integer.parseInt(id));
					eventData.setName(name);
					eventData.setPicUrl(pictureUrl);
					eventData.setIconUrl(iconUrl);
					eventData.setHttpUrl(httpUrl);

					myEventEntityList.add(eventData);
				}
				data.put("myEventList", myEventEntityList);
			}
		}
		return data;
	}

}
