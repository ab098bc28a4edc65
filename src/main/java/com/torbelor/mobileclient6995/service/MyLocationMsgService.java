/*
 * Sends a help SMS with the stored location when a call goes off-hook, while running in the
 * foreground for five minutes at a time. onCreate reads the is_open_location_msg flag once and
 * registers one receiver for its own control action and for phone-state broadcasts. If the flag
 * was on, onStartCommand posts the notification and schedules a LOCATION_CODE_91 broadcast to
 * itself, which makes the receiver stop the service. When no address is stored yet, LocationUtils
 * is started with MyServiceHandler, which saves the province and address into the shared
 * preferences that a delayed retry then reads.
 */
package com.torbelor.mobileclient6995.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.main.activity.MainActivity;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.utils.LocationUtils;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.MsgUtil;
import com.torbelor.mobileclient6995.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 位置短信服务，通话摘机时按条件发送求助位置短信，开启5分钟后自动停止
 */
public class MyLocationMsgService extends Service {

    private NotificationManager notificationManager;
    private Notification notification;
    private boolean isOpenLocationMsg;// 位置信息是否开启还是关闭（true 为开启，false为关闭）
    private MyLocationMsgReceiver mLocationReceiver;

    SharedPreferences mSharedPre;
    private LocationUtils mLocationUtils;
    private GlobalApp mApp;
    private MyServiceHandler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (GlobalApp) getApplication();
        mSharedPre = mApp.loadPreferences();
        mHandler = new MyServiceHandler();
        // Read only once here, so a later change to the preference does not alter what
        // onStartCommand does for this instance, though the off-hook branch re-reads it.
        isOpenLocationMsg = mApp.loadPreferences().getBoolean("is_open_location_msg", false);
        LogUtils.i("wk", "MyLocationMsgService oncreate");

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("sxit_location_msg_action");// 要接收的事件 1.位置短信服务开关 2.电话状态 3.去电
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        mLocationReceiver = new MyLocationMsgReceiver();
        this.registerReceiver(mLocationReceiver, filter); // 注册广播接收器

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 判断位置短信状态为开启状态才运行相应的服务
        if (isOpenLocationMsg) {
            startLocationMsgService();
            LogUtils.i("wk", " MyLocationMsgService  位置短信按钮状态为" + isOpenLocationMsg + "  开启服务");

            // 开启服务5分钟后关闭服务
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    Intent i = new Intent();
                    i.setAction("sxit_location_msg_action");
                    i.putExtra("sxit_location_msg_key", Config.IntelligentConstants.LOCATION_CODE_91);
                    MyLocationMsgService.this.sendBroadcast(i);
                }
            }, 5 * 60 * 1000);
        }
        // Keeps the default start mode inherited from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启后台服务
     */
    private void startLocationMsgService() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ic_app_icon, "一键求助", System.currentTimeMillis());
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        notification.setLatestEventInfo(this, "一键求助", " 位置短信功能已启用，正在后台运行...", pi);
        // 0x2222 is the id the receiver later cancels, so the two must match.
        startForeground(0x2222, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(mLocationReceiver);
    }

    class MyLocationMsgReceiver extends BroadcastReceiver {

        private MyLocationMsgReceiver() {}

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Defaults to -1 when absent, which matches no case. Phone-state intents carry no such
            // extra and reach the else branch by their action.
            int key = intent.getIntExtra("sxit_location_msg_key", -1);
            if ("sxit_location_msg_action".equals(action)) {
                switch (key) {
                    case Config.IntelligentConstants.LOCATION_CODE_91:
                        LogUtils.i("wk", "MyLocationMsgService停止");
                        MyLocationMsgService.this.stopSelf();// 停止服务
                        if (notificationManager != null) {
                            notificationManager.cancel(0x2222);// 取消对应的通知栏
                            LogUtils.i("wk", "MyLocationMsgService停止 取消对应的通知栏");
                        }
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                // Read before the call-state switch, so it holds whatever address the handler last
                // saved.
                final String address = mSharedPre.getString("location_address", "");
                TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                LogUtils.i("wk",  " CallState = " + telMan.getCallState());
                switch (telMan.getCallState()) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机通话
                        // Read live from preferences rather than from isOpenLocationMsg, so
                        // turning the feature off stops sends even while the service keeps
                        // running.
                        boolean isOpen = mSharedPre.getBoolean("is_open_location_msg", false);// 判断位置短信功能是否开启
                        // Both conditions must hold. Config.debugFlag is cleared below on every
                        // off-hook state, so after one off-hook nothing more is sent until other
                        // code sets it true again.
                        if (Config.debugFlag && isOpen) {
                            if (!StringUtils.isEmpty(address)) {
                                MsgUtil.sendLocationMsg(context, mSharedPre, "我的求助位置信息：" + address);
                            } else {
                                // 获取位置信息，10秒后再尝试发送
                                mLocationUtils = new LocationUtils(context, mHandler);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-read here because the address captured above was
                                        // empty.
                                        String address = mSharedPre.getString("location_address", "");
                                        if (!StringUtils.isEmpty(address)) {
                                            MsgUtil.sendLocationMsg(context, mSharedPre, "我的求助位置信息：" + address);
                                        }
                                    }
                                }, 10000);
                            }
                        }
                        Config.debugFlag = false;
                        break;
                    default:
                        break;
                }
            }

        }
    }

    private class MyServiceHandler extends BaseNetHandler {
        @Override
        public void handleMessage(Message message) {
            // What 1 carries the province and what 2 the address, both cast to String; other codes
            // are ignored.
            switch (message.what) {
                case 1:// 省份
                    // commit writes synchronously, so the value is in preferences before the
                    // delayed retry reads it, provided this message arrives first.
                    mSharedPre.edit().putString("location_provience", (String) message.obj).commit();
                    LogUtils.i("wk",  "StartupActivity  省份    " + message.obj);
                    break;
                case 2:// 地址
                    mSharedPre.edit().putString("location_address", (String) message.obj).commit();
                    LogUtils.i("wk",  "StartupActivity  地址    " + message.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
