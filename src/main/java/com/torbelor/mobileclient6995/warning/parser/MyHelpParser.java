/*
 * Turns a server reply into a result map with the status, message and count that the base class
 * supplies. It also builds a list of MyHelpInfo from the reply's "list" array. The request task
 * calls parse() right after construction and reads the map by these string keys, so the keys must
 * stay in step.
 */
package com.torbelor.mobileclient6995.warning.parser;

import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelpParser extends BaseResponse {

	public MyHelpParser(String responseStr) throws JSONException {
		super(responseStr);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("stats", this.mStats);
		resultMap.put("message", this.mMessage);
		String count = this.mJSONObject.getString("count");
		resultMap.put("count", count);
		// When count is zero or less, the array is skipped and the map has no "myInfoList" key. A
		// non-numeric count throws NumberFormatException, not JSONException.
		if (Integer.parseInt(count) > 0) {
			JSONArray alarmJsonArr = this.mJSONObject.getJSONArray("list");

			if (null != alarmJsonArr && alarmJsonArr.length() > 0) {
				ArrayList<MyHelpInfo> alarmList = new ArrayList<MyHelpInfo>();
				
					for (int i = 0; i < alarmJsonArr.length(); i++) {
						JSONObject jsonObj = alarmJsonArr.getJSONObject(i);

						String groupcode = jsonObj.getString("groupcode");
						String groupname = jsonObj.getString("groupname");
						String callintime = jsonObj.getString("callintime"); 

						MyHelpInfo alarmInfo = new MyHelpInfo();
						// A missing field or a non-numeric groupcode in any one entry throws and
						// aborts the whole parse, not just that entry.
						alarmInfo.setGroupId(Integer.parseInt(groupcode));
						alarmInfo.setGroupName(groupname);
						alarmInfo.setCallinTime(callintime);
				
						alarmList.add(alarmInfo);
					}
					resultMap.put("myInfoList", alarmList);
				
			}
		}
		return resultMap;
	}

}
