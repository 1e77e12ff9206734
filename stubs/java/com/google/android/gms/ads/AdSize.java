// Stand-in for Google Mobile Ads' AdSize: a banner's size in dp.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }
}
