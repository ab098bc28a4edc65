/*
 * Shared flow for account requests. A subclass names the server method and builds its message; the
 * base class posts it off the main thread, parses the reply and turns the outcome into a single
 * Handler message. The handler receives what set to the server's stats, or 1 on no network or any
 * failure, and obj set to a map holding resultDec and, for a parsed reply, token. As with any
 * AsyncTask, each instance can run only once.
 */
package com.torbelor.mobileclient6995.more.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.parser.BaseResponse;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关请求（验证码、登录、登出）的异步任务：
 * handler消息码为服务器状态，obj中resultDec为提示信息，登录成功时带token
 */
abstract class AccountTask extends AsyncTask<String, Void, HashMap<String, Object>> {
    /** 上下文 */
    private Context context;
    /** 消息回调handler */
    private Handler handler;
    /** 接口方法名 */
    private String method;

    AccountTask(Context context, Handler handler, String method) {
        super();
        this.context = context;
        this.handler = handler;
        this.method = method;
    }

    /** 请求消息体 */
    protected abstract JSONObject createMessage(String... params) throws JSONException;

    /** 解析响应 */
    protected HashMap<String, Object> parse(String responseJsonStr) throws JSONException {
        // Default parser for replies; LoginTask overrides it.
        return new BaseResponse(responseJsonStr).parse();
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        // Stays null when offline, or when building, sending or parsing throws; onPostExecute
        // treats all of these the same way.
        HashMap<String, Object> result = null;
        try {
            if (Utils.isNetworkConnected(context)) {
                BaseJSONObject baseJSONObject = BaseJSONObject.createBaseJSONObjectAsHttpParam(method);
                baseJSONObject.put("message", createMessage(params));
                LogUtils.v("YXD", method + "请求Json = " + baseJSONObject.toString());
                String responseJsonStr = NetWorkHttpClient.httpPostRequestStr(context, baseJSONObject.toString());
                LogUtils.v("YXD", method + "返回Json = " + responseJsonStr);
                result = parse(responseJsonStr);
            }
        } catch (Exception e) {
            LogUtils.e("YXD", null == e.getMessage() ? "请求异常" : e.getMessage(), e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        int stats;
        if (result == null) {
            // Every failure, including a caught server or parse error, is reported as status 1
            // with the no-network text.
            stats = 1;
            data.put("resultDec", context.getString(R.string.toast_net_is_not_active));
        } else {
            // The parser must put an Integer under stats, because the unboxing here fails
            // otherwise.
            stats = (Integer) result.get("stats");
            data.put("resultDec", result.get("message"));
            // token may be null when the parser sets none.
            data.put("token", result.get("token"));
        }
        Message msg = handler.obtainMessage();
        msg.what = stats;
        msg.obj = data;
        handler.sendMessage(msg);
    }
}
