/*
 * Returns a transformed bitmap, given the source bitmap, its URL and a UrlProvider.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransformer {
	public Bitmap transform(UrlProvider urlProvider, Bitmap bitmap, String url);
}
