/*
 * Opens MemberActivity for the tapped group, passing its id under the "groupId" extra that
 * MemberActivity sends with its member request.
 */
package com.torbelor.mobileclient6995.group.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torbelor.mobileclient6995.group.bean.GroupInfo;

/**
 * 
* @类名: GroupItemClickListener
* @包名：com.torbelor.mobileclient6995.group.activity
* @描述: 点击群组进入群组成员列表
 */
class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final GroupActivity activity;

	GroupItemClickListener(GroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes activity.groups, which is the same list the adapter draws from, so the
		// tapped row and the group match.
		GroupInfo group = activity.groups.get(position);
		Intent intent = new Intent(activity,MemberActivity.class);
		intent.putExtra("groupId", group.getGroupId());
		activity.startActivity(intent);
	}

}
