/*
 * Keeps the headset listening running in the foreground while the intelligent feature is switched
 * on. Each start re-reads the is_open_intelligent preference and, if it is set, posts the
 * notification and restarts a timer that calls GlobalApp.startIntelligentListening every 500 ms. A
 * private receiver registered in onCreate waits for the intelligent action carrying
 * INTELLIGENT_CODE_81, then stops the service, the listening and the notification. onDestroy
 * unregisters that receiver and cancels the timer.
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
import android.os.IBinder;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.main.activity.MainActivity;
import com.torbelor.mobileclient6995.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 智能组件功能
 */
public class MyIntelligentService extends Service {

    private NotificationManager notificationManager;
    private MyIntelligentReceiver mIntelligertReceiver;
    private Notification notification;
    private boolean isOpenIntelligent;// 智能开启或关闭（true 为开启，false为关闭）
    private GlobalApp mApp;
    private Timer mListeningTimer;// re-registers the headset listening; cancelled when the service is destroyed

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (GlobalApp) getApplication();
        // The value is read again in onStartCommand, and that later read is what decides whether
        // anything runs.
        isOpenIntelligent = mApp.loadPreferences().getBoolean("is_open_intelligent", false);
        LogUtils.i("wk", "MyIntelligentService oncreate");
        // 注册广播，接收到广播后停止服务
        IntentFilter filter = new IntentFilter();
        filter.addAction("sxit_intelligent_action");// 添加广播接收的Action名称
        mIntelligertReceiver = new MyIntelligentReceiver();
        this.registerReceiver(mIntelligertReceiver, filter); // 注册广播接收器
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 判断智能功能是开启状态才运行相应的服务
        isOpenIntelligent = mApp.loadPreferences().getBoolean("is_open_intelligent", false);
        if (isOpenIntelligent) {
            startIntelligentService();
            LogUtils.i("wk", " MyIntelligentService  智键按钮状态为" + isOpenIntelligent + "  开启服务");
        }
        // Keeps the default start mode inherited from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启后台服务
     */
    private void startIntelligentService() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ic_app_icon, "一键求助", System.currentTimeMillis());
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        notification.setLatestEventInfo(this, "一键求助", "智键功能已启用，正在后台运行...", pi);
        // The receiver cancels this same id, so the two must stay equal.
        startForeground(0x1111, notification);
        final GlobalApp application = (GlobalApp) getApplication();
        // Cancelling the previous timer stops repeated start commands from stacking several
        // listening timers.
        if (mListeningTimer != null) {
            mListeningTimer.cancel();
        }
        mListeningTimer = new Timer();
        mListeningTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's own thread, once at once and then every 500 ms.
                application.startIntelligentListening();
            }
        }, 0, 500);
    }

    private class MyIntelligentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // get Action
            String action = intent.getAction();
            // A missing extra gives -1, which matches no case and is ignored.
            int key = intent.getIntExtra("sxit_intelligent_key", -1);
            if ("sxit_intelligent_action".equals(action)) {
                switch (key) {
                    case Config.IntelligentConstants.INTELLIGENT_CODE_81:
                        MyIntelligentService.this.stopSelf();// 停止服务
                        mApp.stopIntelligentListening();// 停止耳机监听
                        // The manager is set only in startIntelligentService, so it is null if the
                        // service never started with the feature on.
                        if (notificationManager != null) {
                            notificationManager.cancel(0x1111);// 取消对应的通知栏
                            LogUtils.i("wk", "MyIntelligentService停止 取消对应的通知栏");
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the service.
        this.unregisterReceiver(mIntelligertReceiver);
        // Without this the timer thread would keep calling startIntelligentListening after the
        // service is gone.
        if (mListeningTimer != null) {
            mListeningTimer.cancel();
        }
    }
}
