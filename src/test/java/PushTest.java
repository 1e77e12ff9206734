/*
 * Runs the C2DM receiver service on registration, unregistration and message intents. It checks
 * what reaches a local push server and the notification manager. Setup starts Main, whose launch
 * issues the registration intent that the tests replay, and fixes the device id the report must
 * carry.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.garbevel.mkftp2.free.Main;
import com.garbevel.notifications.C2DMReceiver;
import com.google.android.c2dm.C2DMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    PushServer server;
    Main main;
    Intent registration;
    String regId;

    @Before
    public void start() throws Exception
    {
        // devices maps each reported registration id to the JSON the receiver posted.
        server = new PushServer(80);
        main = Robolectric.buildActivity(Main.class).setup().get();
        registration = shadowOf(main).getNextStartedService();
        regId = registration.getStringExtra("registration_id");
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stop()
    {
        server.stop();
    }

    void handle(Intent intent)
    {
        // The service does its work on its own looper. Idling that looper, which is read by
        // reflection, finishes the intent before handle returns.
        C2DMReceiver service = Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    boolean registered(boolean expected) throws InterruptedException
    {
        // Polls up to 100 times at 100 ms, about 10 s, until presence matches expected, then
        // returns the actual presence.
        for (int i = 0; i < 100 && server.devices.containsKey(regId) != expected; i++)
            Thread.sleep(100);
        return server.devices.containsKey(regId);
    }

    @Test
    public void registrationReportsTheDeviceToThePushServer() throws Exception
    {
        // Without this call the market is DefaultMarket, as the next test checks.
        C2DMReceiver.setMarket(main, "TestMarket");
        handle(registration);
        assertTrue(registered(true));
        JSONObject device = server.devices.get(regId);
        assertEquals(regId, device.getString("regId"));
        assertEquals("com.garbevel.mkftp2.free", device.getString("gameId"));
        assertEquals("1.0", device.getString("gameVersion"));
        assertEquals("Android", device.getString("os"));
        assertEquals("35", device.getString("osVersion"));
        assertEquals(Build.MODEL, device.getString("device"));
        // Each field of the report is compared against the device and app as Robolectric presents
        // them.
        assertEquals("470x320", device.getString("screen"));
        assertEquals("device-1", device.getString("deviceId"));
        assertEquals("en", device.getString("lang"));
        assertEquals("TestMarket", device.getString("market"));
    }

    @Test
    public void unregistrationDropsTheDevice() throws Exception
    {
        handle(registration);
        assertTrue(registered(true));
        assertEquals("DefaultMarket", server.devices.get(regId).getString("market"));
        // An unregistration for this package removes the device from the server and empties the
        // stored registration id.
        handle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", main.getPackageName()));
        assertFalse(registered(false));
        assertEquals("", C2DMessaging.getRegistrationId(main));
    }

    @Test
    public void messagesPostANotificationOnlyWhenComplete()
    {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "News").putExtra("message", "A new level");
        // Without a url extra the message posts nothing. The same intent is reused once the url is
        // added.
        handle(message);
        message.putExtra("url", "http://game.example/news");
        // A registration error posts nothing either.
        handle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals(0, shadowOf(manager).size());

        handle(message);
        // Push messages use notification id 0, with the message as ticker text and the
        // push_notification drawable as icon.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new level", notification.tickerText.toString());
        assertEquals(main.getResources().getIdentifier("push_notification", "drawable", main.getPackageName()), notification.icon);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping opens the url in a view activity.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://game.example/news", opened.getDataString());
    }
}
