/*
 * Logs out the phone given as params[0] through the loginOut method; the outcome reaches the
 * handler as AccountTask describes.
 */
package com.torbelor.mobileclient6995.more.tasks;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登出，参数：-0-手机号
 */
public class LoginOutTask extends AccountTask {

    public LoginOutTask(Context context, Handler handler) {
        super(context, handler, "loginOut");
    }

    @Override
    protected JSONObject createMessage(String... params) throws JSONException {
        return new JSONObject().put("msisdn", params[0]);
    }
}
