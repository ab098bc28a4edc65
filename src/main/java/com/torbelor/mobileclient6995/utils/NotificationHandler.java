/*
 * Shows download progress in one notification built from a custom layout, updating it in place on
 * each message. On failure the bar resets to 0; on begin it takes arg1; on progress both the text
 * and the bar show arg1 percent; on done the bar fills to 100. Other codes are ignored.
 */
package com.torbelor.mobileclient6995.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.R;

/**
 * 下载进度通知：34 失败，35 开始，36 进度(arg1 百分比)，37 完成
 */
public class NotificationHandler extends Handler {

	/**
	 * The same id is used on every notify, so each update replaces the earlier content instead of
	 * adding a new notification.
	 */
	public static final int NOTIFICATION_ID = 0x3333;
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;

	public NotificationHandler(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_app_icon, context.getString(R.string.downloading), System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifycation_download);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Config.REQUEST_CODE_34:
			show(context.getString(R.string.download_error), 0);
			break;
		case Config.REQUEST_CODE_35:
			show(context.getString(R.string.download_begin), msg.arg1);
			break;
		case Config.REQUEST_CODE_36:
			show(context.getString(R.string.download_progress, msg.arg1), msg.arg1);
			break;
		case Config.REQUEST_CODE_37:
			show(context.getString(R.string.download_done), 100);
			break;
		default:
			break;
		}
	}

	private void show(String text, int progress) {
		notification.contentView.setTextViewText(R.id.nc_download_text_tv, text);
		// A maximum of 100 makes progress a percentage, and false keeps the bar determinate.
		notification.contentView.setProgressBar(R.id.nc_download_pb, 100, progress, false);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
