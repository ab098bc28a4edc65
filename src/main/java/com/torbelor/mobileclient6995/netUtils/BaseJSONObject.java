/*
 * JSONObject subtype for requests and replies. createBaseJSONObjectAsHttpParam builds the common
 * envelope holding method and appcode, and callers add a message object to it before posting.
 */
package com.torbelor.mobileclient6995.netUtils;

import com.torbelor.mobileclient6995.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求与响应的Json对象
 */
public class BaseJSONObject extends JSONObject {

	public BaseJSONObject() {
		super();
	}

	public BaseJSONObject(String json) throws JSONException {
		super(json);
	}

	/**
	 * 创建请求参数：{"method": method, "appcode": 应用编码}
	 */
	public static BaseJSONObject createBaseJSONObjectAsHttpParam(String method) throws JSONException {
		BaseJSONObject jsonObject = new BaseJSONObject();
		jsonObject.put("method", method);
		jsonObject.put("appcode", Config.APP_CODE);
		return jsonObject;
	}
}
