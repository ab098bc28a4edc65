/*
 * Asks the server for the newest Android version on a background thread and hands the outcome to a
 * UI Handler. doInBackground delegates to checkVersion, which builds a getVersionforAndroid
 * request, posts it and turns the reply into a map through VersionResponseParser. onPostExecute
 * then passes that map to notifyResult, which repackages it into a Message whose what is the
 * status code. The task keeps no state beyond the Context and Handler given to its constructor.
 */
package com.torbelor.mobileclient6995.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.parser.VersionResponseParser;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检查版本更新异步任务
 * 
 */
public class CheckUpdateTask extends AsyncTask<String, Void, HashMap<String, Object>> {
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
    public CheckUpdateTask(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    /**
     * 异步任务之前
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    /**
     * 异步任务所做的操作
     *
     * @param params
     */
    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        return checkVersion(params);
    }

    /**
     * 检查版本信息
     * 
     * @param params
     *            --0-msisdn 电话号码
     * @return HashMap<String,Object>
     */
    protected HashMap<String, Object> checkVersion(String... params) {
        // Stays null when the network is down, when building, sending or parsing throws, or when
        // the parser itself returns null; notifyResult treats every one of these as status 1 with
        // the no-network text.
        HashMap<String, Object> result = null ;
        try {
            if (Utils.isNetworkConnected(context)) {
                BaseJSONObject baseJSONObject = BaseJSONObject.createBaseJSONObjectAsHttpParam("getVersionforAndroid");
                // The phone number from params[0] goes at the top level of the request, beside an
                // empty message object, unlike the group-members query, which puts its fields
                // inside message.
                baseJSONObject.put("msisdn", params[0]);
                
                JSONObject jsonObject = new JSONObject();
                // 消息体
                baseJSONObject.put("message", jsonObject);
                LogUtils.v("YXD", "检查更新请求Json = " + baseJSONObject.toString());
                String responseJsonStr = NetWorkHttpClient.httpPostRequestStr(context, baseJSONObject.toString());
                LogUtils.v("YXD", "检查更新返回Json = " + responseJsonStr);
                VersionResponseParser parser = new VersionResponseParser(responseJsonStr);
                result = parser.parse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("YXD", null == e.getMessage() ? "请求异常" : e.getMessage(), null);
        } finally {
            // Runs on both the success and the failure path, so every attempt logs either the
            // parsed stats entry or a null marker.
            LogUtils.e("YXD", "服务器返回状态码 = "
                    + (result != null ? result.get("stats") : "响应为:null"));
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
    	notifyResult(result);
    }
    
    /**
     * 把请求结果通过handler通知UI操作
     * 
     * @param params
     *            -0-HashMap<String, Object>
     */
    protected void notifyResult(HashMap<String, Object> params) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        int stats;
        String resultDec = "";
        if (params == null) {
            stats = 1;
            data.put("resultDec",
                    context.getString(R.string.toast_net_is_not_active));
        } else {
            // Unboxing requires the parser's map to hold an Integer under stats. With stats 0 the
            // four update fields are copied for the handler; any other value sends only the
            // failure text as resultDec.
            stats = (Integer) params.get("stats");
            if (stats == 0) {
                resultDec = "操作成功";
                data.put("apkUrl", params.get("apkUrl"));
                data.put("forceVersion",
                        params.get("forceVersion"));
                data.put("newestVersion",
                        params.get("newestVersion"));
                data.put("updateContent",
                        params.get("updateContent"));
            } else {
                resultDec = "操作失败";
            }
            data.put("resultDec", resultDec);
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
