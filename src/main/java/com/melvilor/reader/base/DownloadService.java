/*
 * Downloads an apk from the URL that App supplies into a fixed file, shows progress in an ongoing
 * notification, then launches the package installer. A bound client drives it through
 * DownloadBinder: startDownload posts the notification and starts a worker thread that runs
 * downloadTask. The worker reads the stream in 1 KB chunks and posts codes to handler, which
 * updates the notification and App's downloading flag on the thread that created the service. The
 * codes are 1 for progress, 0 for finished and 2 for failed or stopped. The worker, binder and
 * handler share the progress, cancelled and lastReportedProgress fields, and an optional
 * ProgressListener gets percentages plus "failed" and "finish" statuses.
 */
package com.melvilor.reader.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.NotificationUpdateActivity;
import com.melvilor.reader.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
    // From N on the installer reads the apk through the FileProvider, so it stays in the app's own folder
    private static final String storageRoot = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? App.getInstance().getFilesDir().getAbsolutePath() :
            Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * Folder for the apk; the worker creates it if it is missing before writing.
     */
    private static final String downloadDir = storageRoot + "/ddhb/";
    private static final String apkPath = downloadDir + "dbhunter.apk";
    /**
     * The same id is used to post, update and cancel the download notification, so each post
     * replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Read once when the service object is built, so a URL that App changes afterwards is not
     * picked up by this instance.
     */
    private String downloadUrl = App.getInstance().getDownloadUrl();
    private DownloadBinder binder;
    private NotificationUpdateActivity.ProgressListener progressListener;
    /**
     * Loop condition of the worker; set by cancelDownload and also by the worker itself at end of
     * stream, and cleared by resumeDownload before each new worker starts.
     */
    private boolean cancelled;
    private boolean connected = false;
    /**
     * Percentage written by the worker thread and read through DownloadBinder.getProgress.
     */
    private int progress;
    private Thread downloadThread;
    /**
     * Rebuilt by showNotification; handler case 1 edits its contentView, so it must be created
     * before the first progress message arrives.
     */
    Notification notification;
    private NotificationManager notificationManager;
    private Context context = this;
    private App app;

    /**
     * Built without an explicit Looper, so it runs on the thread that created the service, where
     * notification and App updates happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int rate = msg.arg1;
                    app.setDownloading(true);
                    // A rate of 100 means the last chunk arrived: the notification is rebuilt and
                    // the service asks to stop, before the queued code 0 cancels it and installs.
                    if (rate < 100) {
                        RemoteViews contentview = notification.contentView;
                        contentview.setTextViewText(R.id.tv_progress, rate + "%");
                        contentview.setProgressBar(R.id.progressbar, 100, rate, false);
                        // Skipped once cancelled is set, so a cancelled or finished download does
                        // not repost a stale progress bar.
                        if (!cancelled) notificationManager.notify(NOTIFICATION_ID, notification);
                    } else {
                        //下载完毕后变换通知形式
                        showNotification();
                        stopSelf();//停掉服务自身
                    }
                    break;
                // Sent by the worker at end of stream, after its last progress message, so it is
                // handled after the 100% case.
                case 0:
                    app.setDownloading(false);
                    //安装APK
                    notificationManager.cancel(NOTIFICATION_ID);
                    installApk(context);
                    break;
                // Sent on an IOException in the worker or by DownloadBinder.stopDownload; it only
                // clears the flag and the notification and does not stop the worker.
                case 2:
                    app.setDownloading(false);
                    notificationManager.cancel(NOTIFICATION_ID);
                    break;
            }

        }
    };
    /**
     * Throttle for progress reports; reset to 0 by startDownload so a second download reports from
     * the start.
     */
    private int lastReportedProgress = 0; // 上次上报的进度

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // If the server sends no length this is -1, the computed percentage comes out
                // negative, and the 1% check never passes, so no progress is reported.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Opens the fixed apk path for writing, replacing any file left by an earlier
                // download.
                FileOutputStream fos = new FileOutputStream(apkPath);
                int count = 0;
                byte buf[] = new byte[1024];
                int numread;
                do {
                    numread = is.read(buf);
                    count += numread;
                    // Example: after 52224 of 1044480 bytes, 52224 / 1044480 = 0.05, giving 5.
                    progress = (int) (((float) count / length) * 100);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = progress;
                    // 只有进度增加至少1%时才更新通知
                    if (progress >= lastReportedProgress + 1) {
                        handler.sendMessage(msg);
                        lastReportedProgress = progress;
                        if (progressListener != null) {
                            // Called on the worker thread, not on the handler's thread.
                            progressListener.onProgress(progress);
                        }
                    }
                    // 下载完成
                    if (numread <= 0) {
                        handler.sendEmptyMessage(0);
                        cancelled = true;
                        break;
                    }
                    // Only positive reads reach this write, because the end-of-stream branch
                    // breaks first.
                    fos.write(buf, 0, numread);
                } while (!cancelled);// 取消下载
                // Reached when the loop exits, by end of stream or because cancelDownload set the
                // flag; the latter can let one more chunk be written first.
                fos.close();
                is.close();

            } catch (MalformedURLException e) {
                // A malformed URL is only logged; nothing goes to the handler or the listener,
                // unlike the IOException branch below.
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
                // Code 2 removes the notification and clears App's downloading flag before the
                // listener hears "failed".
                handler.sendEmptyMessage(2);
                if (progressListener != null) {
                    progressListener.onStatus("failed");
                }
            }

        }
    };

    /**
     * 与外部Activity交互的桥梁
     */
    public class DownloadBinder extends Binder {
        // 开始下载
        public void startDownload() {
            // Starts only when no worker from an earlier call is still running.
            if (downloadThread == null || !downloadThread.isAlive()) {
                progress = 0;
                lastReportedProgress = 0;
                // Posts the notification before any worker exists, so handler case 1 always finds
                // one to update.
                showNotification();
                // This short thread only calls resumeDownload, which starts the real worker and
                // stores it in downloadThread.
                new Thread() {
                    @Override
                    public void run() {
                        resumeDownload();
                    }
                }.start();
            }
        }

        // 取消下载
        public void cancelDownload() {
            // The worker checks this at the end of each chunk; no handler message is sent, so the
            // notification stays until stopDownload.
            cancelled = true;
        }

        // 获取下载进度
        public int getProgress() {
            return progress;
        }

        // 下载是否取消
        public boolean isCancelled() {
            return cancelled;
        }

        // 服务是否连接成功
        public boolean isConnected() {
            return connected;
        }

        //关闭下载通知
        public void stopDownload() {
            handler.sendEmptyMessage(2);
        }

        //设置进度更新的调用者
        public void setProgressListener(NotificationUpdateActivity.ProgressListener progressListener) {
            DownloadService.this.progressListener = progressListener;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder created in onCreate is returned for every bind.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears App's downloading flag however the service ends, e.g. after stopSelf at 100%.
        app.setDownloading(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder and app are set here; handler cases use app, which is safe because downloads
        // only start through this binder.
        binder = new DownloadBinder();
        //实例化NotificationManager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        app = App.getInstance();
    }

    // 重置取消标记并开始下载
    private void resumeDownload() {
        // Cleared first so an earlier cancel or a finished run does not end the new loop straight
        // away.
        cancelled = false;
        startDownloadThread();
    }

    //创建通知
    private void showNotification() {
        //实例化Notification
        long when = System.currentTimeMillis();
        // A fresh notification on each call; FLAG_ONGOING_EVENT keeps the user from swiping it
        // away.
        notification = new Notification(R.mipmap.ic_launcher, "开始下载", when);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, "开始下载");
        notification.contentView = contentView;
        //当用户点了此通知以后跳至该通知指向的activity
        Intent intent = new Intent(this, NotificationUpdateActivity.class);
        // Tapping opens NotificationUpdateActivity; with request code 0 and FLAG_UPDATE_CURRENT
        // the same PendingIntent is reused on each rebuild.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //将Notification通知给系统进行发送
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    //开启下载线程
    private void startDownloadThread() {
        // Kept so startDownload can test isAlive before starting another worker.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    // 安装下载后的apk文件
    private void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From N on the file is shared through a FileProvider content URI with a read grant;
        // addFlags below keeps that grant flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.fanli.expert.fileprovider", new File(apkPath));
            //兼容android7.0 使用共享文件的形式
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 执行安装
            context.startActivity(intent);
            if (progressListener != null) {
                progressListener.onStatus("finish");
            }

        } else {
            File apkfile = new File(apkPath);
            // Below N the installer launches only for an existing, non-empty regular file;
            // otherwise nothing happens and the listener gets no status.
            if (apkfile.exists() && apkfile != null && apkfile.length() > 0 && apkfile.exists() && apkfile.isFile()) {
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (progressListener != null) {
                    progressListener.onStatus("finish");
                }
            }
        }
    }

}
