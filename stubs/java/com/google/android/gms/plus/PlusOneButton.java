// Stand-in for Google+'s +1 button (a sign-in service, not rebuilt): a button showing "+1" whose
// click hands its listener an intent to +1 the initialized URL.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button
{
    public static final String ACTION_PLUS_ONE = "com.google.android.gms.plus.action.PLUS_ONE";

    public interface OnPlusOneClickListener
    {
        void onPlusOneClick(Intent intent);
    }

    private OnPlusOneClickListener mListener;
    private String mUrl;

    public PlusOneButton(Context context)
    {
        super(context);
        setText("+1");
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No listener does nothing here; the real button then launches the intent itself.
                if (mListener != null)
                    mListener.onPlusOneClick(new Intent(ACTION_PLUS_ONE, Uri.parse(mUrl)));
            }
        });
    }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener)
    {
        mListener = listener;
    }

    public void initialize(String url, int activityRequestCode)
    {
        mUrl = url;
    }
}
