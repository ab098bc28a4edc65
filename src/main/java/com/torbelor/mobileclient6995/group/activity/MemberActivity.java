/*
 * Shows the members of one group. onCreate binds the views, then starts a MemberListTask with the
 * stored phone, the token and the group id taken from the "groupId" intent extra. The task reports
 * back through MemberHandler, which hides the progress bar and shows either the member list or a
 * tip text.
 */
package com.torbelor.mobileclient6995.group.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.group.bean.MemberInfo;
import com.torbelor.mobileclient6995.group.task.MemberListTask;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @类名 MemberActivity
 * @包名 com.torbelor.mobileclient6995.group.activity
 * @描述 群组成员列表
 */
public class MemberActivity extends BaseActivity {
	
	private ListView listView;
	private TextView loadTipText;
	private ProgressBar loadingProgress;
	private MemberAdapter adapter;
	/**
	 * Holds the same list object given to the adapter. It is set only after a successful,
	 * non-empty load.
	 */
	private List<MemberInfo> members;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_member);
		initViews();
		loadMembers();
	}
	
	private void initViews() {
		TitleBarUtils.setTitle(this, getString(R.string.group_member));
		TitleBarUtils.bindBackButton(this);
		loadingProgress = (ProgressBar) findViewById(R.id.ac_member_loading_pb);
		listView = (ListView) findViewById(R.id.ac_member_ltv);
		loadTipText = (TextView) findViewById(R.id.ac_member_load_tip_tv);
	}
	
	private void loadMembers(){
		// Param order matters to MemberListTask: index 0 is the phone, index 1 is the token, and
		// index 2 is the group id from the extra set by GroupItemClickListener.
		new MemberListTask(this, new MemberHandler()).execute(new String[]{Utils.getCurrentLoginPhone(mSharedPre),Utils.getCurrentLoginToken(mSharedPre),getIntent().getStringExtra("groupId")});
	}
	
	/**
	 * Created on the main thread during onCreate, so handleMessage runs there and may update
	 * views.
	 */
	private class MemberHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// MemberListTask always sends a HashMap in obj, so the cast holds on both outcomes.
			HashMap<String, Object> params = (HashMap<String, Object>)msg.obj;
			loadingProgress.setVisibility(View.GONE);
			// 1 means failure: the toast shows the task's description and the error tip replaces
			// the list. 0 means success. Other values only hide the progress bar.
			switch (msg.what) {
				case 1:
					String desc = (String)params.get("resultDec");
					ShowToast.makeShortText(MemberActivity.this, desc);
					loadTipText.setText(R.string.get_member_datas_error);
					loadTipText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					break;
				case 0:
					ArrayList<MemberInfo> members = (ArrayList<MemberInfo>) params.get("memberList");
					// A missing or empty list shows the no-member tip instead of an empty
					// ListView.
					if (members != null && members.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						MemberActivity.this.members = members;
						adapter = new MemberAdapter(MemberActivity.this.members,MemberActivity.this);
						listView.setAdapter(adapter);
						
					} else {
						loadTipText.setText(R.string.no_member_datas);
						loadTipText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					break;
			}
		};
	}
}
