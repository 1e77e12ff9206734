/*
 * Checks the analytics wrapper. Inside a session its page, event and purchase calls queue hits on
 * a tracker, and stopping the session dispatches them; outside a session the calls only log.
 */
import static org.junit.Assert.*;

import com.garbevel.mkftp2.free.Main;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
    GoogleAnalyticsMobile analytics = new GoogleAnalyticsMobile();

    @Before
    public void start()
    {
        Robolectric.buildActivity(Main.class).setup();
    }

    @Test
    public void aSessionTracksViewsEventsAndPurchases()
    {
        analytics.GAStartSession("UA-1");
        analytics.GAOpenPage("menu");
        analytics.GALogEvent("level", "won", "forest", 3);
        // One purchase yields two hits: a one-item transaction that carries the price unchanged,
        // then a view of the item's page.
        analytics.GAItemPurchased("coins", 990000);
        assertEquals("UA-1", analytics.tracker.trackingId);
        assertEquals(List.of("view menu", "event level/won/forest/3",
                "transaction coins 990000 [coins coins 990000 x1]", "view coins"), analytics.tracker.hits);

        // Kept before stopping, since the test reads this tracker's queue after GAStopSession.
        Tracker tracker = analytics.tracker;
        analytics.GAStopSession();
        assertTrue("dispatched", tracker.hits.isEmpty());
    }

    @Test
    public void callsBeforeASessionOnlyLog()
    {
        analytics.GAOpenPage("menu");
        analytics.GALogEvent("level", "won", "forest", 3);
        analytics.GAItemPurchased("coins", 990000);
        analytics.GAStopSession();
        assertNull(analytics.tracker);
        // Four entries: one for each call above, the stop included.
        assertEquals(4, ShadowLog.getLogsForTag("Google Analytics").size());
    }
}
