/*
 * Schedules a repeating back-to-game reminder as a broadcast to the local notifications receiver.
 * It fires first after a delay and then at a fixed interval, and its title and text come from app
 * string resources when they exist. Setup and cancel build the same PendingIntent, with the same
 * request code, receiver class and no extras, so cancel matches the alarm that setup registered.
 */
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.notifications.LocalNotificationsReceiver;

class NevoNotifications {
    /**
     * Request code shared by setup and cancel so that both refer to one PendingIntent.
     */
    public static final int BackToGameNotificationId = 157;

    public void NevoNotificationsSetup(int intervalBeforePopupSec, int intervalBetweenRemindersSec) {
        final LoaderActivity activity = LoaderAPI.getActivity();
        if (activity != null) {
            String MessageTitle = "Game Studio";
            String MessageText = "The game is waiting for you!";
            // If a lookup throws, the built-in defaults are kept for whatever was not yet read. If
            // only the description is missing, the title from resources stays.
            try {
                MessageTitle = GetStringFromResources("NPBackToGameTitle");
                MessageText = GetStringFromResources("NPBackToGameDescription");
            } catch (Exception e) {
                Log.e("LocalPush", "Resource not found");
                e.printStackTrace();
            }
            LocalNotificationsReceiver.setTitle(activity, MessageTitle);
            LocalNotificationsReceiver.setDesc(activity, MessageText);
            LocalNotificationsReceiver.setPackage(activity, activity.getPackageName());
            Intent intent = new Intent(activity, LocalNotificationsReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, BackToGameNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Seconds are turned into milliseconds in long arithmetic, so large values don't
            // overflow int; 3600 puts the first alarm one hour ahead.
            long triggerTime = System.currentTimeMillis() + intervalBeforePopupSec * 1000L;
            // Cancelling first clears any earlier schedule before the new one is set. RTC alarms
            // do not wake a sleeping device; they fire when it next wakes.
            alarmManager.cancel(pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC, triggerTime, intervalBetweenRemindersSec * 1000L, pendingIntent);
        }
    }

    public void NevoNotificationsCancel() {
        final LoaderActivity activity = LoaderAPI.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LocalNotificationsReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, BackToGameNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    final String GetStringFromResources(String strname)
    {
        Resources strResource = LoaderAPI.getActivity().getResources();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, which setup catches.
        int id = strResource.getIdentifier(strname, "string", LoaderAPI.getActivity().getPackageName());
        return strResource.getString(id);
    }
}
