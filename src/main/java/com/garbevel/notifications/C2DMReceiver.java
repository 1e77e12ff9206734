/*
 * Handles C2DM push events by reporting to a push registration server and by posting
 * notifications. On registration it gathers device, app and locale details and sends them as JSON
 * from a background thread. Unregistration sends the stored registration id the same way. Incoming
 * messages that carry a title, message and URL become a notification that opens the URL. The
 * market label sent at registration is kept in the PREFERENCE shared preferences through getMarket
 * and setMarket.
 */
package com.garbevel.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver
{
	public C2DMReceiver()
    {
        // senderId is static, so it can be passed to the base receiver before the super
        // constructor returns.
        super(senderId);
    }

    public static final String senderId = "notifications@sender.example";
    
    public static final String NevoServerRegistrationUrl = "http://push.example/register.php";
    public static final String NevoServerUnRegistrationUrl = "http://push.example/register.php";
    
    private static final String NEVOPUSH_LOCAL_INTENT = "com.garbevel.notifications.LOCAL";
	/**
	 * Names the shared preferences file that holds the np_market value.
	 */
	static final String PREFERENCE = "com.garbevel.notifications";

	@Override
	public void onRegistered(Context context, String registrationId) 
    {
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String screen;
		String sdkVer = Build.VERSION.SDK_INT+"";
	    String lang = Locale.getDefault().getLanguage();
	    // This is the fallback sent when the package version lookup below throws.
	    String version = "0.9";	    
		DisplayMetrics dm = new DisplayMetrics();
	    
		try 
		{
			// Any lookup failure is printed and the fallback value is kept.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		String project = context.getPackageName();
		// Read from shared preferences, so it is DefaultMarket until setMarket has stored a value.
		String source = getMarket(context);

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
		// Metrics are in pixels for the default display. For example, 720 wide by 1280 high gives
		// 1280x720, and landscape gives the same string.
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Screen size is always reported as larger x smaller
		if (dm.widthPixels > dm.heightPixels)
			screen = dm.widthPixels+"x"+dm.heightPixels;
		else
			screen = dm.heightPixels+"x"+dm.widthPixels;
		
		registerOnNevoServer
		(
			context, registrationId, project, 
			version, "Android", sdkVer, model, 
			screen, androidId, lang, source
		);
	}

	@Override
	public void onUnregistered(Context context) 
	{
		// Uses the id that the C2DM library stored, so the server can drop the matching record.
		String regId = C2DMessaging.getRegistrationId(context);		
		unregisterOnNevoServer(context, regId);
	}

	@Override
	public void onError(Context context, String errorId) 
	{
		Log.e("NevoPush Error", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
        Log.w("NevoPush onMessage", "onMessage");
		String message = intent.getStringExtra("message");
		String preview = intent.getStringExtra("preview");
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		
		Log.w("NevoPush message", "message");
		Log.w("NevoPush title", "title");
		Log.w("NevoPush url", "url");
	    
	    // A push missing any of title, message or url produces no notification; only preview is
	    // optional.
	    if (title == null || message == null || url == null)
	        return;
	    
        // preview is used as the ticker text and falls back to the full message.
        if (preview == null) preview = message;	    
	    
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Resolves the icon by name at runtime; getIdentifier returns 0 when the package has no
        // push_notification drawable.
        int icon = context.getResources().getIdentifier("push_notification", "drawable", context.getPackageName());
       
        Notification notification = new Notification(icon, preview, System.currentTimeMillis());         
        
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside an
        // activity context; tapping the notification opens the URL.
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        notification.setLatestEventInfo(context, title, message, contentIntent);

        // Because the id is always 0, each new push replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, notification);
	}
	
	/**
	 * Logs every field, then sends the request on a new thread so the caller returns at once. The
	 * outcome is only logged and never reported back.
	 */
	public void registerOnNevoServer(final Context context, final String registrationID, final String gameID, final String gameVersion,
								     final String platform, final String platformVersion, final String deviceName, 
								     final String screen, final String deviceID, final String lang, final String src)
	{
	    Log.i("NevoPush","Registration");		
		Log.i("NevoPush registrationID", registrationID);
		Log.i("NevoPush gameID", gameID);
		Log.i("NevoPush gameVersion", gameVersion);
		Log.i("NevoPush platform", platform);	
		Log.i("NevoPush platformVersion", platformVersion);
		Log.i("NevoPush deviceName", deviceName);
		Log.i("NevoPush screen", screen);
		Log.i("NevoPush deviceID", deviceID);
		Log.i("NevoPush lang", lang);	
		Log.i("NevoPush source", src);	
		
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                // Limits only connection setup to 10000 ms (10 s); no read timeout is set.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
                HttpResponse response;
                
                JSONObject json = new JSONObject();
                
                try
                {
                	HttpPost post = new HttpPost(NevoServerRegistrationUrl);                  

                    // A null value passed to put removes that key, so the field is simply absent
                    // from the body.
                    json.put("regId",registrationID);
                    json.put("gameId",gameID);
                    json.put("gameVersion",gameVersion);
                    json.put("os",platform);
                    json.put("osVersion",platformVersion);
                    json.put("device",deviceName);
                    json.put("screen",screen);
                    json.put("deviceId",deviceID);
                    json.put("lang",lang);
                    json.put("market",src);
                    
                    // The body is the JSON text, labelled with an application/json content type.
                    StringEntity se = new StringEntity(json.toString());  
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    
                    post.setEntity(se);

					response = client.execute(post);
                     
                    if (response != null)
                    {
                    	Log.i("NevoPush Registration sended", "Response code: ");
                    }                         
                } 
                catch (Exception e) 
                {
                	// Any JSON, encoding or network failure is logged, and the registration is not
                	// retried.
                	Log.e("NevoPush","Can't send json");
                    e.printStackTrace();
                }
                // Runs after both success and a caught failure, releasing the client's
                // connections.
                client.getConnectionManager().shutdown();
            }
        };

        t.start();
	}
	/**
	 * Follows the registration pattern, but sends the id as a regId query parameter on a POST with
	 * no body.
	 */
	public void unregisterOnNevoServer(final Context context, final String regId)
	{ 
	    Log.i("NevoPush","UnRegistration");		
		Log.i("NevoPush regId", regId);
	    
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
                HttpResponse response;
                
                try
                {
                	HttpPost post = new HttpPost(NevoServerUnRegistrationUrl+"?regId="+regId);                   

                    response = client.execute(post);
                     
                    if (response != null)
                    {
                    	Log.i("NevoPush UnRegistration sended", "Response");
                    }                         
                } 
                catch (Exception e) 
                {
                	Log.e("NevoPush","Can't send request");
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
            }
        };

        t.start();
	}
	
    /**
     * Returns DefaultMarket when no market has been stored.
     */
    public static String getMarket(Context context) 
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return prefs.getString("np_market", "DefaultMarket");
    }    
	
    /**
     * commit writes synchronously, and the stored value is sent by the next onRegistered.
     */
    public static void setMarket(Context context, String source) 
    {
    	SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
    	editor.putString("np_market", source);
        editor.commit();
    }
}
