/*
 * Fetches other users' help records with an OthersHelpRequestTask, given the stored phone number
 * and token, and shows them through an OthersHelpInfoAdapter. In onActivityCreated it fills in
 * context and preferences from the activity when the framework created the fragment, binds the
 * views and starts the request. OthersHelpHandler hides the progress bar on every message. Code 0
 * shows the list under othersInfoList or a no-data tip. Code 1 shows the resultDec text as a toast
 * and an error tip. Unlike the other two fragments, it keeps no GlobalApp and no result field.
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
import com.torbelor.mobileclient6995.warning.adapter.OthersHelpInfoAdapter;
import com.torbelor.mobileclient6995.warning.entity.OthersHelpInfo;
import com.torbelor.mobileclient6995.warning.task.OthersHelpRequestTask;

import java.util.ArrayList;
import java.util.HashMap;

public class OthersHelpInfoFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView tipView;
	/**
	 * Null until the first code 0 message; it is then taken directly from the result map rather
	 * than filled in place.
	 */
	private ArrayList<OthersHelpInfo> infos;
	private OthersHelpInfoAdapter adapter;
	private Context context;
	private SharedPreferences preferences;

	/**
	 * The framework re-creates the fragment through this constructor (rotation, restore after the
	 * process was killed); onActivityCreated then takes the fields from the activity.
	 */
	public OthersHelpInfoFragment() {
	}

	public OthersHelpInfoFragment(Context context, SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_others_warning_info, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null context marks an instance the framework created. Preferences come from the
		// application object so that loadData can read the login phone number and token.
		if (context == null) {
			context = getActivity();
			preferences = ((GlobalApp) getActivity().getApplication()).loadPreferences();
		}
		LogUtils.i("wk", "Othersinfo frag");
		initViews();
		loadData();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.warning_others_warning_info_listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.fm_others_loading_pb);
		tipView = (TextView) rootView.findViewById(R.id.fm_others_load_tip_tv);
	}

	/**
	 * The arguments are the phone number, then the token, matching the order MyHelpInfoFragment
	 * uses for its own request.
	 */
	private void loadData() {
		// 进行网络请求
		new OthersHelpRequestTask(context, new OthersHelpHandler()).execute(new String[] { Utils.getCurrentLoginPhone(preferences),
				Utils.getCurrentLoginToken(preferences) });
	}

	private class OthersHelpHandler extends BaseNetHandler {

		@Override
		public void handleMessage(Message msg) {
			// The handler expects msg.obj to be a HashMap or null; any other object fails this
			// cast before the progress bar is hidden.
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// Hidden for every message, including codes with no case.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0: // list received
				// othersInfoList holds the rows. An empty or null list shows the no-data tip,
				// whatever the count says.
				infos = (ArrayList<OthersHelpInfo>) result.get("othersInfoList");
				if (infos != null && infos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					// A new adapter is built for each successful response rather than the old
					// adapter being refreshed.
					adapter = new OthersHelpInfoAdapter(context, infos);
					listView.setAdapter(adapter);
				} else {
					tipView.setText(R.string.dialog_toast_help_info);
					tipView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			case 1: // request failed
				// The toast shows the resultDec text from the map, and the error tip replaces the
				// list.
				String errors = (String) result.get("resultDec");
				ShowToast.makeShortText(context, errors);
				tipView.setText(R.string.get_others_help_datas_error);
				tipView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

}
