/*
 * Handles callbacks from the push service's base receiver, and only pass-through text messages do
 * real work. Their JSON content is parsed, and the "gold" value is shown in a custom notification
 * that opens IncomeDetailActivity when tapped. The other callbacks log the result or do nothing.
 */
package com.melvilor.reader.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.module.mine.view.IncomeDetailActivity;
import com.melvilor.reader.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息推送BroadcastReceiver
 */
public class MessageReceiver extends XGPushBaseReceiver {

	private String logTag = "MessageReceiver";

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		// Both arguments are checked before use, so a null callback does nothing.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		Log.e(logTag,"onNotifactionShowedResult: "+notifiShowedRlt.toString());
		String content = notifiShowedRlt.getContent();
		Log.e(logTag, "onNotifactionShowedResult: " + content);

		if (!App.getInstance().getCurrentActivity().isFinishing()) {
		}
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		Log.e(logTag, "onNotifactionClickedResult: "+message);
	}

	// 注册结果
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// A null context or message is ignored, so no notification is built.
		if (context == null || message == null) {
			return;
		}
		LogUtils.info(logTag, "onTextMessage: " + message.getContent());

		String content = message.getContent();
		// The current activity serves as the context for the package name and the PendingIntent,
		// while the notification service comes from App.
		showExchangeNotification(App.getInstance().getCurrentActivity(), content);

	}



	private void onStatusText(final String str) {
	}


	private void showExchangeNotification(Context context, String data) {
		LogUtils.info("Notification", data);
		JSONObject mJSONObject = null;
		String gold = "";
		try {
			mJSONObject = new JSONObject(data);
			// "balance" must be present: a missing key throws JSONException before "gold" is read,
			// leaving gold empty, e.g. {"balance":"1.2","gold":"100"} shows "100金币已自动为您兑换为零钱".
			mJSONObject.getString("balance");
			gold = mJSONObject.getString("gold");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
		view_custom.setTextViewText(R.id.tv_content, gold + "金币已自动为您兑换为零钱");

		final Notification.Builder builder = new Notification.Builder(App.getInstance());

		builder.setContent(view_custom);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		// getNotification builds the Notification from the builder's settings.
		Notification n = builder.getNotification();
		n.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, IncomeDetailActivity.class), 0);
		// Assigning replaces all flags with FLAG_AUTO_CANCEL, so the notification is removed once
		// tapped.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 1, so each new push replaces the last one, and NormalLaunchReceiver's
		// notification shares the same id.
		notificationManager.notify(1, n);
	}



}
