/*
 * Downloads an update APK into a fixed folder on external storage and reports progress and the
 * outcome through a NotificationHandler and toasts. download runs in the background: it checks the
 * network and SD card, empties the folder with prepareApkFile, then streams the URL into a
 * timestamped file with downloadFile, which sends progress messages as it reads.
 * handleDownloadResult runs on the UI thread with the returned code, toasting failures or, on
 * success, telling the handler and starting InstallApkActivity with the saved path. The static
 * downloading flag is shared by every instance.
 */
package com.torbelor.mobileclient6995.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.InstallApkActivity;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.NotificationHandler;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadApkTask extends AsyncTask<String, Integer, Integer> {
    /** APK下载存放目录 */
    public static final String APK_DIR = "/sxit_6995_apk";
    /** 是否正在下载 */
    public static boolean downloading = false;

    /** 上下文 */
    private Context context;
    /**
     * Progress messages are skipped when this is null, while the success path in
     * handleDownloadResult always uses it, so a caller expecting a completed download must supply
     * one.
     */
    private NotificationHandler notificationHandler;
    /** APK存放的文件 */
    private File apkFile;

    public DownloadApkTask(Context context, NotificationHandler notificationHandler) {
        super();
        this.context = context;
        this.notificationHandler = notificationHandler;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleDownloadResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    /**
     * 下载版本更新的APK
     * 
     * @param params
     *            -0-下载地址
     * @return 返回码
     */
    protected Integer download(String... params) {
        int i = 0;
        downloading = true;
        if (!Utils.isNetworkConnected(context)) {
            i = Config.REQUEST_CODE_31;
        } else if (Utils.isExistSDcard() == false) {
            i = Config.REQUEST_CODE_32;
        } else {
            try {
                File dirOfapkFile = prepareApkFile();
                LogUtils.v("YXD3", "下载地址 = " + params[0]);
                // The offset is always 0 here, so every download starts from an empty file and the
                // byte count starts at zero.
                apkFile = downloadFile(params[0], dirOfapkFile, 0);
                i = Config.REQUEST_CODE_33;
            } catch (Exception e) {
                LogUtils.e("DownLoadApkTask", "", e);
                // Besides returning the failure code, this sends that code straight to the
                // notification handler from the background thread, with 34 as arg1.
                handleProgress(Config.REQUEST_CODE_34, 34);
                i = Config.REQUEST_CODE_34;
            }
        }
        return i;
    }

    /**
     * 处理下载结果
     * 
     * @param result
     *            下载结果
     */
    protected void handleDownloadResult(Integer result) {
        super.onPostExecute(result);
        downloading = false;
        // Case labels need the Config codes to be compile-time constants; a code not listed falls
        // to default and does nothing.
        switch (result) {
        case Config.REQUEST_CODE_31:
            ShowToast.makeShortText(context, context.getString(R.string.toast_net_is_not_active));
            break;
        case Config.REQUEST_CODE_32:
            ShowToast.makeShortText(context, context.getString(R.string.toast_no_sdcard));
            break;
        case Config.REQUEST_CODE_33:
            Message msg = notificationHandler.obtainMessage();
            msg.what = Config.REQUEST_CODE_37;
            notificationHandler.sendMessage(msg);
            Intent intent = new Intent(context, InstallApkActivity.class);
            // apkFile is assigned by downloadFile on the background thread, and only this success
            // code guarantees it was set.
            intent.putExtra("apkPath", apkFile.getAbsolutePath());
            context.startActivity(intent);
            break;
        case Config.REQUEST_CODE_34:
            ShowToast.makeShortText(context, context.getString(R.string.toast_donwload_failed_please_try_again));
            break;
        default:
            break;
        }
    }

    /**
     * 处理下载进度
     * 
     * @param values
     *            -0-消息码 -1-进度
     */
    protected void handleProgress(Integer... values) {
        // Also called directly from the background code rather than through publishProgress, so
        // the Message is queued from the worker thread and handled on the handler's own looper.
        super.onProgressUpdate(values);
        if (notificationHandler != null) {
            Message msg = notificationHandler.obtainMessage();
            msg.what = values[0];
            msg.arg1 = values[1];
            notificationHandler.sendMessage(msg);
        }
    }

    /**
     * 准备apk文件
     * 
     * @return 返回apk文件
     */
    private File prepareApkFile() {
        String path = Environment.getExternalStorageDirectory() + APK_DIR;
        File apkDir = new File(path);
        // 目录不存在，创建目录
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        // 清空目录
        File dir = new File(path);
        File[] files = dir.listFiles();
        int len = files.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                files[i].delete();
            }
        }
        // 创建文件
        File apkFile = new File(path, "6995_" + System.currentTimeMillis() + ".apk");
        return apkFile;
    }

    /**
     * 下载文件
     * 
     * @param urlPath
     *            -下载路径
     * @param dst
     *            -存放下载数据的File对象
     * @param offset
     *            -上次下载的偏移值
     * @return --返回文件
     */
    private File downloadFile(String urlPath, File dst, int offset) throws MalformedURLException, IOException,
            ProtocolException, FileNotFoundException {
        // 下载函数
        long downLoadSize = offset;// 已下载的长度
        // 打开连接
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        // 设置参数
        conn.setAllowUserInteraction(true);
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(20 * 1000);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // 取得文件总长度
        long fileSize = conn.getContentLength();
        LogUtils.v("YXD3", "文件总长度 = " + fileSize);
        // 发出请求
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            InputStream is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            // 写入到文件中
            fos = new FileOutputStream(dst);
            int len = 1024;
            int index = 1;
            byte[] buffer = new byte[len];
            // Kilobytes between progress updates, aiming at about 50 of them: a 5,120,000-byte
            // file gives 5000 KB / 50 = 100, so updates go out at 100 KB, 200 KB and so on.
            // fileSize is -1 when the server sends no length, and the loop then reads until end of
            // stream.
            long step = (fileSize / 1024 / 50);
            // 循环读取; without a content length (-1) it reads to the end of the stream
            while (fileSize < 0 || downLoadSize < fileSize) {
                int temp = bis.read(buffer, 0, len);
                if (temp == -1) {
                    break;
                }
                fos.write(buffer, 0, temp);
                downLoadSize += temp;
                // For example 2,560,000 of 5,120,000 bytes gives 50; with an unknown length it
                // stays 0.
                int percent = fileSize > 0 ? (int) (downLoadSize * 100 / fileSize) : 0;
                // Only true after the first read, because counting starts at 0, so the start code
                // goes out once.
                if (downLoadSize == temp) {
                    handleProgress(Config.REQUEST_CODE_35, percent);
                } else if (downLoadSize / 1024 == step * index) {
                    index++;
                    handleProgress(Config.REQUEST_CODE_36, percent);
                } else if (downLoadSize == fileSize) {
                    // Reports 100 on the final chunk when the last read does not land on a step
                    // boundary.
                    handleProgress(Config.REQUEST_CODE_36, 100);
                }
            }
            // A stream that ends before the announced length is a failed download
            if (downLoadSize < fileSize) {
                // With an unknown length fileSize is -1, so this check never throws.
                throw new IOException("download ended at " + downLoadSize + " of " + fileSize + " bytes");
            }
        } finally {
            // Nested finally blocks close the output file and drop the connection even when
            // closing the input stream throws.
            try {
                if (bis != null) {
                    bis.close();
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                conn.disconnect();
            }
        }
        return dst;
    }
}
