// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt). connect()
// succeeds at once and hands on the connection hint, unless a test has set an error code for it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionFailed(int errorCode);
    }

    /** What the next connect() brings; only a test sets them. */
    public int nextErrorCode = 0;
    public Bundle nextConnectionHint = null;

    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks)
    {
        mCallbacks = callbacks;
    }

    public void connect()
    {
        // Calls back within connect() here; the real client answers later, asynchronously.
        mConnected = nextErrorCode == 0;
        if (mConnected)
            mCallbacks.onConnected(nextConnectionHint);
        else
            mCallbacks.onConnectionFailed(nextErrorCode);
    }

    public void disconnect()
    {
        mConnected = false;
    }

    public boolean isConnected()
    {
        return mConnected;
    }
}
