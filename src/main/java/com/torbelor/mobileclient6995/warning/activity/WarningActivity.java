/*
 * Shows help records in three tabs, putting one fragment at a time into the warning_content
 * container. onCreate sets the layout and title bar and loads shared preferences from the
 * application object. It then finds the views, attaches the tab listeners, builds all three
 * fragments once and shows the local one. A tab click turns that tab's label and underline red,
 * turns the other two gray and swaps the content. The second and third tabs switch only when
 * Utils.isAlreadyLogin accepts the stored preferences; otherwise a short toast appears and nothing
 * changes. A first Back press closes the whole activity.
 */
package com.torbelor.mobileclient6995.warning.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;
import com.torbelor.mobileclient6995.warning.fragment.LocalHelpInfoFragment;
import com.torbelor.mobileclient6995.warning.fragment.MyHelpInfoFragment;
import com.torbelor.mobileclient6995.warning.fragment.OthersHelpInfoFragment;

public class WarningActivity extends BaseActivity implements View.OnClickListener {

	private GlobalApp app;
	/**
	 * Comes from GlobalApp.loadPreferences and is used for the login checks in onClick and by all
	 * three fragments.
	 */
	private SharedPreferences preferences;
	private TextView localTab;
	private TextView myTab;
	private TextView othersTab;
	private View localLine;
	private View myLine;
	private View othersLine;
	/**
	 * The three fragments are built once in initFragments and reused on every tab switch rather
	 * than created again.
	 */
	private LocalHelpInfoFragment localFragment;
	private MyHelpInfoFragment myFragment;
	private OthersHelpInfoFragment othersFragment;
	private FragmentManager fragmentManager;
	/**
	 * Holds only the latest transaction; each show method overwrites it with a new one before
	 * committing.
	 */
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);

		TitleBarUtils.setTitle(this, "求助信息");
		TitleBarUtils.bindBackButton(this);

		app = (GlobalApp) getApplication();
		preferences = app.loadPreferences();
		// The order is required: views must exist before listeners attach, and initFragments must
		// set fragmentManager before showLocalFragment uses it.
		findViews();
		bindListeners();
		initFragments();
		// Only the content is set here; the tab colours stay as the layout defines them until the
		// first click.
		showLocalFragment();
	}

	private void initFragments() {
		fragmentManager = getFragmentManager();
		localFragment = new LocalHelpInfoFragment(this, preferences, app);
		myFragment = new MyHelpInfoFragment(this, preferences, app);
		// Unlike the other two, this fragment is given no GlobalApp, only the context and
		// preferences.
		othersFragment = new OthersHelpInfoFragment(this, preferences);
	}

	private void bindListeners() {
		localTab.setOnClickListener(this);
		myTab.setOnClickListener(this);
		othersTab.setOnClickListener(this);
	}

	private void findViews() {

		localTab = (TextView) findViewById(R.id.warning_my_local_help_info_tv);
		myTab = (TextView) findViewById(R.id.warning_my_help_info_tv);
		othersTab = (TextView) findViewById(R.id.warning_others_help_info_tv);
		localLine = findViewById(R.id.warning_my_local_help_info_line);
		myLine = findViewById(R.id.warning_my_help_info_line);
		othersLine = findViewById(R.id.warning_others_help_info_line);
	}

	/**
	 * Each show method replaces whatever is in the container and pushes the step onto the back
	 * stack. onKeyDown finishes the activity on the first Back press, so the Back key does not pop
	 * these entries.
	 */
	private void showLocalFragment() {
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.warning_content, localFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void showMyFragment() {
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.warning_content, myFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void showOthersFragment() {
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.warning_content, othersFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Each case colours the chosen tab red and the other two gray, then replaces the content.
		// Clicking the tab already shown still commits a new replace.
		switch (v.getId()) {
		case R.id.warning_my_local_help_info_tv:
			localTab.setTextColor(getResources().getColor(R.color.red));
			localLine.setBackgroundColor(getResources().getColor(R.color.red));

			myTab.setTextColor(getResources().getColor(R.color.gray));
			myLine.setBackgroundColor(getResources().getColor(R.color.gray));

			othersTab.setTextColor(getResources().getColor(R.color.gray));
			othersLine.setBackgroundColor(getResources().getColor(R.color.gray));
			showLocalFragment();
			break;
		case R.id.warning_my_help_info_tv:
			// Without a login, the tab colours and the content stay as they were; the third tab
			// uses the same check.
			if (Utils.isAlreadyLogin(preferences)) {
				myTab.setTextColor(getResources().getColor(R.color.red));
				myLine.setBackgroundColor(getResources().getColor(R.color.red));

				localTab.setTextColor(getResources().getColor(R.color.gray));
				localLine.setBackgroundColor(getResources().getColor(R.color.gray));

				othersTab.setTextColor(getResources().getColor(R.color.gray));
				othersLine.setBackgroundColor(getResources().getColor(R.color.gray));
				showMyFragment();
			} else {
				ShowToast.makeShortText(WarningActivity.this, "您还未登录！");
			}
			break;
		case R.id.warning_others_help_info_tv:
			if (Utils.isAlreadyLogin(preferences)) {
				othersTab.setTextColor(getResources().getColor(R.color.red));
				othersLine.setBackgroundColor(getResources().getColor(R.color.red));

				localTab.setTextColor(getResources().getColor(R.color.gray));
				localLine.setBackgroundColor(getResources().getColor(R.color.gray));

				myTab.setTextColor(getResources().getColor(R.color.gray));
				myLine.setBackgroundColor(getResources().getColor(R.color.gray));
				showOthersFragment();
			} else {
				ShowToast.makeShortText(WarningActivity.this, "您还未登录！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first down event of a held key acts. Returning true
		// consumes the event, so super.onKeyDown never sees it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			WarningActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
