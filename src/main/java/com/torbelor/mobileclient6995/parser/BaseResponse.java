/*
 * Parses a JSON reply into a numeric status and a message. "fail" maps to 1, and any other stats
 * value maps to 0. A missing or empty message is replaced by a default text chosen from the
 * status. parse returns the two values in a map, which subclasses extend with their own fields.
 */
package com.torbelor.mobileclient6995.parser;

import android.text.TextUtils;

import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 解析Json数据--》实现了Json格式：
 * 
 *<pre> 
 * json:{
 * "stats":"success/fail",//请求状态 success 成功 fail 失败
 * "message":{          //返回消息
 *      "":""
 *
 *   }
 *   
 *</pre>
 * 
 *
 * @description 基本的响应体
 */
public class BaseResponse {

	/** json格式的状态 */
	protected BaseJSONObject mJSONObject;
	/** 响应状态: 0——成功，1——失败 */
	protected int mStats;
	/** 提示消息 */
	protected String mMessage;

	public BaseResponse(String resString) throws JSONException{
		mJSONObject = new BaseJSONObject(resString);
		String cms_stats = mJSONObject.getString("stats");
		if ("success".equals(cms_stats)) // 状态为成功
		{
			mStats = 0;
		}else if ("fail".equals(cms_stats)) // 状态为失败 0成功，1失败
		{
			mStats = 1;
		} else {
			// Any value other than "success" or "fail", for example "pending", is counted as
			// success (0).
			mStats = 0;
		}

		if (mJSONObject.isNull("message") || TextUtils.isEmpty(mJSONObject.getString("message"))) {// "message"为空，或不存在时
			mMessage = mStats == 0 ? "请求成功" : "请求失败";
		} else {
			mMessage = mJSONObject.getString("message");
		}
	}

	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("stats", mStats);
		result.put("message", mMessage);
		return result;
	}
	
}
