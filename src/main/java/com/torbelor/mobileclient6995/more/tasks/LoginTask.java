/*
 * Logs in with a phone and a verification code. params[0] is the phone and params[1] the code,
 * sent to the login method with type 1. LoginResultParser reads the reply, and AccountTask
 * forwards its token value.
 */
package com.torbelor.mobileclient6995.more.tasks;

import android.content.Context;
import android.os.Handler;

import com.torbelor.mobileclient6995.more.login.LoginResultParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录，参数：-0-手机号 -1-验证码
 */
public class LoginTask extends AccountTask {

    public LoginTask(Context context, Handler handler) {
        super(context, handler, "login");
    }

    @Override
    protected JSONObject createMessage(String... params) throws JSONException {
        // At least two params are needed; with fewer, this throws ArrayIndexOutOfBoundsException.
        return new JSONObject().put("msisdn", params[0]).put("verifycode", params[1]).put("type", "1");
    }

    @Override
    protected HashMap<String, Object> parse(String responseJsonStr) throws JSONException {
        return new LoginResultParser(responseJsonStr).parse();
    }
}
