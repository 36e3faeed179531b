package com.ibm.research.time_series.ml.analytics.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A LRUCache.  This implementation removes the eldest entry first when
 * the number of elements is greater than an assigned size.
 *
 */
public class LRUCache<A, B> extends LinkedHashMap<A, B> {
    private static final long serialVersionUID = 1L;
    private int capacity;

    /**
     * Construct a new LRU cache with the provided capacity
     * @param capacity the capacity of the cache
     */
    public LRUCache(final int capacity) {
        // Access order is on, so reads move an entry to the end and the eldest entry is the least
        // recently used. The capacity + 1 size with load factor 1.1 fits capacity entries without
        // a rehash.
        super(capacity + 1, 1.1f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<A, B> eldest) {
        // Checked after each put, so at most one entry is evicted per insert.
        return size() > capacity;
    }
    
    /**
     * Shrinking removes up to (old capacity - new capacity) entries, least recently used first.
     * Growing only raises the limit.
     */
    public void setCapacity(final int capacity) {
        if (this.capacity > capacity) {
            final int toRemove = this.capacity - capacity;
            final List<A> keys = new ArrayList<>(this.keySet());

            for (int i = 0 ; i < keys.size() && i < toRemove ; i++) {
                this.remove(keys.get(i));
            }
        }
        
        this.capacity = capacity;
    }
}
