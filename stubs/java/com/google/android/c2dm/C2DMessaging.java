// Replacement for the C2DM client library's C2DMessaging. Google's C2DM server is not rebuilt:
// register() answers at once, as that server would, with a registration intent holding a new id
// for the app's C2DM service.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging
{
    static final String PREFERENCE = "com.google.android.c2dm";
    static final String REGISTRATION_ID = "dm_registration";

    public static void register(Context context, String senderId)
    {
        // senderId is ignored here; the library sends it to the C2DM service.
        Intent answer = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
        answer.setPackage(context.getPackageName());
        answer.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(answer);
    }

    public static String getRegistrationId(Context context)
    {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId)
    {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
    }
}
