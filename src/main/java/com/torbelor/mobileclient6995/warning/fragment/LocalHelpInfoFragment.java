/*
 * Shows help records loaded by a MyHelpLoadTask, which is given the context, the app's database
 * and a handler. It reuses the layout and adapter of the my-help screen. In onActivityCreated it
 * fills in context, app and preferences from the activity when the no-argument constructor was
 * used, binds the views and starts the task. LocalHelpHandler receives the outcome on the
 * handler's thread: it hides the progress bar and, for code 3, reads msg.obj as the record list,
 * showing either the list or a no-data tip.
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
import com.torbelor.mobileclient6995.warning.adapter.MyHelpInfoAdapter;
import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;
import com.torbelor.mobileclient6995.warning.task.MyHelpLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalHelpInfoFragment extends Fragment {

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
	public LocalHelpInfoFragment() {
	}

	public LocalHelpInfoFragment(Context context, SharedPreferences preferences, GlobalApp app) {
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
		// A null context marks an instance the framework created. The activity supplies the
		// fields, so loadData has a context and a database to pass.
		if (context == null) {
			context = getActivity();
			app = (GlobalApp) getActivity().getApplication();
			preferences = app.loadPreferences();
		}
		LogUtils.i("wk", "Myinfo frag");
		initViews();
		// Starts empty; the handler replaces it with the list carried by the message.
		infos = new ArrayList<MyHelpInfo>();
		loadData();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.warning_my_warning_info_listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.fm_my_loading_pb);
		tipView = (TextView) rootView.findViewById(R.id.fm_my_load_tip_tv);
	}

	private void loadData() {
		// Passes an empty argument array, so the task works only from the context, database and
		// handler it was given.
		new MyHelpLoadTask(context, app.getDb(), new LocalHelpHandler()).execute(new String[0]);
	}

	private class LocalHelpHandler extends BaseNetHandler {

		@Override
		public void handleMessage(Message msg) {
			// The map is kept only when obj is a HashMap; case 3 does not read it.
			if (msg.obj instanceof HashMap) {
				result = (HashMap<String, Object>) msg.obj;
			}
			// The progress bar is hidden for every message, including codes with no case.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 3: // records returned by the load task
				infos = (ArrayList<MyHelpInfo>) msg.obj;
				progressBar.setVisibility(View.GONE);
				// A null or empty list hides the list and shows the no-data tip; otherwise a new
				// adapter wraps this list.
				if (infos != null && infos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					adapter = new MyHelpInfoAdapter(context, infos);
					listView.setAdapter(adapter);
					tipView.setVisibility(View.GONE);
				} else {
					tipView.setText(R.string.dialog_toast_help_info);
					tipView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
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
