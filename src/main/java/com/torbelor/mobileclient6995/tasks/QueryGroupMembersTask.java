/*
 * Fetches the phone numbers of a group's members from the server in the background and reports
 * them to a UI Handler. queryMembers builds a queryCalledMsisdns request with the number and token
 * inside its message body, posts it and parses the reply with GroupMembersResponseParser.
 * onPostExecute passes the resulting map to notifyResult, which sends it on as a Message whose
 * what is the status.
 */
package com.torbelor.mobileclient6995.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.parser.GroupMembersResponseParser;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查询群组成员电话异步任务
 * 
 */
public class QueryGroupMembersTask extends AsyncTask<String, Void, HashMap<String, Object>> {
    /** 上下文 */
    private Context context;
    /** 消息回调handler */
    private Handler handler;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param handler
     *            消息回调handler
     */
    public QueryGroupMembersTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * 异步任务所做的操作
     *
     * @param params
     */
    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        // 查询群组成员电话
        return queryMembers(params);
    }

    /**
     * 查询群组成员电话
     * 
     * @param params
     *            -0-电话号码 -1-token
     * @return response-HashMap<String,Object>
     */
    protected HashMap<String, Object> queryMembers(String... params) {
        // Left null if the network is down or building, sending or parsing throws, which
        // notifyResult reports as status 1 with the no-network text.
        HashMap<String, Object> response = null;
        try {
            if (Utils.isNetworkConnected(context)) {
                // 查询群组成员电话
                BaseJSONObject baseRequest = BaseJSONObject
                        .createBaseJSONObjectAsHttpParam("queryCalledMsisdns");
                // params must carry at least two entries, the phone number then the token; a
                // shorter array throws inside the try and the task reports a null response.
                JSONObject message = new JSONObject();
                // ---消息体
                message.put("msisdn", params[0]);
                message.put("token", params[1]);
                baseRequest.put("message", message);
                LogUtils.i("wk", "获取群组成员电话请求Json = " + baseRequest.toString());
                String responseJsonStr = NetWorkHttpClient.httpPostRequestStr(context, baseRequest.toString());
                LogUtils.i("wk", "获取群组成员电话返回Json = " + responseJsonStr);
                GroupMembersResponseParser groupMembersResponseParser = new GroupMembersResponseParser(
                        responseJsonStr);
                response = groupMembersResponseParser.parse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("wk", null == e.getMessage() ? "请求异常" : e.getMessage(), null);
        } finally {
            // Logs the parsed stats or a null marker on every path, including after an exception.
            LogUtils.e("wk", "服务器返回状态码 = "
                    + (response != null ? response.get("stats") : "响应为:null"));
        }
        return response;
    }
    
    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
    	notifyResult(result);
    }

    /**
     * 把请求结果通知
     * 
     * @param params
     *            -请求结果 al-(callType-类型),(groupMsisdns-群组成员电话号码列表)
     */
    protected void notifyResult(HashMap<String, Object> params) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        int stats;
        if (params == null) {
            stats = 1;
            data.put("resultDec", context.getString(R.string.toast_net_is_not_active));
        } else {
            // The parser's map must hold an Integer under stats. The server's own message text is
            // passed on as resultDec whatever the status, while callType and groupMsisdns are
            // copied only when stats is 0.
            stats = (Integer) params.get("stats");
            data.put("resultDec", params.get("message"));

            if (stats == 0) {
                data.put("callType", params.get("callType"));
                data.put("groupMsisdns", params.get("groupMsisdns"));
            }
        }
        // e)创建Message对象
        Message msg = handler.obtainMessage();
        // f)设置Message码
        msg.what = stats;
        // g)编辑Message内容
        msg.obj = data;
        // h)发送消息
        handler.sendMessage(msg);
    }
}
