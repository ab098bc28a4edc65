/*
 * Turns a group-member JSON response into a map with stats, message and the raw count string. For
 * a positive count and non-empty list, it adds a memberList of MemberInfo holding id, name, msisdn
 * as the phone, and a role label.
 */
package com.torbelor.mobileclient6995.group.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.group.bean.MemberInfo;

public class GroupMemberParser extends BaseResponse
{

	public GroupMemberParser(String jsonString) throws JSONException
	{
		super(jsonString);
	}

	@Override
	public HashMap<String, Object> parse() throws JSONException
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("stats", mStats);
		result.put("message", mMessage);

		// As in the group list, a missing or non-numeric count throws, and a zero count leaves out
		// the memberList key.
		String count = mJSONObject.getString("count");
		result.put("count", count);
		if (Integer.parseInt(count) > 0)
		{
			JSONArray jsonArray = mJSONObject.getJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0)
			{
				List<MemberInfo> memberList = new ArrayList<MemberInfo>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject member = jsonArray.getJSONObject(i);
					String memberId = member.getString("id");
					String memberName = member.getString("name");
					String memberMobile = member.getString("msisdn");
					String role = member.getString("roleName");
					// An empty roleName falls back to a label picked by roleflag: 1 and any
					// unknown value give the same label, while 2 and 3 each give their own.
					if (TextUtils.isEmpty(role))
					{
						int roleFlag = 1;
						try
						{
							// A missing or non-numeric roleflag throws JSONException here; it is
							// caught, so the flag stays 1.
							roleFlag = member.getInt("roleflag");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						switch (roleFlag)
						{
							case 1:
								role = "村民";
								break;
							case 2:
								role = "村管理员";
								break;
							case 3:
								role = "治安员";
								break;
							default:
								role = "村民";
								break;
						}
					}
					MemberInfo memberInfo = new MemberInfo();
					memberInfo.setMemberId(memberId);
					memberInfo.setName(memberName);
					memberInfo.setPhone(memberMobile);
					memberInfo.setRole(role);
					memberList.add(memberInfo);
				}
				result.put("memberList", memberList);
			}
		}
		return result;
	}

}
