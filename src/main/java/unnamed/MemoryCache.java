/*
 * Wraps BitmapLruCache and synchronizes every get and put on it, because loader threads and
 * callers share one instance.
 */
package unnamed;

import android.graphics.Bitmap;

public class MemoryCache {

    private BitmapLruCache lruCache;
    
    /**
     * A byte capacity of 0 or less falls back to 3 MB, and an entry limit of 0 or less falls back
     * to 100.
     */
    public MemoryCache(int capacity_byte, int capacity_size) {
    	if(capacity_byte <= 0) {
			capacity_byte = (int)(1024 * 1024 * 3);
		}

		if(capacity_size <= 0) {
			capacity_size = (int)100;
		}
        
        lruCache = new BitmapLruCache(capacity_byte, capacity_size, 2);
    }

    public Bitmap get(String key) {
		Bitmap bitmap = null;
		synchronized(lruCache) {
			bitmap = lruCache.get(key);
		}
		return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
		synchronized(lruCache) {
			lruCache.put(key, bitmap);
		}
    }
}
