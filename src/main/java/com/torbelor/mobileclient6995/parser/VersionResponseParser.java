/*
 * Extends the base reply parsing for version checks. On success it reads the nested message object
 * into an apk url, two integer versions and the update text. On failure the map holds only stats.
 */
package com.torbelor.mobileclient6995.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 *
 */
public class VersionResponseParser extends BaseResponse{

	public VersionResponseParser(String resultString) throws JSONException {
		super(resultString);
	}
	
	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// mMessage is not added here, unlike in BaseResponse.parse.
		result.put("stats", mStats);
		// On success, message must be a JSON object, or getJSONObject throws JSONException.
		if(mStats == 0){
			JSONObject messageObject = mJSONObject.getJSONObject("message");
			result.put("apkUrl", messageObject.getString("path"));//apk downloadUrl
			result.put("forceVersion", messageObject.getInt("forceVersion"));//强制更新的最低版本号
			result.put("newestVersion", messageObject.getInt("version"));//最新版本号
			result.put("updateContent", messageObject.getString("content"));//版本更新内容提示
		}
		return result;
	}
}
