// Stand-in for Google Analytics v2 for Android (a measurement service, not rebuilt): hands out
// trackers that keep their hits until GAServiceManager dispatches them.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    // The stand-in neither logs its own work nor lets users opt out.
    public void setDebug(boolean debug)
    {
    }

    public void setAppOptOut(boolean optOut)
    {
    }

    public Tracker getTracker(String trackingId)
    {
        Tracker tracker = new Tracker(trackingId);
        GAServiceManager.getInstance().add(tracker);
        return tracker;
    }
}
