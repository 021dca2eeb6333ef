/*
 * Background service that checks every ten seconds whether a stored drink deadline has passed and,
 * if so, posts one vibrating notification that opens crzbarsns when tapped. onCreate builds the
 * notification, initializes MyServiceRecord with this service and only then starts the worker
 * thread, which reads the deadline through it. The deadline is in epoch seconds, with 0 meaning
 * none. After notifying, the thread writes 0 back, so the notice fires once per deadline.
 */
package com.velbemex.cbsns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.velbemex.cbsns91.R;

public class MyService extends Service {

	// 声明一个子线程对象
	private MessageThread msgThread = null;
	// 声明一个消息通知对象
	private Intent msgIntent = null;
	private PendingIntent msgPendingIntent = null;
	// 声明一个自定义的消息对象
	private Notification msgNotification = null;
	// 声明一个消息通知管理器
	private NotificationManager msgNotificationManager = null;
	// 为消息指定一个ID
	private static final int msgNotificationID = 1000;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		msgNotification = new Notification();
		msgNotification.icon = R.drawable.icon;
		msgNotification.tickerText = "秘书的来信";
		msgNotification.defaults = Notification.DEFAULT_VIBRATE;
		msgNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		msgIntent =  new Intent(this, crzbarsns.class);
		msgPendingIntent = PendingIntent.getActivity(this, 0, msgIntent,0);
		MyServiceRecord.init(this);
		msgThread = new MessageThread();
		msgThread.isRunning = true;
		msgThread.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The loop sees this at most one sleep later, since the flag is checked only at the top of
		// each pass.
		msgThread.isRunning = false;
		super.onDestroy();
	}
	
	class MessageThread extends Thread {
		//设置是否循环发送信息的标记
		public volatile boolean isRunning = true;
		public void run() {
			while (isRunning) {
				try {
					Thread.sleep(10000);
					int drinkTime = MyServiceRecord.loadDrinkTime();
					Log.i("Service", "drink time = "+drinkTime);
					if(drinkTime != 0){
						// Example: deadline 500 and now 510 gives curTime > drinkTime, so the
						// notice posts; now 500 does not.
						int curTime = (int) (System.currentTimeMillis()/1000);
						if(curTime > drinkTime){
							msgNotification.setLatestEventInfo(MyService.this,
									"秘书的来信", "老板~我们店的酒水卖光了，赶紧回来补充酒水吧~Mua~", msgPendingIntent);
							msgNotificationManager.notify(msgNotificationID,
									msgNotification);
							MyServiceRecord.saveDrinkTime(0);
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
