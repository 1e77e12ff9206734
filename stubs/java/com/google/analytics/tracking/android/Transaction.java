// Stand-in for Google Analytics v2's e-commerce Transaction.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction
{
    final String mTransactionId;
    final long mTotalCostInMicros;
    final List<Item> mItems = new ArrayList<Item>();

    private Transaction(Builder builder)
    {
        mTransactionId = builder.mTransactionId;
        mTotalCostInMicros = builder.mTotalCostInMicros;
    }

    public void addItem(Item item)
    {
        mItems.add(item);
    }

    @Override
    public String toString()
    {
        return mTransactionId + " " + mTotalCostInMicros + " " + mItems;
    }

    public static class Builder
    {
        final String mTransactionId;
        final long mTotalCostInMicros;

        public Builder(String transactionId, long totalCostInMicros)
        {
            mTransactionId = transactionId;
            mTotalCostInMicros = totalCostInMicros;
        }

        public Transaction build()
        {
            return new Transaction(this);
        }
    }
}
