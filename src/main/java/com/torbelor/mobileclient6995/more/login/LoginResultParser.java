/*
 * Turns a login response into a map holding the base stats and message, plus the token when stats
 * is 0.
 */
package com.torbelor.mobileclient6995.more.login;

import java.util.HashMap;

import org.json.JSONException;

import com.torbelor.mobileclient6995.parser.BaseResponse;

public class LoginResultParser extends BaseResponse {

	public LoginResultParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("stats", mStats);
		dataMap.put("message", mMessage);
		// A success response without a token makes getString throw JSONException; failures leave
		// the token out.
		if (0 == mStats) {
			String token = mJSONObject.getString("token");
			dataMap.put("token", token);
		}
		return dataMap;
	}
}
