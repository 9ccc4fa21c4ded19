/*
 * A bitmap cache bounded both by entry count and by an estimated byte total that is kept in
 * currentBufferSize. put adds each bitmap's size and subtracts the size of any bitmap it replaces.
 * The map built for cacheType 1 keeps insertion order, while type 2 keeps access order. In both,
 * the eldest entry is evicted, with its bytes subtracted, once the count exceeds initialCapacity
 * or the byte limit would be passed.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

public class BitmapLruCache extends LruMap<String, Bitmap>{
	private int maxBufferSize = 2 * 1024 * 1024;
	private int currentBufferSize;

	public BitmapLruCache(int cacheBgNo, int initialCapacity, int cacheType) {
		// The first argument becomes the byte limit and replaces the 2 MB default.
		this.maxBufferSize = cacheBgNo;

		switch (cacheType) {
			case 1:
				map = new LinkedHashMap<String, Bitmap>(initialCapacity) {
					@Override
					protected boolean removeEldestEntry(java.util.Map.Entry<String, Bitmap> eldest) {
						// The limit check adds the eldest bitmap's own size to the running total.
						boolean evict = (size() > initialCapacity || isCacheFull(eldest.getValue()));
						if (evict) {
							currentBufferSize = currentBufferSize - sizeOf(eldest.getValue());
						}
						return evict;
					}
				};
				break;
			case 2:
				// The third argument set to true orders entries by access, so the eldest entry is
				// the least recently used one.
				map = new LinkedHashMap(initialCapacity, 0.75f, true) {
					@Override
					protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
						boolean evict = (size() > initialCapacity || isCacheFull((Bitmap) eldest.getValue()));
						if (evict) {
							currentBufferSize = currentBufferSize - sizeOf((Bitmap) eldest.getValue());
						}
						return evict;
					}

					public Bitmap removeBitmap(Object key) {
						Bitmap bmp = (Bitmap) super.get(key);
						// Removing a key through this map subtracts its bitmap's bytes before the
						// entry is dropped.
						currentBufferSize = currentBufferSize - sizeOf(bmp);

						System.gc();
						return (Bitmap) super.remove(key);
					}

					@Override
					public Object remove(Object key) {
						return removeBitmap(key);
					}
				};
				break;
			default:
				break;
		}
	}

	@Override
	public void put(String key, Bitmap value) {
		// The old bitmap's size is subtracted first so that replacing a key does not count it
		// twice.
		if (containsKey(key)) {
			Bitmap bmp = get(key);
			currentBufferSize = currentBufferSize - sizeOf(bmp);
		}
		super.put(key, value);
		int bmpBuffer = sizeOf(value);
		currentBufferSize += bmpBuffer;

		LogUtil.logDebug("BitmapCachePool", "put, mCacheBufferSize: " + this.maxBufferSize + ", bufCount: " + this.currentBufferSize + ", bmpBuf: " + bmpBuffer);
	}

	@Override
	public Bitmap get(String key) {
		return super.get(key);
	}	
	
	private boolean isCacheFull(Bitmap newBitmap)
	{
		int bufferSize = sizeOf(newBitmap);
		boolean retVal = bufferSize + currentBufferSize > this.maxBufferSize;
		LogUtil.logDebug("ImageLoadercache", "isCacheBufferFull, cache item  count: " + values().size() +", " + this.currentBufferSize);
		return retVal;
	}
	
	
	public static int sizeOf(Bitmap bmp) {
		// Example: a 100x50 RGB_565 bitmap counts as 2 * 5,000 = 10,000 bytes, and an ARGB_8888
		// one as 20,000; a null bitmap counts as 0.
		return bmp == null ? 0 : ((bmp.getConfig() != null && ((bmp.getConfig() == Bitmap.Config.ARGB_4444) || (bmp.getConfig() == Bitmap.Config.RGB_565))) ? 2 : 4) * (bmp.getWidth() * bmp.getHeight());
	}

}
