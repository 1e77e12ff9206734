/*
 * Posts a reminder whose title, text and target package were saved earlier in the shared
 * preferences file named by C2DMReceiver.PREFERENCE. The static setters store those values and
 * onReceive reads them when the broadcast arrives, so the setters must run before it fires.
 * Tapping the notification starts the launch activity of the stored package, or of this app when
 * none was saved.
 */
package com.garbevel.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LocalNotificationsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = context.getSharedPreferences(C2DMReceiver.PREFERENCE, Context.MODE_PRIVATE);
		String title = prefs.getString("np_title", "");
		String desc = prefs.getString("np_desc", "");
		String pkg = prefs.getString("np_package", context.getPackageName());

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		// FLAG_UPDATE_CURRENT reuses the request-code-0 PendingIntent, refreshing its intent on
		// each post.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// getIdentifier returns 0 when no drawable named push_notification exists.
		int icon = context.getResources().getIdentifier("push_notification", "drawable", context.getPackageName());

		Notification notification = new Notification(icon, desc, System.currentTimeMillis());
		notification.setLatestEventInfo(context, title, desc, contentIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NevoNotificationId, notification);
	}

	// C2DMReceiver posts push messages under id 0; reminders keep an id of their own.
	static final int NevoNotificationId = 157;

	public static void setTitle(Context context, String title)
	{
		putString(context, "np_title", title);
	}

	public static void setDesc(Context context, String desc)
	{
		putString(context, "np_desc", desc);
	}

	public static void setPackage(Context context, String pkg)
	{
		putString(context, "np_package", pkg);
	}

	private static void putString(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(C2DMReceiver.PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so a broadcast that arrives after a setter returns sees the
		// new value.
		editor.commit();
	}
}
