/*
 * Wraps one GoogleApiClient and reports each connection outcome to a single listener, keeping the
 * last failure code and any invitation id from the connection hint. A sign-in starts with
 * beginUserInitiatedSignIn, which clears the old error and then either reports success at once or
 * connects. The client then calls onConnected or onConnectionFailed, and each stores its data
 * before telling the listener.
 */
package com.garbevel.gps;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static class SignInFailureReason
	{
		final int mServiceErrorCode;

		public SignInFailureReason(int serviceErrorCode)
		{
			mServiceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode()
		{
			return mServiceErrorCode;
		}
	}

	public GameHelperListener mListener;
	GoogleApiClient mGoogleApiClient;
	boolean mDebugLog = false;
	/**
	 * Replaced on each connection with the hint's "invitation" string, or null when there is no
	 * hint or no such key.
	 */
	String mInvitationId = null;
	SignInFailureReason mSignInFailureReason = null;

	public GameHelper(Context context, GameHelperListener listener)
	{
		mGoogleApiClient = new GoogleApiClient(context, this);
		mListener = listener;
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public boolean isSignedIn()
	{
		return mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn");
		mSignInFailureReason = null;
		if (mGoogleApiClient.isConnected())
			mListener.onSignInSucceeded();
		else
			mGoogleApiClient.connect();
	}

	public void signOut()
	{
		debugLog("signOut");
		if (mGoogleApiClient.isConnected())
		{
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public String getInvitationId()
	{
		return mInvitationId;
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("onConnected");
		mInvitationId = connectionHint != null ? connectionHint.getString("invitation") : null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(int errorCode)
	{
		debugLog("onConnectionFailed: " + errorCode);
		// Stays set until the next beginUserInitiatedSignIn, so hasSignInError and getSignInError
		// describe the latest attempt; a failure with code 4 makes getServiceErrorCode return 4.
		mSignInFailureReason = new SignInFailureReason(errorCode);
		mListener.onSignInFailed();
	}

	void debugLog(String message)
	{
		if (mDebugLog)
			Log.d("GameHelper", message);
	}
}
