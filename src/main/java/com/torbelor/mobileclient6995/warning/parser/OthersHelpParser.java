/*
 * Turns a server reply about other members' help calls into a result map with the base class's
 * status, message and count. It also builds a list of OthersHelpInfo, each holding group, member
 * name, calling number and call-in time. OthersHelpRequestTask reads this map by its string keys
 * right after parsing.
 */
package com.torbelor.mobileclient6995.warning.parser;

import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.warning.entity.OthersHelpInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersHelpParser extends BaseResponse {

	public OthersHelpParser(String responseStr) throws JSONException {
		super(responseStr);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		resultMap.put("stats", this.mStats);
		resultMap.put("message", this.mMessage);
		String count = this.mJSONObject.getString("count");
		resultMap.put("count", count);
		// When count is zero or less, the array is skipped and the map has no "othersInfoList"
		// key. A non-numeric count throws NumberFormatException.
		if (Integer.parseInt(count) > 0) {
			JSONArray alarmJsonArr = this.mJSONObject.getJSONArray("list");

			// If the array is empty even though count is positive, the list key is also left out,
			// so readers get null for it.
			if (null != alarmJsonArr && alarmJsonArr.length() > 0) {
				ArrayList<OthersHelpInfo> alarmList = new ArrayList<OthersHelpInfo>();
				
					for (int i = 0; i < alarmJsonArr.length(); i++) {
						JSONObject jsonObj = alarmJsonArr.getJSONObject(i);

						String groupcode = jsonObj.getString("groupcode");
						String groupname = jsonObj.getString("groupname");
						String membername = jsonObj.getString("membername");
						String callingnumber = jsonObj.getString("callingnumber"); 
						String callintime = jsonObj.getString("callintime"); 

						OthersHelpInfo alarmInfo = new OthersHelpInfo();
						// Any missing field or non-numeric groupcode throws out of parse(), so no
						// partial list is returned.
						alarmInfo.setGroupId(Integer.parseInt(groupcode));
						alarmInfo.setGroupName(groupname);
						alarmInfo.setCallinTime(callintime);
						alarmInfo.setName(membername);
						alarmInfo.setPhoneNum(callingnumber);

				
						alarmList.add(alarmInfo);
					}
					resultMap.put("othersInfoList", alarmList);
				
			}
		}
		return resultMap;
	}

}
