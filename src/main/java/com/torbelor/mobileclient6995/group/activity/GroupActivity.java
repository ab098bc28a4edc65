/*
 * Shows the logged-in user's groups in a list. onCreate binds the views and the item click
 * listener, then starts a GroupListTask with the stored phone and token. The task reports back
 * through GroupHandler, which hides the progress bar and shows either the list or a tip text. The
 * loaded list is kept in groups so that GroupItemClickListener can map a tapped position back to a
 * group.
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
import com.torbelor.mobileclient6995.group.bean.GroupInfo;
import com.torbelor.mobileclient6995.group.task.GroupListTask;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @类名 GroupActivity
 * @包名 com.torbelor.mobileclient6995.group.activity
 * @描述 群组列表页面
 */
public class GroupActivity extends BaseActivity {
	
	private ListView listView;
	private TextView loadTipText;
	private ProgressBar loadingProgress;
	private GroupAdapter adapter;
	/**
	 * Package-visible so that GroupItemClickListener can read it. It holds the same list object
	 * given to the adapter, so list positions and indexes match.
	 */
	List<GroupInfo> groups;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_group);
		initViews();
		bindListener();
		loadGroups();
	}
	
	private void initViews() {
		TitleBarUtils.setTitle(this, getString(R.string.main_group));
		TitleBarUtils.bindBackButton(this);
		loadingProgress = (ProgressBar) findViewById(R.id.ac_group_loading_pb);
		listView = (ListView) findViewById(R.id.ac_group_ltv);
		loadTipText = (TextView) findViewById(R.id.ac_group_load_tip_tv);
	}
	
	private void bindListener(){
		listView.setOnItemClickListener(new GroupItemClickListener(this));
	}
	
	private void loadGroups(){
		// The array becomes the task's varargs params as it is: index 0 is the phone, index 1 is
		// the token.
		new GroupListTask(this, new GroupHandler()).execute(new String[]{Utils.getCurrentLoginPhone(mSharedPre),Utils.getCurrentLoginToken(mSharedPre)});
	}
	
	/**
	 * Created on the main thread during onCreate, so handleMessage runs there and may update
	 * views.
	 */
	private class GroupHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// GroupListTask always sends a HashMap in obj, even on failure, so this cast and the
			// reads below have a map to work on.
			HashMap<String, Object> params = (HashMap<String, Object>)msg.obj;
			loadingProgress.setVisibility(View.GONE);
			// what is the status from the task: 1 means failure, 0 means success. Any other value
			// only hides the progress bar.
			switch (msg.what) {
				case 1:
					String desc = (String)params.get("resultDec");
					ShowToast.makeShortText(GroupActivity.this, desc);
					loadTipText.setText(R.string.get_group_datas_error);
					loadTipText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					break;
				case 0:
					ArrayList<GroupInfo> groups = (ArrayList<GroupInfo>) params.get("groupList");
					// A missing or empty list shows the no-data tip instead of an empty ListView.
					if (groups != null && groups.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						GroupActivity.this.groups = groups;
						adapter = new GroupAdapter(GroupActivity.this.groups,GroupActivity.this);
						listView.setAdapter(adapter);
						
					} else {
						loadTipText.setText(R.string.no_group_datas);
						loadTipText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					break;
			}
		};
	}
	
}
