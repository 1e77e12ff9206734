/*
 * Schedules a repeating reminder through NevoNotifications and fires its alarm so
 * LocalNotificationsReceiver posts the notification. It then taps the notification to reopen Main
 * and finally cancels the alarm.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garbevel.mkftp2.free.Main;
import com.garbevel.notifications.LocalNotificationsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    @Test
    public void remindersAreScheduledPostedAndCancelled() throws Exception
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        NevoNotifications notifications = new NevoNotifications();
        // Setup takes seconds. The second call below replaces this first alarm rather than adding
        // one, so only one alarm is scheduled.
        notifications.NevoNotificationsSetup(3600, 60);
        long now = System.currentTimeMillis();
        notifications.NevoNotificationsSetup(86400, 172800);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 86400 s becomes a first trigger 86400000 ms after now, with 1000 ms of slack because now
        // is read between the two setup calls.
        assertEquals(now + 86400000L, alarm.getTriggerAtMs(), 1000);
        assertEquals(172800000L, alarm.getIntervalMs());
        assertEquals(LocalNotificationsReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        // The broadcast is delivered on the main looper, so the looper must idle before a
        // notification exists.
        shadowOf(main.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Back to the game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The game is waiting for you!", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // The content intent is the package's launch intent, which starts Main.
        assertEquals(Main.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        notifications.NevoNotificationsCancel();
        // After cancelling, no alarm is left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
