/*
 * Turns a statistics response into a map with the keys "stats" and "message", filled from the
 * mStats and mMessage fields of BaseResponse, which receives the raw JSON string through the
 * constructor.
 */
package com.torbelor.mobileclient6995.statistical.response;

import java.util.HashMap;

import org.json.JSONException;

import com.torbelor.mobileclient6995.parser.BaseResponse;

/**
 * 统计   StatsResponse 返回JSON格式数据处理类
 */

public class StatsResponseParser extends BaseResponse {
	public StatsResponseParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("stats", mStats);

		map.put("message", mMessage);
		return map;
	}
}
