// Stand-in for the Marmalade engine's loader activity (the host that runs the game). It shows an
// empty FrameLayout where the game would draw, and gives each key event first to the key listener
// pushed last through LoaderAPI.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity
{
    FrameLayout m_FrameLayout;
    private final LoaderThread m_LoaderThread = new LoaderThread();

    /** Runs work for the loader on the activity's UI thread. */
    public class LoaderThread
    {
        public void runOnOSThread(Runnable r)
        {
            runOnUiThread(r);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoaderAPI.s_Activity = this;
        m_FrameLayout = new FrameLayout(this);
        setContentView(m_FrameLayout);
    }

    public LoaderThread LoaderThread()
    {
        return m_LoaderThread;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        View.OnKeyListener listener = LoaderAPI.topKeyListener();
        if (listener != null && listener.onKey(m_FrameLayout, event.getKeyCode(), event))
            return true;
        return super.dispatchKeyEvent(event);
    }
}
