package com.evvirio.protocool.util.backup;

import com.android.billingclient.api.SkuDetails;

public class RemotePrice {

    public String store_id;

    public String text;

    /**
     * Days the purchase adds.
     */
    public int value;

    /**
     * Filled from the store, not from the server's JSON.
     */
    public transient SkuDetails store_sku_details;
}
