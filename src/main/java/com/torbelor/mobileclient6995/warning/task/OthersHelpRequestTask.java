/*
 * Fetches help records raised by other members from the server off the UI thread and hands them to
 * a handler. doInBackground builds an "otherAlarmInfo" request from the msisdn and token, posts it
 * and parses the reply with OthersHelpParser. onPostExecute then repacks the result into a smaller
 * map and sends it as a Message. A null map covers both no network and any failure.
 */
package com.torbelor.mobileclient6995.warning.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.warning.parser.OthersHelpParser;

import java.util.HashMap;

import org.json.JSONObject;

public class OthersHelpRequestTask extends AsyncTask<String, Void, HashMap<String, Object>> {

	private Handler handler;
	private Context context;

	public OthersHelpRequestTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		return requestOthersHelpInfo(params);
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> resultMap) {
		sendResult(resultMap);
	}

	protected HashMap<String, Object> requestOthersHelpInfo(String... params) {
		HashMap<String, Object> resultMap = null;
		// Any exception, such as fewer than two params or a malformed reply, is caught here and
		// leaves resultMap null. sendResult turns that into what 1 with the network-inactive text.
		try {
			if (Utils.isNetworkConnected(context)) {
				BaseJSONObject jsonRequest = BaseJSONObject.createBaseJSONObjectAsHttpParam("otherAlarmInfo");

				JSONObject jsonMessage = new JSONObject();
				jsonMessage.put("msisdn", params[0]);
				jsonMessage.put("token", params[1]);

				jsonRequest.put("message", jsonMessage);
				// the token is left out of the log
				LogUtils.i("wk", "获取他人的求助信息请求Json = " + new JSONObject(jsonMessage, new String[] { "msisdn" }).toString());
				String responseStr = NetWorkHttpClient.httpPostRequestStr(context, jsonRequest.toString());
				
				
				LogUtils.i("wk", "获取他人的求助信息返回Json = " + responseStr);
				OthersHelpParser parser = new OthersHelpParser(responseStr);
				resultMap = parser.parse();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("wk", e.getMessage() == null ? "请求异常" : e.getMessage(), null);
		} finally {
			// Runs on every path, logging the stats value or a placeholder when there is no map.
			LogUtils.e("wk", "服务器返回状态码 = "+(null != resultMap ? resultMap.get("stats") : "响应为:null"));
		}

		return resultMap;
	}

	protected void sendResult(HashMap<String, Object> resultMap) {
		HashMap<String, Object> resultDataMap = new HashMap<String, Object>();
		int messageWhat = 1;
		if (null == resultMap) {
			resultDataMap.put("resultDec", context.getString(R.string.toast_net_is_not_active));
		} else {
			// what carries the server stats unchanged, and only stats 0 copies "othersInfoList"
			// and "count" across. Even at stats 0, the list is null when the reply's count was
			// zero or its array empty, so the handler must allow for that.
			messageWhat = (Integer) resultMap.get("stats");
			resultDataMap.put("resultDec", resultMap.get("message"));
			if (messageWhat == 0) {
				resultDataMap.put("othersInfoList", resultMap.get("othersInfoList"));
				resultDataMap.put("count", resultMap.get("count"));
			}
		}
		Message mess = handler.obtainMessage();
		mess.what = messageWhat;
		mess.obj = resultDataMap;
		handler.sendMessage(mess);
	}
}
