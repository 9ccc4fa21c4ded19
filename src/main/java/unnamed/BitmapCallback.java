/*
 * Callback that receives a loaded bitmap together with its URL.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapReady(String url, Bitmap bitmap);
}
