/*
 * Asks the server, through requestVerifyCode, to send a verification code to the phone given as
 * params[0]; the outcome reaches the handler through AccountTask.
 */
package com.torbelor.mobileclient6995.more.tasks;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码，参数：-0-手机号
 */
public class GetVerifyCodeTask extends AccountTask {

    public GetVerifyCodeTask(Context context, Handler handler) {
        super(context, handler, "requestVerifyCode");
    }

    @Override
    protected JSONObject createMessage(String... params) throws JSONException {
        return new JSONObject().put("msisdn", params[0]);
    }
}
