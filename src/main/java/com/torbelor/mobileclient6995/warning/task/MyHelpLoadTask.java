/*
 * Reads every stored MyHelpInfo row from the local FinalDb on a background thread and posts the
 * list to the handler once the task finishes. The strings passed to execute() are ignored.
 */
package com.torbelor.mobileclient6995.warning.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class MyHelpLoadTask extends AsyncTask<String, Void, ArrayList<MyHelpInfo>> {

	private Handler handler;
	private Context context;
	private FinalDb db;


	public MyHelpLoadTask(Context context, FinalDb db, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.db = db;
	}

	@Override
	protected ArrayList<MyHelpInfo> doInBackground(String... params) {
		return queryMyHelpInfos(params);
	}

	@Override
	protected void onPostExecute(ArrayList<MyHelpInfo> alarmList) {
		sendResult(alarmList);
	}

	protected ArrayList<MyHelpInfo> queryMyHelpInfos(String... params) {
		return (ArrayList<MyHelpInfo>) db.findAll(MyHelpInfo.class);
	}

	protected void sendResult(ArrayList<MyHelpInfo> alarmList) {
		Message mess = handler.obtainMessage();
		// The handler recognises this local result by what 3. The request tasks instead post 1
		// when there is no reply and the server stats otherwise.
		mess.what = 3;
		mess.obj = alarmList;
		handler.sendMessage(mess);
	}
}
