// Replacement for the C2DM client library's C2DMBaseReceiver: an IntentService that hands the
// C2DM registration and message intents to the app's callbacks and keeps the registration id.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService
{
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    public C2DMBaseReceiver(String senderId)
    {
        super(senderId);
    }

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context);

    public abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // No wake lock is held, unlike in the C2DM library.
        Context context = getApplicationContext();
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction()))
        {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (error != null)
            {
                // On error this stub only calls onError; the C2DM library also schedules a retry
                // with backoff when the error is SERVICE_NOT_AVAILABLE.
                onError(context, error);
            }
            else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null)
            {
                onUnregistered(context);
                C2DMessaging.setRegistrationId(context, "");
            }
            else if (registrationId != null)
            {
                C2DMessaging.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            }
        }
        else if (C2DM_INTENT.equals(intent.getAction()))
        {
            onMessage(context, intent);
        }
    }
}
