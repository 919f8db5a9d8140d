/*
 * Runs in the background and, once created, posts a status-bar notification that opens AppActivity
 * while the app's process is not in the foreground. onCreate builds the notification, the
 * NotificationManager and the PendingIntent before starting MessageThread, because the thread's
 * loop reads all three. The thread wakes once a minute, asks getServerMessage for text and posts
 * the notification when the text is non-empty. onDestroy only clears the thread's isRunning flag.
 * The loop condition is checked before each sleep, so once the process reaches the foreground the
 * thread returns and this class never starts another one.
 */
package org.cocos2dx.lib.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lorlabex.KingOfDesert.R;

import org.cocos2dx.lua.AppActivity;

// 消息通知服务
public class AutoNotificationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	// 创建服务对象
	@Override
	public void onCreate() {
		// 设置当前图标
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = "新消息";
		// The sound is a resource URI built from the package name and the raw resource id of
		// new_message.
		messageNotification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_message);

		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(this, AppActivity.class);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		messageNotification.contentIntent = messagePendingIntent;

		// 启动线程
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		super.onCreate();
	}

	// 判断程序是否在前台运行
	private boolean isRunningForeground(Context context) {
		// The app counts as foreground when its own process is, whatever tasks the platform shows.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	// 销毁服务时停止线程
	@Override
	public void onDestroy() {
		// Clearing the flag does not interrupt a sleeping thread, so a pass already in its sleep
		// still fetches and may post once more before the loop sees the flag.
		messageThread.isRunning = false;
		super.onDestroy();
	}

	// 获取服务器消息
	public String getServerMessage() {
		return "YES!";
	}

	// 负责查询的线程
	class MessageThread extends Thread {
		public boolean isRunning = true;

		@Override
		public void run() {
			// 如果程序没有运行在前台，则开始获取服务器的消息，然后在状态栏通知
			while (!isRunningForeground(AutoNotificationService.this) && isRunning) {
				try {
					// The sleep comes before the fetch, so the first notification appears no
					// sooner than 60,000 ms (1000 * 60) after the service starts.
					sleep(1000 * 60);
					String serverMessage = getServerMessage();
					// getServerMessage returns the fixed non-empty "YES!", so every pass that gets
					// past its sleep posts the notification.
					if (serverMessage != null && !"".equals(serverMessage)) {
						// 当消息不为空才进行消息的发送
						// 发送通知
						messageNotificationManager.notify(messageNotificationID, messageNotification);
					}
				} catch (InterruptedException e) {
					// An interrupt only logs, and the loop then rechecks its condition.
					e.printStackTrace();
				}
			}
			return;
		}
	}

	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;

	// 通知的ID
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
}
