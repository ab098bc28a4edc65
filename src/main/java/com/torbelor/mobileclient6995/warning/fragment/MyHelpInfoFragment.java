/*
 * Fetches the logged-in user's own help records with a MyHelpRequestTask, given the phone number
 * and token from shared preferences, and shows them in a list. In onActivityCreated it fills in
 * context, app and preferences from the activity when the framework created the fragment, binds
 * the views and starts the request. MyHelpHandler reads its data from a result map carried in
 * msg.obj. Code 0 takes the list under myInfoList and shows it or a no-data tip. Code 1 shows the
 * resultDec text as a toast and an error tip.
 */
package com.torbelor.mobileclient6995.warning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.warning.adapter.MyHelpInfoAdapter;
import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;
import com.torbelor.mobileclient6995.warning.task.MyHelpRequestTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHelpInfoFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView tipView;
	private ArrayList<MyHelpInfo> infos;
	private MyHelpInfoAdapter adapter;
	private HashMap<String, Object> result;
	private Context context;
	private SharedPreferences preferences;
	private GlobalApp app;

	/**
	 * The framework re-creates the fragment through this constructor (rotation, restore after the
	 * process was killed); onActivityCreated then takes the fields from the activity.
	 */
	public MyHelpInfoFragment() {
	}

	public MyHelpInfoFragment(Context context, SharedPreferences preferences, GlobalApp app) {
		this.context = context;
		this.preferences = preferences;
		this.app = app;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_warning_info, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null context means the no-argument constructor ran, so the activity supplies context,
		// app and preferences before the request reads login data.
		if (context == null) {
			context = getActivity();
			app = (GlobalApp) getActivity().getApplication();
			preferences = app.loadPreferences();
		}
		LogUtils.i("wk", "Myinfo frag");
		initViews();
		// Starts as an empty list so that removeAll in case 0 has a list to work on the first
		// time.
		infos = new ArrayList<MyHelpInfo>();
		loadData();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.warning_my_warning_info_listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.fm_my_loading_pb);
		tipView = (TextView) rootView.findViewById(R.id.fm_my_load_tip_tv);
	}

	/**
	 * The task receives the phone number first and the token second, both read from preferences
	 * through Utils.
	 */
	private void loadData() {
		// 进行网络请求
		new MyHelpRequestTask(context, new MyHelpHandler()).execute(new String[] { Utils.getCurrentLoginPhone(preferences), Utils.getCurrentLoginToken(preferences) });
	}

	private class MyHelpHandler extends BaseNetHandler {

		@Override
		public void handleMessage(Message msg) {
			// Cases 0 and 1 read this map. When obj is not a HashMap, result keeps whatever an
			// earlier message stored.
			if (msg.obj instanceof HashMap) {
				result = (HashMap<String, Object>) msg.obj;
			}
			// Hidden for every message, so an unknown code still ends the loading state.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0: // list received
				// Empties the list the current adapter holds before the field is pointed at the
				// new list from the map.
				infos.removeAll(infos);
				infos = (ArrayList<MyHelpInfo>) result.get("myInfoList");
				// An empty or null list shows the no-data tip, whatever the count says.
				if (infos != null && infos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					adapter = new MyHelpInfoAdapter(context, infos);
					listView.setAdapter(adapter);
				} else {
					tipView.setText(R.string.dialog_toast_help_info);
					tipView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			case 1: // request failed
				// resultDec holds the message shown in the toast; the error tip then replaces the
				// list.
				String errors = (String) result.get("resultDec");
				ShowToast.makeShortText(context, errors);
				tipView.setText(R.string.get_my_help_datas_error);
				tipView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
