/*
 * Turns a group-list JSON response into a map. It holds stats and message from BaseResponse and
 * the raw count string. When count is above zero and list is non-empty, it also holds a groupList
 * of GroupInfo built from each entry's id, name, areainfo and memberCount.
 */
package com.torbelor.mobileclient6995.group.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.group.bean.GroupInfo;

public class GroupListParser extends BaseResponse
{

	public GroupListParser(String jsonString) throws JSONException
	{
		super(jsonString);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("stats", mStats);
		result.put("message", mMessage);

		// getString throws JSONException when count is missing, and a non-numeric count makes
		// Integer.parseInt throw NumberFormatException; with count 0 the map has no groupList key.
		String count = mJSONObject.getString("count");
		result.put("count", count);
		if (Integer.parseInt(count) > 0)
		{
			JSONArray jsonArray = mJSONObject.getJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0)
			{
				List<GroupInfo> groupList = new ArrayList<GroupInfo>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject group = jsonArray.getJSONObject(i);
					String groupId = group.getString("id");
					String groupName = group.getString("name");
					String groupArea = group.getString("areainfo");
					String strMemberCount = group.getString("memberCount");
					int memberCount = 0;
					try
					{
						// An unparsable memberCount, such as an empty string, leaves the count at
						// 0 instead of failing the whole list.
						memberCount = Integer.parseInt(strMemberCount);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.setArea(groupArea);
					groupInfo.setGroupId(groupId);
					groupInfo.setName(groupName);
					groupInfo.setPeopleCount(memberCount);
					groupList.add(groupInfo);
				}
				result.put("groupList", groupList);
			}
		}
		return result;
	}

}
