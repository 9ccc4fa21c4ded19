/*
 * Capacity-bounded map over LinkedHashMap that evicts the eldest entry once size exceeds capacity.
 * Mode 1 orders by insertion; mode 2 orders by access, giving LRU eviction. Example with capacity
 * 2: put a, put b, get a, put c evicts a in mode 1 and b in mode 2. Access is not synchronized.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, V> {

    protected Map<K, V> map;
    
    public LruMap() {
        // Default is capacity 10 in insertion-order mode.
        this(10);
    }
    
    public LruMap(final int capacity) {
        this(capacity, 1);
    }

    public LruMap(final int capacity, final int mode) {
        // Only modes 1 and 2 assign map.
        switch(mode) {
            case 1:
                map = new LinkedHashMap<K, V>(capacity) {
					@Override
                    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                        return size() > capacity;
                    }
                };
                break;

            case 2:
                map = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
					@Override
                    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                        return size() > capacity;
                    }
                };
                break;
        }
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }
    
    public boolean containsKey(K key) {
    	return map.containsKey(key);
    }
    
    public Collection values() {
		return map.values();
	}
}
