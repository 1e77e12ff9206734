// Stand-in for Google Analytics v2's Tracker: keeps each hit, as text, until dispatch.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker
{
    public final String trackingId;
    /** Hits not yet dispatched, oldest first. */
    public final List<String> hits = new ArrayList<String>();

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    // The stand-in keeps no sessions: every hit is kept alike.
    public void setStartSession(boolean startSession)
    {
    }

    public synchronized void trackView(String appScreen)
    {
        hits.add("view " + appScreen);
    }

    public synchronized void trackEvent(String category, String action, String label, Long value)
    {
        hits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void trackTransaction(Transaction transaction)
    {
        hits.add("transaction " + transaction);
    }

    public void close()
    {
        GAServiceManager.getInstance().remove(this);
    }
}
