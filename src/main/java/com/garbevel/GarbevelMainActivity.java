/*
 * Starts the Marmalade loader activity. On create it also makes the shared Play Games helper and
 * asks for a push registration, and it forwards plus-one results to ServicesBase.
 */
package com.garbevel;

import android.content.Intent;
import android.os.Bundle;

import com.garbevel.gps.GameHelper;
import com.garbevel.gps.ServicesBase;
import com.garbevel.notifications.C2DMReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.ideaworks3d.marmalade.LoaderActivity;

public class GarbevelMainActivity extends LoaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The helper lives in a static field, so every ServicesBase call uses the one made by the
		// most recent onCreate.
		ServicesBase.mHelper = new GameHelper(this, ServicesBase.mSignListener);
		C2DMessaging.register(this, C2DMReceiver.senderId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ServicesBase.PLUS_ONE_REQUEST_CODE)
		{
			ServicesBase.PlusOneButtonCallback(resultCode);
		}
	}
}
