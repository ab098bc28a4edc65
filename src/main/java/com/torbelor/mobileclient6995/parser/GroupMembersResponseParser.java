package com.torbelor.mobileclient6995.parser;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 获取组成员
 *
 */
public class GroupMembersResponseParser extends BaseResponse{

	public GroupMembersResponseParser(String resultString) throws JSONException {
		super(resultString);
	}
	
	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("stats", mStats);
		result.put("message", mMessage);
		// These fields are read only on success; a fail reply may carry just stats and message.
		if (mStats != 0) {
			return result;
		}
		String callType = mJSONObject.getString("callType");
		// Trailing empty entries are dropped: "a;b;" gives [a, b], while "" gives a single empty
		// string.
		String msisdns[] = mJSONObject.getString("groupMsisdns").split(";"); // 组成员号码
		result.put("callType", callType);
		result.put("groupMsisdns", msisdns);
		return result;
	}

	
}
