// Stand-in for Google Analytics v2's e-commerce Item: one line of a Transaction.
package com.google.analytics.tracking.android;

public class Item
{
    final String mSKU;
    final String mName;
    final long mPriceInMicros;
    final long mQuantity;

    private Item(Builder builder)
    {
        mSKU = builder.mSKU;
        mName = builder.mName;
        mPriceInMicros = builder.mPriceInMicros;
        mQuantity = builder.mQuantity;
    }

    @Override
    public String toString()
    {
        return mSKU + " " + mName + " " + mPriceInMicros + " x" + mQuantity;
    }

    public static class Builder
    {
        final String mSKU;
        final String mName;
        final long mPriceInMicros;
        final long mQuantity;

        public Builder(String sku, String name, long priceInMicros, long quantity)
        {
            mSKU = sku;
            mName = name;
            mPriceInMicros = priceInMicros;
            mQuantity = quantity;
        }

        public Item build()
        {
            return new Item(this);
        }
    }
}
