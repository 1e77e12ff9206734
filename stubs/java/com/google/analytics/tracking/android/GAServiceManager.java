// Stand-in for Google Analytics v2's GAServiceManager: dispatch() sends the open trackers' hits on
// (here, to the log) and empties their queues.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager
{
    private static final GAServiceManager sInstance = new GAServiceManager();
    private final List<Tracker> mTrackers = new ArrayList<Tracker>();

    public static GAServiceManager getInstance()
    {
        return sInstance;
    }

    synchronized void add(Tracker tracker)
    {
        mTrackers.add(tracker);
    }

    synchronized void remove(Tracker tracker)
    {
        mTrackers.remove(tracker);
    }

    /**
     * Hits are only logged here, not sent to Analytics servers as the library does.
     */
    public synchronized void dispatch()
    {
        for (Tracker tracker : mTrackers)
        {
            synchronized (tracker)
            {
                for (String hit : tracker.hits)
                    Log.i("GAServiceManager", tracker.trackingId + ": " + hit);
                tracker.hits.clear();
            }
        }
    }
}
