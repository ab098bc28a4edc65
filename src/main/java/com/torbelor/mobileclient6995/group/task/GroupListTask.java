/*
 * Fetches the group list over HTTP off the main thread and hands the result to a Handler.
 * doInBackground calls fetchGroups, which builds a "getGroups" request from the phone and token,
 * posts it, and parses the reply with GroupListParser. onPostExecute then passes the parsed map to
 * deliverResult. That method turns it into a Message whose what is the status and whose obj
 * carries a description and, on status 0, the list and its count.
 */
package com.torbelor.mobileclient6995.group.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.group.parser.GroupListParser;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @类名 GroupListTask
 * @包名 com.torbelor.mobileclient6995.group.task
 * @描述 从网络得到群组数据进行解析
 */
public class GroupListTask extends AsyncTask{

	private Context context;
	private Handler handler;
	
	public GroupListTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		HashMap<String, Object> hashMap = (HashMap<String, Object>) result;
		deliverResult(hashMap);
	}
	
	protected Object doInBackground(Object... params) {
		// The cast works because execute was given a String[], which Java passes on as the varargs
		// array itself.
		return this.fetchGroups((String[])params);
	}

	protected HashMap<String, Object> fetchGroups(String... params) {
		HashMap<String, Object> map = null;
		try {
			// With no network, map stays null, which deliverResult reports as status 1 with the
			// network text.
			if (Utils.isNetworkConnected(context)) {
				BaseJSONObject requestJson = BaseJSONObject
						.createBaseJSONObjectAsHttpParam("getGroups");
				JSONObject message = new JSONObject();
				message.put("msisdn", params[0]);
				// 日志中不输出真实token
				message.put("token", "***");
				requestJson.put("message", message);
				LogUtils.v("YXD","获取群组请求Json = " + requestJson.toString());
				message.put("token", params[1]);
				String responseStr = NetWorkHttpClient.httpPostRequestStr(context,
						requestJson.toString());
				LogUtils.v("YXD",	"获取群组返回Json = " + responseStr);
				GroupListParser parser = new GroupListParser(responseStr);
				map = parser.parse();
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null) msg = "请求异常";
			LogUtils.e("YXD", msg, null);
		} finally {
			// Runs on success and failure alike, logging either the parsed status or the
			// null-response text.
			LogUtils.e("YXD",
					"服务器返回状态码 = "
							+ (map != null ? map.get("stats")
									: "响应为:null"));
		}
		return map;
	}

	protected void deliverResult(HashMap<String, Object> map) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		// Defaults to 1 so that a null map is reported as a failure.
		int stats=1;
		if (map == null) {
			resultMap.put("resultDec", context
					.getString(R.string.toast_net_is_not_active));
		} else {
			// The parsed status becomes msg.what. The list and count are copied only for 0, the
			// value the activity treats as success.
			stats = (Integer) map.get("stats");
			resultMap.put("resultDec", map.get("message"));
			if (stats == 0) {
				resultMap.put("groupList", map.get("groupList"));
				resultMap.put("count", map.get("count"));
			}
		}
		// sendMessage queues the message, so handleMessage runs afterwards on the handler's own
		// thread rather than inside this call.
		Message msg = handler.obtainMessage();
		msg.what = stats;
		msg.obj = resultMap;
		handler.sendMessage(msg);
	}
}
