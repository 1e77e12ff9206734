// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt): loaded by loadAd,
// shown once as a plain full-screen placeholder over the activity; a tap closes it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InterstitialAd
{
    private final Context mContext;
    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context)
    {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request)
    {
        // Loaded at once, request ignored; Google Mobile Ads loads over the network first.
        mLoaded = true;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        // Shows even unloaded, unlike the library.
        mLoaded = false;
        final TextView placeholder = new TextView(mContext);
        placeholder.setBackgroundColor(Color.BLACK);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Ad " + mAdUnitId);
        placeholder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        });
        ((Activity) mContext).addContentView(placeholder,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
