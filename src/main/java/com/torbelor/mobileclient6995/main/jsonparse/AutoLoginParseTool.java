/*
 * Turns an auto-login response into a map that always holds stats and message, plus phone (read
 * from msisdn) and token when stats is 0.
 */
package com.torbelor.mobileclient6995.main.jsonparse;

import com.torbelor.mobileclient6995.parser.BaseResponse;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 解析自动登录返回数据
 */
public class AutoLoginParseTool extends BaseResponse {

	public AutoLoginParseTool(String responseStr) throws JSONException {
		super(responseStr);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("stats", mStats);
		data.put("message", mMessage);
		// With stats 0 both msisdn and token must be present; otherwise getString throws
		// JSONException and no map is returned.
		if (mStats == 0) {
			// ////////// 1. phone 电话号码 ////////
			String phone = mJSONObject.getString("msisdn");
			// ////////// 2. token ////////
			String token = mJSONObject.getString("token");
			data.put("phone", phone);
			data.put("token", token);
		}
		return data;
	}

}
