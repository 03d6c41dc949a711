/*
 * Thread-safe map of OTA pen items keyed by each item's address at the moment it is added; itemItr
 * lets callers loop over the live values with a for-each.
 */
package com.midatix.blesdk.model;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description：OTA 设备map，用于循环
 */
public class KCOtaPenItemMap {
    private ConcurrentHashMap<String, KCOtaPenItem> map;

    public KCOtaPenItemMap() {
        this.map = new ConcurrentHashMap();
    }
    /**
     * An item with the same address replaces the stored one, which is returned; otherwise null.
     */
    public KCOtaPenItem add(final KCOtaPenItem item) {
        return this.map.put(item.getAddress(), item);
    }

    public KCOtaPenItem get(final String address) {
        return this.map.get(address);
    }

    /**
     * Looks up by the item's current address, so if its pen was changed after add, the original
     * entry stays.
     */
    public KCOtaPenItem remove(final KCOtaPenItem item) {
        return this.map.remove(item.getAddress());
    }

    public KCOtaPenItem remove(final String address) {
        return this.map.remove(address);
    }

    public int size() {
        return this.map.size();
    }

    public void clear() {
        this.map.clear();
    }

   /**
    * Each for-each asks for a fresh iterator over the live values; it is weakly consistent, so
    * adds and removes during the loop do not throw but may not be seen.
    */
   public Iterable<KCOtaPenItem> itemItr() {
        return new Iterable<KCOtaPenItem>() {
            public Iterator<KCOtaPenItem> iterator() {
                return map.values().iterator();
            }
        };
    }
}
