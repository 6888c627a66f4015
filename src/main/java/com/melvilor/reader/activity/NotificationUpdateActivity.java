/*
 * Shows the progress of an update download run by DownloadService. initView starts the service and
 * binds to it. Once connected, the activity registers a listener, shows the current progress and
 * tells the binder to start downloading. Listener calls become messages for UpdateHandler, which
 * updates the bar and percentage text and closes the screen on a finish or failed status. The
 * cancel button cancels and stops the download, stops the service and finishes; onDestroy detaches
 * the listener and unbinds.
 */
package com.melvilor.reader.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.base.DownloadService;
import com.melvilor.reader.util.LogUtils;

/**
 * 下载更新：绑定DownloadService，显示下载进度
 */
public class NotificationUpdateActivity extends BaseActivity {

    /**
     * DownloadService 回调下载进度与状态
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onStatus(String status);
    }

    private final String tag = "NotificationUpdate";
    private final int progressCode = 1;
    private final int statusCode = 2;
    private ProgressBar progressBar = null;
    private TextView txt_progress = null;
    private Button btn_cancel = null;
    private DownloadService.DownloadBinder binder = null;
    private boolean bound = false;
    private UpdateHandler handler = null;

    /**
     * Each callback posts a message instead of touching views, so the progress bar and text change
     * only in handleMessage on the handler's thread. Progress travels in arg1 and status in obj.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
            Message message = Message.obtain();
            message.what = progressCode;
            message.arg1 = progress;
            handler.sendMessage(message);
        }

        @Override
        public void onStatus(String status) {
            Message message = Message.obtain();
            message.what = statusCode;
            message.obj = status;
            handler.sendMessage(message);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            binder.setProgressListener(progressListener);
            showProgress(binder.getProgress());
            //开始下载
            binder.startDownload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_update;
    }

    @Override
    public void initView() {
        // The handler is created before binding because the listener uses it as soon as the
        // service connects.
        handler = new UpdateHandler();
        progressBar = (ProgressBar) findViewById(R.id.progressbar_update);
        txt_progress = (TextView) findViewById(R.id.txt_update_progress);
        btn_cancel = (Button) findViewById(R.id.btn_update_cancel);
        showProgress(0);
        Intent intent = new Intent(this, DownloadService.class);
        // Starting the service as well as binding to it keeps it running after this activity
        // unbinds. That is why the cancel button calls stopService explicitly.
        startService(intent);
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //取消下载
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // binder is null until the connection is made and again after the service
                // disconnects; the service is stopped either way.
                if (binder != null) {
                    binder.cancelDownload();
                    binder.stopDownload();
                }
                stopService(new Intent(NotificationUpdateActivity.this, DownloadService.class));
                finish();
            }
        });
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        txt_progress.setText(progress + "%");
    }

    @Override
    protected void onDestroy() {
        if (binder != null) {
            // Clearing the listener stops the service from posting to this activity's handler
            // after it is gone.
            binder.setProgressListener(null);
        }
        // bound holds what bindService returned, so unbindService runs only for a binding that was
        // actually made, and only once.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case progressCode:
                    showProgress(msg.arg1);
                    break;
                case statusCode:
                    LogUtils.info(tag, "status=" + msg.obj);
                    // Only the exact strings finish and failed close the screen; any other status
                    // is only logged.
                    if ("finish".equals(msg.obj)) {
                        finish();
                    } else if ("failed".equals(msg.obj)) {
                        showToast("下载失败");
                        finish();
                    }
                    break;
            }
        }
    }
}
