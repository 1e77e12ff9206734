/*
 * Wraps the analytics tracker for native code. A session call creates the tracker, page, event and
 * purchase calls report through it, and a stop call dispatches pending hits and discards it. Every
 * reporting method checks the tracker first and only logs an error when no session is active. A
 * failure while starting a session is shown to the user as a short toast on the UI thread.
 */
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;
import com.ideaworks3d.marmalade.LoaderAPI;

class GoogleAnalyticsMobile
{
    Tracker tracker = null;

    public void GAStartSession(String session_name)
    {
        final Activity activity = LoaderAPI.getActivity();
        if(activity != null)
        {
            try {
                GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(activity.getApplicationContext());
                // Debug logging is turned on and opt-out is cleared each time a session starts.
                googleAnalytics.setDebug(true);
                googleAnalytics.setAppOptOut(false);
                tracker = googleAnalytics.getTracker(session_name);
                tracker.setStartSession(true);
            } catch(Exception e) {
                Toast("Google analytics internal error.");
            }
        }
    }

    public void GAStopSession()
    {
        if(tracker == null)
            Log.e("Google Analytics","Google analytics was not inited");
        else
        {
            // Queued hits are sent before the tracker is closed; later calls then only log an error
            // until a new session starts.
            GAServiceManager.getInstance().dispatch();
            tracker.close();
            tracker = null;
        }
    }

    public void GAItemPurchased(String skuId, int priceMicros)
    {
        if(tracker == null)
            Log.e("Google Analytics","Google analytics was not inited");
        else
        {
            // The SKU serves as transaction id, item SKU and item name, with quantity 1 and
            // priceMicros as both the total and the unit price. A view hit named after the SKU is
            // recorded as well.
            Transaction transaction = new Transaction.Builder(skuId,priceMicros).build();
            transaction.addItem(new Item.Builder(skuId, skuId, priceMicros, 1).build());
            tracker.trackTransaction(transaction);
            tracker.trackView(skuId);
        }
    }

    public void GAOpenPage(String pageId)
    {
        if(tracker == null)
            Log.e("Google Analytics","Google analytics was not inited");
        else
            tracker.trackView(pageId);
    }
    
    public void GALogEvent(String category, String action, String label, int value)
    {
        if(tracker == null)
            Log.e("Google Analytics","Google analytics was not inited");
        else
            tracker.trackEvent(category, action, label, (long)value);
    }
    
    private void Toast(final String msg)
    {
        final Activity activity = LoaderAPI.getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
