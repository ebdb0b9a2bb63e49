/*
 * Plain data holder that pairs a store id string with an integer value and a text.
 */
package com.evvirio.protocool.util.storage;

public class StorePrice {
    public String store_id;
    public int value;
    public String text;
}
