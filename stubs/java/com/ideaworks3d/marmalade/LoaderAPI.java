// Stand-in for the Marmalade engine's LoaderAPI: how the game's Java extensions reach the running
// loader activity, its frame layout and its stack of key listeners.
package com.ideaworks3d.marmalade;

import android.view.View;
import android.widget.FrameLayout;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class LoaderAPI
{
    static LoaderActivity s_Activity;
    private static final ArrayList<View.OnKeyListener> s_KeyListeners = new ArrayList<View.OnKeyListener>();

    public static LoaderActivity getActivity()
    {
        return s_Activity;
    }

    public static FrameLayout getFrameLayout()
    {
        return s_Activity.m_FrameLayout;
    }

    public static synchronized void pushKeyListener(View.OnKeyListener listener)
    {
        s_KeyListeners.add(listener);
    }

    public static synchronized void popKeyListener()
    {
        if (!s_KeyListeners.isEmpty())
            s_KeyListeners.remove(s_KeyListeners.size() - 1);
    }

    static synchronized View.OnKeyListener topKeyListener()
    {
        return s_KeyListeners.isEmpty() ? null : s_KeyListeners.get(s_KeyListeners.size() - 1);
    }

    public static String getStackTrace()
    {
        StringWriter trace = new StringWriter();
        new Throwable().printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
