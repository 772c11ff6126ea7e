/*
 * Turns push-service broadcasts into a status-bar notification. onReceive first stores the context
 * and NotificationManager in fields, then dispatches on the intent action. A message broadcast
 * parses its "message_string" extra, and a notification-click broadcast parses its
 * "extra_extra_custom_content" extra; both go through doNotificationShow. The receive broadcast
 * only reads its extras and logs when the error code is non-zero. doNotificationShow reads the
 * fields that onReceive sets, so it only works after onReceive has stored them.
 */
package com.rallerel.wyl.receiver;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.sys.SysConst;
import com.rallerel.common.util.TLog;
import com.rallerel.pushmessage.PushMes4DingDing;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.WelcomeActivity;

public class PushMessageReceiver extends BroadcastReceiver implements SysConst {

	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();
	/**
	 * Used as the notification's title; each message's own title becomes the text line under it.
	 */
	public static String NOTIF_TITLE = "盯盯";
	public static int MQTT_NOTIFICATION_UPDATE = 1;
	private Context context;

	/**
	 * A fixed notification id, so each new push replaces the one already shown instead of stacking
	 * a second entry.
	 */
	private static final int NOTIF_CONNECTED = 0;
	private NotificationManager mNotifMan;
	public static final String INTENT_URL = "url";
	public static final String INTENT_NAME = "name";
	public static final String INTENT_PIC = "pic";
	AlertDialog.Builder builder ;

	public PushMessageReceiver() {
		
	}

	/**
	 * Parses the JSON body with fastjson into a message and shows it. A body that fails to parse,
	 * or that yields null so that toString throws, ends in the catch, which only prints the stack
	 * trace and lets the broadcast finish.
	 */
	private void notifyUser(String body) {
	    try {
				PushMes4DingDing pmsg = JSON.parseObject(body, PushMes4DingDing.class);
				TLog.d(TAG, "notifyUser()------------" + pmsg.toString());
				doNotificationShow(pmsg);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Handles a tap on a pushed notification by parsing its custom-content JSON the same way as
	 * notifyUser, then showing a notification again through doNotificationShow.
	 */
	private void notificationClicked(String msg) {
		try {
			PushMes4DingDing pushMes4DingDing = JSON.parseObject(msg, PushMes4DingDing.class);
			TLog.d(TAG, "pushMes4DingDing()------------" + pushMes4DingDing.toString());
			doNotificationShow(pushMes4DingDing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both fields must be set before any branch runs, because doNotificationShow builds its
		// pending intent from context and posts through mNotifMan.
		this.context = context;
		mNotifMan = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		TLog.d(TAG, ">>> Receive intent: \r\n"+intent);
		this.context = context;
		// getAction() is called without a null check, so a broadcast with no action would throw a
		// NullPointerException here.
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			TLog.d(TAG, "ACTION_MESSAGE");
			// 获取消息内容
			String message = intent.getExtras().getString(
					"message_string");
			// 将JSON字符串转换成消息对象并显示通知
			notifyUser(message);
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			TLog.d(TAG, "ACTION_RECEIVE");
			String method = intent.getStringExtra("method");
			// The code is read from the "error_msg" extra; an absent extra gives the default 0,
			// which counts as success below.
			int errorCode = intent.getIntExtra("error_msg", 0);
			byte[] content = null;
			if (intent.getByteArrayExtra("content") != null) {
				content = intent.getByteArrayExtra("content");
			}

			String contentString = "";
			if (content != null) {
				contentString = new String(content);
			}
			
			// A non-zero code only logs a binding-failure hint; nothing else in this branch reacts
			// to it.
			if (errorCode != 0) {
				TLog.d(TAG, "绑定异常，请检查网络");
			}

		} else if (intent
				.getAction()
				.equals("com.baidu.android.pushservice.action.notification.CLICK")) { // 通知被点击
			TLog.d(TAG, "ACTION_RECEIVER_NOTIFICATION_CLICK");
			TLog.d(TAG, "EXTRA_EXTRA = " + intent.getStringExtra("extra_extra_custom_content"));
			// 通知被点击
			notificationClicked(intent.getStringExtra("extra_extra_custom_content"));
		}
	}
	/**
	 * Builds the notification through the deprecated public fields and setLatestEventInfo, which
	 * the annotation silences. FLAG_AUTO_CANCEL removes it when tapped, and DEFAULT_ALL turns on
	 * the default sound, vibration and lights.
	 */
	@SuppressWarnings("deprecation")
	private void doNotificationShow(PushMes4DingDing mes) {
		TLog.d(TAG, "doNotificationShow");
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // led
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.icon_push;
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent();
		// Every notification carries the same redirect extra to WelcomeActivity, whatever the
		// message says.
		intent.putExtra("EXTRAREDIRECT", "REDIRECTMAIN");
		intent.setClass(context, WelcomeActivity.class);

		// With request code 0 and flags 0, a matching pending intent that already exists is reused
		// as it is.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		// Only mes.getTitle() from the parsed message is shown; its other fields do not reach the
		// notification.
		notification.setLatestEventInfo(context, NOTIF_TITLE, mes.getTitle(), pi);
		
		mNotifMan.notify(NOTIF_CONNECTED, notification);
	}
}
