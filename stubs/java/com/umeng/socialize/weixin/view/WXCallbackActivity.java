// Stand-in for Umeng social SDK's WeChat callback screen (com.umeng.socialize.weixin.view); the sign-in service is not used, so it is a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
