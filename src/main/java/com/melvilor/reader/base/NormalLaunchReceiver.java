/*
 * Broadcast receiver that logs screen-on broadcasts and logs every broadcast it gets. When the
 * intent carries a Wi-Fi state equal to enabled, it also posts a notification that opens
 * MainActivity.
 */
package com.melvilor.reader.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.util.LogUtils;

public class NormalLaunchReceiver extends BroadcastReceiver {

    public NormalLaunchReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取广播的action
        String action = intent.getAction();
        // The null check comes first, so broadcasts without an action skip only this log.
        if (action != null && Intent.ACTION_SCREEN_ON.equals(action)) {
            LogUtils.info("NormalLaunchReceiver", "乐头条检测到屏幕已开启...");
        }
        // Intents without this extra read as 0, which is not WIFI_STATE_ENABLED, so for example a
        // screen-on broadcast posts nothing.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            LogUtils.info("NormalLaunchReceiver", "WIFI连接上了");
            showNewsNotification(context);
        }

        LogUtils.info("NormalLaunchReceiver", "NormalLaunchReceiver 收到广播");
    }

    private void showNewsNotification(Context context) {
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        view_custom.setTextViewText(R.id.tv_content, "又有新资讯啦，快来看看吧");

        final Notification.Builder builder = new Notification.Builder(App.getInstance());

        builder.setContent(view_custom);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        Notification n = builder.getNotification();
        n.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        // Assigning replaces all flags with FLAG_AUTO_CANCEL, so the notification goes away once
        // tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is shared with MessageReceiver, so either notification replaces the other.
        notificationManager.notify(1, n);
    }
}
