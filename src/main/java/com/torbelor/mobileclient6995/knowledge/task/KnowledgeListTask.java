/*
 * Runs one knowledge list request off the main thread and reports the outcome to a Handler.
 * doInBackground builds the request body from five string arguments, posts it and parses the reply
 * into a map. onPostExecute then reduces that map to a result map whose status becomes
 * Message.what. A null map, whether from no network or from any exception, is reported as status 1
 * with the network-not-active text.
 */
package com.torbelor.mobileclient6995.knowledge.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.knowledge.parser.KnowledgeListParser;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取知识列表请求
 * 
 */
public class KnowledgeListTask extends AsyncTask<String, String, HashMap<String, Object>> {

	private Handler handler;
	private Context context;

	public KnowledgeListTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 请求获取知识列表
	 * 
	 * @param params
	 *            手机号、token、页码、每页条数、分类id
	 */
	protected HashMap<String, Object> requestKnowledgeList(String... params) {
		// Stays null when the device is offline or any step throws, and showResult treats that as
		// a network failure.
		HashMap<String, Object> map = null;

		try {
			if (Utils.isNetworkConnected(context)) {
				// 创建基础参数对象
				BaseJSONObject jsonObject = BaseJSONObject.createBaseJSONObjectAsHttpParam("queryZJListByTypeId");
				JSONObject jsonMessage = new JSONObject();
				// Arguments must come in this order: phone number, token, page, rows per page,
				// category id. Fewer than five throws ArrayIndexOutOfBoundsException, which the
				// catch turns into a null result.
				jsonMessage.put("msisdn", params[0]);
				jsonMessage.put("token", params[1]);
				jsonMessage.put("page", params[2]);
				jsonMessage.put("rows", params[3]);
				jsonMessage.put("typeId", params[4]);

				// 将数据体加入基础参数对象
				jsonObject.put("message", jsonMessage);

				// 日志中隐藏token
				JSONObject logMessage = new JSONObject(jsonMessage.toString());
				logMessage.put("token", "***");
				LogUtils.v("YXD", "获取知识列表请求Json = " + logMessage.toString());

				// 发送请求到服务器
				String responseJson = NetWorkHttpClient.httpPostRequestStr(context, jsonObject.toString());

				LogUtils.v("YXD", "获取知识列表返回Json = " + responseJson);

				// 解析JSON
				KnowledgeListParser parser = new KnowledgeListParser(responseJson);
				map = parser.parse();

			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("YXD", e.getMessage() == null ? "请求异常" : e.getMessage(), null);
		} finally {
			LogUtils.e("YXD", "服务器返回状态码 = " + (map != null ? map.get("stats") : "响应为:null"));

		}

		return map;
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		return requestKnowledgeList(params);
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		showResult(result);
	}

	protected void showResult(HashMap<String, Object> dataMap) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		int stats;
		if (dataMap == null) { // 网络异常
			stats = 1;
			resultMap.put("resultDec", context.getString(R.string.toast_net_is_not_active));
		} else {
			// Expects the parser to have stored an Integer under "stats". Only status 0 copies the
			// list and count through, so any other status carries just the message.
			stats = (Integer) dataMap.get("stats");
			resultMap.put("resultDec", dataMap.get("message"));

			if (stats == 0) {
				resultMap.put("knowledgeList", dataMap.get("knowledgeList"));
				resultMap.put("count", dataMap.get("count"));
			}

		}
		Message msg = handler.obtainMessage();
		// The status code doubles as the message type, so the receiving handler switches on it
		// directly.
		msg.what = stats;
		msg.obj = resultMap;
		handler.sendMessage(msg);
	}

}
